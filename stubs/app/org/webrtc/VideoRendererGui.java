/*
 * Stand-in for org.webrtc.VideoRendererGui (the WebRTC GL renderer, whose native code can't load
 * here): renderers are the rectangles, in percent of the view, where their tracks would be drawn.
 * No GL surface is set up (Robolectric's GLSurfaceView needs no renderer for onResume/onPause), so
 * nothing is drawn and the ready callback is not run.
 */
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {

    static class Renderer implements VideoRenderer.Callbacks {
        int x, y, width, height;
        RendererCommon.ScalingType scalingType;
        boolean mirror;
    }

    public static void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        Renderer renderer = new Renderer();
        update(renderer, x, y, width, height, scalingType, mirror);
        return renderer;
    }

    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        Renderer r = (Renderer) renderer;
        r.x = x;
        r.y = y;
        r.width = width;
        r.height = height;
        r.scalingType = scalingType;
        r.mirror = mirror;
    }

    public static void dispose() {
    }
}
