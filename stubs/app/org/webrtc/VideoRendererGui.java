package org.webrtc;

import android.opengl.GLSurfaceView;

// SKELETON (issue 4): compiles only.
public class VideoRendererGui {
    public static void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }

    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
    }

    public static void dispose() {
    }
}
