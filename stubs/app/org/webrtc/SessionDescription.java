/*
 * Stand-in for org.webrtc.SessionDescription (part of the WebRTC media engine, whose native code
 * can't load here): an offer or answer and its description text, which names the streams sent.
 */
package org.webrtc;

public class SessionDescription {
    public enum Type {
        /**
         * WebRTC's Type also has PRANSWER.
         */
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
