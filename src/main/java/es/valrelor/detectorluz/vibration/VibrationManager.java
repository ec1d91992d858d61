/*
 * Maps a light-level percentage to one of four vibration bands and drives the device vibrator with
 * a repeating waveform for that band. A single lazily created instance looks up the system
 * vibrator once; if there is none, it shows a warning dialog, and vibrate and stop then do
 * nothing. vibrate picks a band through the set*Vibration helpers, which update the shared mode
 * and current Vibration and report whether the band changed. Only a change, or a forced call,
 * restarts the waveform through vibrateWave. stop, and vibrate entering the NONE band, cancel the
 * hardware and clear that state.
 */
package es.valrelor.detectorluz.vibration;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import es.valrelor.detectorluz.R;
import es.valrelor.detectorluz.main.AppShared;
import es.valrelor.detectorluz.main.DetectorLuzApp;
import es.valrelor.detectorluz.main.Dialogo;

public class VibrationManager {

    /**
     * Current band; NONE means no waveform is selected and mCurrentVibration is null.
     */
    enum VIBRATION_MODE {NONE, LOW, MEDIUM, HIGH};

    // Singleton
    private static VibrationManager sInstance;
    private Vibrator mVibratorService;
    private VIBRATION_MODE mVibrationMode;
    private boolean mVibrationServiceAvailable;
    /**
     * Holds one of the three prebuilt Vibration objects, or null while in NONE; vibrateWave plays
     * whatever this holds.
     */
    private Vibration mCurrentVibration;
    private Vibration mVibrationLow;
    private Vibration mVibrationMedium;
    private Vibration mVibrationHigh;
    // LOW
    long[] VIBRATION_TIMINGS_LOW = {0, 1000, 3000};
    int[] VIBRATION_AMPLITUDES_LOW = {0, 40, 0};
    // MEDIUM
    long[] VIBRATION_TIMINGS_MEDIUM = {0, 1000, 800};
    int[] VIBRATION_AMPLITUDES_MEDIUM = {0, 150, 0};
    // HIGH
    long[] VIBRATION_TIMINGS_HIGH = {0, 500, 200};
    int[] VIBRATION_AMPLITUDES_HIGH = {0, 220, 0};

    /**
     * The mode and the Vibration objects are only initialised when a vibrator exists; otherwise
     * the availability flag keeps vibrate and stop from reaching them.
     */
    public VibrationManager() {
        mVibratorService = (Vibrator)DetectorLuzApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if(mVibratorService == null || !mVibratorService.hasVibrator()) {
            setVibrationServiceAvailable(false);

            // Mostrar un diálogo con el mensaje (mess_novibracion)
            Dialogo.mostrar(DetectorLuzApp.getMainActivity(), R.string.title_aviso,
                    R.string.mess_novibracion);
            AppShared.myLog("Servicio de vibración no disponible");
        } else {
            setVibrationServiceAvailable(true);
            mVibrationMode = VIBRATION_MODE.NONE;
            mCurrentVibration = null;

            createVibrations();

        }
    }

    /**
     * Builds the manager on first use, so the vibrator lookup and any no-vibration dialog happen
     * at that call.
     */
    public static VibrationManager getSharedInstance() {
        if (sInstance == null) {
            sInstance = new VibrationManager();
        }

        return sInstance;
    }

    // Resetear el VibrationManager
    public void reset() {
        // Only switches the state to NONE without cancelling the vibrator, so the next vibrate
        // above level 2 counts as a change and restarts the waveform.
        AppShared.myLog("VibrationManager. reset> set NONE VIBRATION");
        setNoneVibration();
    }

    public boolean isVibrationServiceAvailable() {
        return mVibrationServiceAvailable;
    }

    private void setVibrationServiceAvailable(boolean vibrationServiceAvailable) {
        mVibrationServiceAvailable = vibrationServiceAvailable;
    }

    private void createVibrations() {

        // LOW
        mVibrationLow = new Vibration(VIBRATION_TIMINGS_LOW, VIBRATION_AMPLITUDES_LOW);

        // MEDIUM
        mVibrationMedium = new Vibration(VIBRATION_TIMINGS_MEDIUM, VIBRATION_AMPLITUDES_MEDIUM);

        // HIGH
        mVibrationHigh = new Vibration(VIBRATION_TIMINGS_HIGH, VIBRATION_AMPLITUDES_HIGH);
    }

