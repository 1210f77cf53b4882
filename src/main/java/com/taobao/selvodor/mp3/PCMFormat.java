/*
 * Pairs each supported PCM sample width with its size in bytes and the matching Android
 * AudioFormat encoding constant, so a caller picks one constant and reads both values from it.
 */
package com.taobao.selvodor.mp3;

import android.media.AudioFormat;

public enum PCMFormat {

    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),

    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
    private int bytesPerFrame;

    private int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return this.audioFormat;
    }

    public int getBytesPerFrame() {
        return this.bytesPerFrame;
    }

    /**
     * Each enum constant is one shared instance, so a value set here is seen by every later reader
     * of that constant across the app.
     */
    public void setAudioFormat(
            int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setBytesPerFrame(
            int bytesPerFrame) {
        this.bytesPerFrame = bytesPerFrame;
    }
}
