/*
 * Stand-in for org.webrtc.RendererCommon (part of the WebRTC media engine, whose native code can't
 * load here): the scaling types LiveCam passes to VideoRendererGui.
 */
package org.webrtc;

public class RendererCommon {
    /**
     * WebRTC's ScalingType also has SCALE_ASPECT_BALANCED.
     */
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
