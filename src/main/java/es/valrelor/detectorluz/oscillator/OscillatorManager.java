/*
 * Keeps one shared Oscillator, set to wave 0 when built, and maps a percentage to its frequency.
 * start() calls play() and then runs a background thread that keeps calling fillBuffer() while
 * getIsPlaying() is true. stop() acts only while playing, which lets that loop end.
 */
package es.valrelor.detectorluz.oscillator;

import es.valrelor.detectorluz.main.AppShared;

public class OscillatorManager {

    private static OscillatorManager sInstance; // Singleton

    private Oscillator mOscillator;

    /**
     * Lazily created and not synchronized, so every caller that goes through here gets the same
     * Oscillator.
     */
    public static OscillatorManager getSharedInstance() {
        if (sInstance == null)
            sInstance = new OscillatorManager();

        return sInstance;
    }

    public OscillatorManager() {
       createOscillator();
    }

    public void start() {
        AppShared.myLog("OscillatorManager.PLAY");

        mOscillator.play();
        // Each call to start() launches its own filler thread, which exits once getIsPlaying()
        // returns false.
        new Thread(new Runnable() {public void run()
            { while (mOscillator.getIsPlaying()) mOscillator.fillBuffer();}}).start();
    }

    public void pause() {
        AppShared.myLog("OscillatorManager.PAUSE");
        mOscillator.pause();
    }

    public void stop() {
        if (mOscillator != null && mOscillator.getIsPlaying()) {
            AppShared.myLog("OscillatorManager.STOP");
            mOscillator.stop();
        }
    }

    public boolean isStopped() {
        return mOscillator.isStopped();
    }

    /**
     * Update frequency
     *
     * @param percentage value of percentage
     */
    public void updateFrequency(int percentage) {
        if (mOscillator == null) {
            return;
        }

        // Valor entre 200 y 1000
        int freq_actual = 200 + (percentage * 8);

        // Linear map with 8 Hz per percent above a base of 200, so 0 gives 200, 2 gives 216, 50
        // gives 600 and 100 gives 1000.
        mOscillator.setFreq(freq_actual);

        AppShared.myLog("OscillatorManager.updateFreq: " + freq_actual);
    }

    private void createOscillator() {
        mOscillator = new Oscillator();
        mOscillator.setWave(0);
    }
}
