/*
 * Replacement for com.talvenia.voicerecordingvisualizer.RecordingSampler, which no registry serves,
 * written from LiveCam's calls: reads the microphone with AudioRecord every sampling interval and
 * hands the volume of each read (0 to 100: its level from -60 dBFS to full scale) to the listener
 * and the linked VisualizerView on the main thread.
 */
package com.talvenia.voicerecordingvisualizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

public class RecordingSampler {
    private static final int RATE = 44100;

    public interface CalculateVolumeListener {
        void onCalculateVolume(int volume);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CalculateVolumeListener listener;
    private VisualizerView visualizerView;
    private int samplingInterval = 100;
    private AudioRecord audioRecord;
    private volatile boolean recording;

    public void setVolumeListener(CalculateVolumeListener listener) {
        this.listener = listener;
    }

    public void setSamplingInterval(int samplingInterval) {
        this.samplingInterval = samplingInterval;
    }

    public void link(VisualizerView visualizerView) {
        this.visualizerView = visualizerView;
    }

    /** Starts sampling; without the microphone (no permission, or busy) nothing is drawn. */
    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        audioRecord.startRecording();
        recording = true;
        final short[] buffer = new short[1024];
        new Thread("RecordingSampler") {
            @Override
            public void run() {
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        deliver(volume(buffer, read));
                    }
                    try {
                        sleep(samplingInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                audioRecord.release();
            }
        }.start();
    }

    private static int volume(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / count);
        double db = rms < 1 ? -60 : 20 * Math.log10(rms / 32768);
        return (int) Math.round(Math.max(0, Math.min(100, (db + 60) * 100 / 60)));
    }

    private void deliver(final int volume) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!recording) {
                    return;
                }
                if (listener != null) {
                    listener.onCalculateVolume(volume);
                }
                if (visualizerView != null) {
                    visualizerView.receive(volume);
                }
            }
        });
    }

    /** Stops sampling; the reading thread releases the microphone when it ends. */
    public void release() {
        if (recording) {
            recording = false;
        } else if (audioRecord != null) {
            audioRecord.release();
        }
    }
}
