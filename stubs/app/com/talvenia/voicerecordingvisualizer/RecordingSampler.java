package com.talvenia.voicerecordingvisualizer;

// SKELETON (issue 6): compiles only.
public class RecordingSampler {
    public interface CalculateVolumeListener {
        void onCalculateVolume(int volume);
    }

    public void setVolumeListener(CalculateVolumeListener listener) {
    }

    public void setSamplingInterval(int samplingInterval) {
    }

    public void link(VisualizerView visualizerView) {
    }

    public void startRecording() {
    }

    public void release() {
    }
}
