/*
 * Drives the native soundtouch library through an int handle chosen by the caller and passed to
 * every native call. The constructor configures that handle with setup before any other use. Bytes
 * go in through putSamples and processed bytes come out through receive, and flush calls finish to
 * push out what is left. Pitch and tempo are also cached in Java fields for the getters. All
 * native methods are static synchronized, so calls from every instance lock the same class
 * monitor.
 */
package com.dordetro.uniplugin;

/**
 * 用来对音频数据的音调和速度进行处理
 */
public class SoundTouch {
    private float pitch;
    private float tempo;
    /**
     * Set once in the constructor and never changed; it is the only link between this object and
     * its native state.
     */
    private int handle;
    private int sampleRate;
    private int channels;
    private int aaFilterLength;
    private float rate;


    /**
     * Fields are stored before setup, so getPitch and getTempo return the values passed here until
     * a setter changes them.
     */
    public SoundTouch(int handle, int sampleRate, int channels, int aaFilterLength, float tempo, float pitch) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.aaFilterLength = aaFilterLength;
        this.tempo = tempo;
        this.pitch = pitch;
        this.handle = handle;
        this.rate = 1.0f;

        setup(handle, sampleRate, channels, aaFilterLength, tempo, pitch);
    }

    public void clear() {
        clearBytes(handle);
    }

    public void flush() {
        // 2048 is the fixed buffer size handed to the native finish.
        finish(handle, 2048);
    }

    public int receive(byte[] bytes) {
        // Requests up to bytes.length bytes and returns the native result unchanged.
        return getBytes(handle, bytes, bytes.length);
    }

    public long availableOutputSize(){
        return getOutputBufferSize(handle);
    }

    public float getPitch() {
        return pitch;
    }

    public float getTempo() {
        return tempo;
    }

    public void putSamples(byte[] bytes) {
        putBytes(handle, bytes, bytes.length);
    }

    public void setAaFilterLength(int len) {
        setAAFILTERLENGTH(handle, len);
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        // getPitch returns this cached value, not one read back from the native side.
        setPitchSemi(handle, pitch);
    }

    public void setSeekWindowMs(int ms) {
        setSETTINGSEEKWINDOWMS(handle, ms);
    }

    public void setSequenceMs(int ms){
        setSETTINGSEQUENCEMS(handle, ms);
    }

    public void setTempo2(float tempo){
        this.tempo = tempo;
        setTempo(handle, tempo);
    }

    static {
        // Runs once, when the class is first used; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and no instance can be created.
        System.loadLibrary("soundtouch");
    }

    private static final synchronized native void clearBytes(int handle);

    private static final synchronized native void finish(int handle, int bufferSize);

    private static final synchronized native int getBytes(int handle, byte[] buffer, int length);

    private static final synchronized native long getOutputBufferSize(int handle);

    private static final synchronized native void putBytes(int handle, byte[] buffer, int length);

    private static final synchronized native void setAAFILTERLENGTH(int handle, int length);

    private static final synchronized native void setPitchSemi(int handle, float pitch);

    private static final synchronized native void setSETTINGSEEKWINDOWMS(int handle, int ms);

    private static final synchronized native void setSETTINGSEQUENCEMS(int handle, int ms);

    private static final synchronized native void setTempo(int handle, float tempo);

    private static final synchronized native void setup(int handle, int sampleRate, int channels, int aaFilterLength, float tempo,
                                                  float pitch);
}