    /**
     * percentage is truncated toward zero before banding; bForceVibration replays the current
     * waveform even when the band is unchanged.
     */
    public void vibrate(float percentage, boolean bForceVibration) {

        if(!isVibrationServiceAvailable()) {
            AppShared.myLog("VibrationManager. vibrate: no disponible el servicio de vibración");
            return;
        }

        boolean bChangeVibration = false;

        // Vibración LOW, MEDIUM, HIGH o NONE
        int level = (int)percentage;
        // Bands by truncated level: 2.9 gives 2 and NONE, 29.9 gives 29 and LOW, 30 to 69.9 give
        // MEDIUM, 70 and above give HIGH. Entering NONE stops the vibrator. Staying in NONE falls
        // through with no change, and a forced call then returns inside vibrateWave because no
        // Vibration is selected.
        if(level <= 2) {
            // Voy a NONE, y PARAR si cambia el estado
            if(setNoneVibration()) {
                // Se deja de vibrar porque se tapa el sensor o se apaga la luz
                stop();
                return;
            }
        } else if (level < 30) {
            bChangeVibration = setLowVibration();
        }
        else if (level >= 30 && level < 70) {
            bChangeVibration = setMediumVibration();
        }
        else {
            bChangeVibration = setHighVibration();
        }

        // Restarting only on a band change keeps repeated readings within the same band from
        // restarting the looping waveform each time.
        if(bChangeVibration || bForceVibration) {

            if(bChangeVibration) {
                AppShared.myLog("VibrationManager. vibrate (bChangeVibration): llamo a vibrateWave");
            }
            else {
                AppShared.myLog("VibrationManager. vibrate (no change-vibration but FORCE VIBRATION: llamo a vibrateWave +++++++++");
            }

            vibrateWave();

        } else {
            AppShared.myLog("VibrationManager. vibrate: bChangeVibration es FALSE, NO llamo a vibrateWave");
        }

    }

    /**
     * Clears the mode along with cancelling, so a later vibrate in any band other than NONE is
     * treated as a change.
     */
    public void stop() {
        if(isVibrationServiceAvailable() && mVibratorService != null) {
            mVibrationMode = VIBRATION_MODE.NONE;
            mCurrentVibration = null;
            mVibratorService.cancel();
            AppShared.myLog("VibratorManager.stop. VibrationService.cancel");
        }
    }

    /**
     * Each set*Vibration helper returns true only when the band actually changes, which lets
     * vibrate skip redundant restarts.
     */
    private boolean setNoneVibration() {
        AppShared.myLog("VibratorManager.setNoneVibration");
        if(mVibrationMode == VIBRATION_MODE.NONE)
            return false;

        mVibrationMode = VIBRATION_MODE.NONE;
        mCurrentVibration = null;
        return true;
    }

    private boolean setLowVibration() {
        if(mVibrationMode == VIBRATION_MODE.LOW)
            return false;

        mVibrationMode  = VIBRATION_MODE.LOW;
        mCurrentVibration = mVibrationLow;
        return true;
    }

    private boolean setMediumVibration() {
        if(mVibrationMode == VIBRATION_MODE.MEDIUM)
            return false;

        mVibrationMode = VIBRATION_MODE.MEDIUM;
        mCurrentVibration =  mVibrationMedium;
        return true;
    }

    private boolean setHighVibration() {
        if(mVibrationMode == VIBRATION_MODE.HIGH)
            return false;

        mVibrationMode = VIBRATION_MODE.HIGH;
        mCurrentVibration =  mVibrationHigh;
        return true;
    }

    /**
     * Repeat index 0 makes the pattern loop from its start until cancelled.
     */
    private void vibrateWave() {

        if(mVibratorService == null || mCurrentVibration == null) {
            AppShared.myLog("vibrateWave: returnnnn");
            return;
        }

        AppShared.myLog("VibrationManager. vibrateWave " + mVibrationMode.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect ve = null;
            // Without amplitude control only the timings are used, so the three bands differ in
            // rhythm but not in strength.
            if(mVibratorService.hasAmplitudeControl()) {
               ve = VibrationEffect.createWaveform(mCurrentVibration.getTimings(),
                        mCurrentVibration.getAmplitudes(),0);
            }
            else {
                ve = VibrationEffect.createWaveform(mCurrentVibration.getTimings(), 0);
            }

            AppShared.myLog("VibrationManager. vibrateWave. Voy a llamar a vibrate*********************");
            mVibratorService.vibrate(ve);
        } else {
            // Before API 26 the legacy pattern call plays the timings only, also looping from
            // index 0.
            mVibratorService.vibrate(mCurrentVibration.getTimings(), 0);
        }
    }
}
