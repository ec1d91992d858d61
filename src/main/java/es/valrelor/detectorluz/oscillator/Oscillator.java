/*
 * Holds one AudioTrack for its whole life and keeps the play state in two flags: play sets both to
 * running, pause clears only mIsPlaying, and stop clears both. fillBuffer synthesizes and writes
 * regardless of those flags, so the caller decides when to call it and must have called play for
 * the writes to sound.
 */
package es.valrelor.detectorluz.oscillator;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a wave at a settable frequency through a streaming AudioTrack, 16-bit mono PCM. Each
 * fillBuffer call writes one buffer, carrying the phase on so that a change of frequency doesn't
 * click.
 */
public class Oscillator {

    private static final int SAMPLE_RATE = 44100;
    private static final int BUFFER_SAMPLES = 1024;

    private AudioTrack mAudioTrack;
    /**
     * Two bytes per 16-bit sample, so 2048 bytes per buffer, reused by every fillBuffer call.
     */
    private byte[] mBuffer = new byte[BUFFER_SAMPLES * 2];
    private double mPhase = 0;
    /**
     * Volatile so a value set on one thread is seen by a thread running fillBuffer, which reads it
     * once per buffer.
     */
    private volatile int mFreq = 200;
    private volatile boolean mIsPlaying = false;
    private volatile boolean mIsStopped = true;

    public Oscillator() {
        int nMinBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(nMinBuffer, mBuffer.length), AudioTrack.MODE_STREAM);
    }

    /**
     * Wave 0, a sine, is the only one.
     */
    public void setWave(int nWave) {
    }

    public void setFreq(int nFreq) {
        mFreq = nFreq;
    }

    public void play() {
        mAudioTrack.play();
        mIsStopped = false;
        mIsPlaying = true;
    }

    public void pause() {
        mIsPlaying = false;
        mAudioTrack.pause();
    }

    public void stop() {
        mIsPlaying = false;
        mIsStopped = true;
        mAudioTrack.stop();
    }

    public boolean getIsPlaying() {
        return mIsPlaying;
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    public void fillBuffer() {
        // Radians per sample: at 200 Hz the step is 2π·200/44100 ≈ 0.0285, about 221 samples per
        // cycle.
        double dStep = 2 * Math.PI * mFreq / SAMPLE_RATE;
        for (int i = 0; i < BUFFER_SAMPLES; i++) {
            // Full-scale sine, from -32767 to 32767.
            short nSample = (short) (Math.sin(mPhase) * Short.MAX_VALUE);
            // Little-endian: the low byte goes first, the high byte second.
            mBuffer[2 * i] = (byte) nSample;
            mBuffer[2 * i + 1] = (byte) (nSample >> 8);
            // Wrapping at 2π keeps the phase small, so the double keeps its precision over long
            // playback.
            mPhase = (mPhase + dStep) % (2 * Math.PI);
        }
        mAudioTrack.write(mBuffer, 0, mBuffer.length);
    }
}
