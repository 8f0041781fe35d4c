/*
 * Replacement for uk.co.deanwild.materialshowcaseview.ShowcaseConfig, which no registry serves,
 * written from LiveCam's calls: the delay a sequence waits before each of its hints.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delayMillis) {
        this.delay = delayMillis;
    }
}
