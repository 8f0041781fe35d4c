/*
 * Replacement for uk.co.deanwild.materialshowcaseview.ShowcaseConfig, which no registry serves,
 * written from LiveCam's calls: the delay a sequence would wait before each of its hints; the
 * sequence here shows none, so it is not kept.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    public void setDelay(long delayMillis) {
    }
}
