/*
 * Checks the vibration patterns for each percentage band, the switch that starts and cancels them,
 * and when a repeated level restarts the pattern. Also checks that without a vibrator the switch
 * is disabled and a warning is shown.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import es.valrelor.detectorluz.vibration.VibrationManager;

public class VibrationManagerTest extends AppHost {

    /**
     * Vibrator patterns: a wait of 0, then alternating on and off times in milliseconds.
     */
    private static final long[] LOW = {0, 1000, 3000};
    private static final long[] MEDIUM = {0, 1000, 800};
    private static final long[] HIGH = {0, 500, 200};

    @Test
    public void theVibrationSwitchStartsAndCancelsThePattern() throws Exception {
        addLightSensor();
        start();
        view(R.id.switchVibraciones).performClick();
        sendLux(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(MEDIUM, shadowOf(vibrator).getPattern());

        view(R.id.switchVibraciones).performClick();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void eachPercentageBandHasItsPattern() {
        VibrationManager manager = VibrationManager.getSharedInstance();
        // Pairs of percentage and pattern on each side of the edges: under 30 is LOW, 30 to 69 is
        // MEDIUM, and 70 or more is HIGH.
        Object[][] bands = {{3f, LOW}, {30f, MEDIUM}, {29f, LOW}, {70f, HIGH}, {69f, MEDIUM}};
        for (Object[] band : bands) {
            manager.vibrate((Float) band[0], false);
            assertArrayEquals("" + band[0], (long[]) band[1], shadowOf(vibrator).getPattern());
        }
        // 2 percent cancels the vibration instead of picking a pattern.
        manager.vibrate(2, false);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void thePatternRestartsOnALevelChangeAndOnceAfterAResumeWithoutFocus() throws Exception {
        addLightSensor();
        start();
        view(R.id.switchVibraciones).performClick();
        sendLux(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        // After an outside cancel, the same level does not restart the pattern.
        vibrator.cancel();
        sendLux(500);
        assertFalse(shadowOf(vibrator).isVibrating());

        // A focus change lets the next reading restart the pattern once; a second reading at that
        // level again does not.
        controller.windowFocusChanged(true);
        sendLux(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        vibrator.cancel();
        sendLux(500);
        assertFalse(shadowOf(vibrator).isVibrating());

        // 800 lux lands in the HIGH band, and 3 lux (2 percent) cancels.
        sendLux(800);
        assertArrayEquals(HIGH, shadowOf(vibrator).getPattern());
        sendLux(3);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void withoutVibratorTheSwitchIsDisabledAndAWarningShows() throws Exception {
        // Set before start, so the app sees no vibrator from launch.
        shadowOf(vibrator).setHasVibrator(false);
        addLightSensor();
        start();
        assertFalse(view(R.id.switchVibraciones).isEnabled());
        assertDialog("Aviso", "Este dispositivo no puede vibrar.");
    }
}
