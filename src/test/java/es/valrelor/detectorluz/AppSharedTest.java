/*
 * Checks that a toast requested from a background thread appears once the main looper runs, and
 * that a short vibration lasts 100 ms.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import es.valrelor.detectorluz.main.AppShared;

public class AppSharedTest extends AppHost {

    @Test
    public void toastsFromAnyThreadAndShortVibration() throws Exception {
        addLightSensor();
        start();
        Thread worker = new Thread(() -> AppShared.showToast("Hola"));
        worker.start();
        // Joining first ensures the worker's request is queued before idle runs it.
        worker.join();
        idle();
        assertEquals("Hola", ShadowToast.getTextOfLatestToast());

        AppShared.shortVibration(activity);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }
}
