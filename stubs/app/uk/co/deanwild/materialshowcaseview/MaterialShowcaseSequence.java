/*
 * Replacement for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence, which no registry
 * serves, written from LiveCam's calls. A sequence shows the hints added to it one after another,
 * each after the config's delay; LiveCam adds none (its one hint is a MaterialShowcaseView of its
 * own), so this keeps no list and start() has nothing to show.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

public class MaterialShowcaseSequence {
    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    public void start() {
    }
}
