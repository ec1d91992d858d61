/*
 * Pairs a waveform's timing array with its amplitude array, keeping the given array references
 * without copying them.
 */
package es.valrelor.detectorluz.vibration;

public class Vibration {

    long[] mTimings;
    int[] mAmplitudes;

    public Vibration(long[] timings, int[] amplitudes) {
        mTimings = timings;
        mAmplitudes = amplitudes;
    }

    public long[] getTimings() {
        return mTimings;
    }

    public int[] getAmplitudes() {
        return mAmplitudes;
    }
}
