/*
 * Replacement for com.talvenia.voicerecordingvisualizer.VisualizerView, which no registry serves,
 * written from LiveCam's calls and layout: bars of the last numColumns volumes a RecordingSampler
 * gave it (0 to 100, the newest on the right) in renderColor. Its attributes are read through this
 * package's R (the app declares them in attrs.xml at the ids of that R). renderType 1 is bars, the
 * one kind LiveCam sets and the one drawn; renderRange says where bars grow from: 1 up from the
 * bottom (the default), 2 down from the top, 3 both ways from the middle.
 */
package com.talvenia.voicerecordingvisualizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private static final int TYPE_BAR = 1;
    private static final int RANGE_TOP = 1;
    private static final int RANGE_BOTTOM = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int renderType;
    private final int renderRange;
    private final int[] volumes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.visualizerView);
        volumes = new int[Math.max(1, a.getInt(R.styleable.visualizerView_numColumns, 20))];
        paint.setColor(a.getColor(R.styleable.visualizerView_renderColor, Color.WHITE));
        renderRange = a.getInt(R.styleable.visualizerView_renderRange, RANGE_TOP);
        renderType = a.getInt(R.styleable.visualizerView_renderType, TYPE_BAR);
        a.recycle();
    }

    /** Takes the newest volume (0 to 100) and redraws. */
    public void receive(int volume) {
        System.arraycopy(volumes, 1, volumes, 0, volumes.length - 1);
        volumes[volumes.length - 1] = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderType != TYPE_BAR) {
            return;
        }
        float column = (float) getWidth() / volumes.length;
        float gap = column / 4;
        for (int i = 0; i < volumes.length; i++) {
            float length = getHeight() * volumes[i] / 100f;
            float top, bottom;
            if (renderRange == RANGE_TOP) {
                top = getHeight() - length;
                bottom = getHeight();
            } else if (renderRange == RANGE_BOTTOM) {
                top = 0;
                bottom = length;
            } else {
                top = (getHeight() - length) / 2;
                bottom = top + length;
            }
            canvas.drawRect(i * column + gap / 2, top, (i + 1) * column - gap / 2, bottom, paint);
        }
    }
}
