package com.talvenia.voicerecordingvisualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON (issue 6): compiles only.
public class VisualizerView extends FrameLayout {
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
