package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

// SKELETON (issue 6): compiles only.
public class MaterialShowcaseSequence {
    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    public void start() {
    }
}
