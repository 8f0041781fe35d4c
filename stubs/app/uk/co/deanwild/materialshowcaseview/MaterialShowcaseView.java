/*
 * Replacement for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView, which no registry
 * serves, written from LiveCam's calls: a mask over the whole window with a round hole around the
 * target and the text beside it; a touch dismisses it when setDismissOnTouch(true) is set. With
 * singleUse(id) it shows once per id, remembered in the "showcase" preferences.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "showcase";

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final TextView contentView;
    private final int[] targetXY = new int[2];
    private final int[] ownXY = new int[2];
    private View target;
    private int shapePadding;
    private boolean dismissOnTouch;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(18);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        contentView.setPadding(margin, margin, margin, margin);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The target's centre and radius in this view's coordinates: {x, y, radius}. */
    private float[] hole() {
        target.getLocationInWindow(targetXY);
        getLocationInWindow(ownXY);
        float x = targetXY[0] - ownXY[0] + target.getWidth() / 2f;
        float y = targetXY[1] - ownXY[1] + target.getHeight() / 2f;
        float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding;
        return new float[]{x, y, radius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float[] hole = hole();
        // The text goes below a target in the upper half of the screen, above one in the lower half.
        contentView.setY(hole[1] < getHeight() / 2f ? hole[1] + hole[2]
                : hole[1] - hole[2] - contentView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] hole = hole();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addCircle(hole[0], hole[1], hole[2], Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;
        private String showcaseId;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        public Builder setContentTextColor(int color) {
            view.contentView.setTextColor(color);
            return this;
        }

        public Builder setMaskColour(int color) {
            view.maskPaint.setColor(color);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            this.showcaseId = showcaseId;
            return this;
        }

        /** Lays the mask over the activity's window, unless its id has been shown before. */
        public MaterialShowcaseView show() {
            if (showcaseId != null) {
                android.content.SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                if (prefs.getBoolean(showcaseId, false)) {
                    return view;
                }
                prefs.edit().putBoolean(showcaseId, true).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
