package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

// SKELETON (issue 6): compiles only.
public class MaterialShowcaseView extends FrameLayout {
    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            return this;
        }

        public Builder setShapePadding(int padding) {
            return this;
        }

        public Builder setContentTextColor(int color) {
            return this;
        }

        public Builder setMaskColour(int color) {
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            return this;
        }

        public Builder setContentText(CharSequence text) {
            return this;
        }

        public Builder singleUse(String showcaseId) {
            return this;
        }

        public MaterialShowcaseView show() {
            return new MaterialShowcaseView(activity);
        }
    }
}
