package org.webrtc;

// SKELETON (issue 4): compiles only.
public class VideoRenderer {
    public interface Callbacks {
    }
}
