/*
 * Stand-in for org.webrtc.VideoRendererGui (the WebRTC GL renderer, whose native code can't load
 * here): renderers keep nothing. No GL surface is set up (Robolectric's GLSurfaceView needs no
 * renderer for onResume/onPause), so nothing is drawn and the ready callback is not run.
 */
package org.webrtc;

import android.opengl.GLSurfaceView;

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
