/*
 * Stand-in for org.webrtc's camera capturer (part of the WebRTC media engine, whose native code
 * can't load here): opens the platform camera of the asked facing and runs its preview at the asked
 * size. The frames are not encoded, since no media travels here.
 */
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturer {
    private boolean frontFacing;
    private int width;
    private int height;
    private boolean capturing;
    private Camera camera;

    public VideoCapturer(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public void startCapture(int width, int height) {
        stopCapture();
        this.width = width;
        this.height = height;
        capturing = true;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontFacing) {
                camera = Camera.open(id);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(width, height);
                camera.setParameters(parameters);
                camera.startPreview();
                return;
            }
        }
    }

    public void stopCapture() {
        capturing = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Turns to the other camera, going on capturing if it was. */
    public void switchCamera() {
        frontFacing = !frontFacing;
        if (capturing) {
            startCapture(width, height);
        }
    }
}
