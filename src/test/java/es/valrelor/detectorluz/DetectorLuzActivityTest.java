/*
 * Drives the activity through start, the help screen, the About dialog, pause and resume, a device
 * without a light sensor, and re-creation from saved state. Each case checks which fragment fills
 * the container, the title, the up arrow and the menu, plus whether the detector fragment listens
 * to the sensor, the oscillator is stopped and vibration is cancelled.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import es.valrelor.detectorluz.main.DetectorLuzActivity;
import es.valrelor.detectorluz.main.DetectorLuzApp;
import es.valrelor.detectorluz.oscillator.OscillatorManager;
import es.valrelor.detectorluz.ui.DetectorLuzFragment;
import es.valrelor.detectorluz.ui.HelpFragment;

public class DetectorLuzActivityTest extends AppHost {

    @Test
    public void startShowsTheDetectorWithTheSavedSwitchesAndTheMenu() throws Exception {
        addLightSensor();
        start();
        // Robolectric does not build the options menu here, so menu() passes a RoboMenu to
        // onCreateOptionsMenu. The later visibility checks read this same object, so the app must
        // change visibility on the menu it was given.
        Menu menu = menu();

        assertTrue(context instanceof DetectorLuzApp);
        assertTrue(shown() instanceof DetectorLuzFragment);
        assertEquals("Detector de luz", activity.getSupportActionBar().getTitle());
        // With no saved choices, sound starts switched on and vibration off.
        assertTrue(view(R.id.switchSonidos).isChecked());
        assertFalse(view(R.id.switchVibraciones).isChecked());
        assertEquals("Ayuda", menu.findItem(R.id.actionbar_ayuda).getTitle());
        assertEquals("Acerca de", menu.findItem(R.id.actionbar_info).getTitle());
    }

    @Test
    public void helpShowsAndBackOrUpReturnsToTheDetector() throws Exception {
        addLightSensor();
        start();
        Menu menu = menu();
        // Two passes: the first leaves help by the up arrow (android.R.id.home), the second by
        // Back, and both must restore the same title, arrow and menu.
        for (boolean byUpArrow : new boolean[]{true, false}) {
            shadowOf(activity).clickMenuItem(R.id.actionbar_ayuda);
            idle();
            assertTrue(shown() instanceof HelpFragment);
            assertEquals("Ayuda", activity.getSupportActionBar().getTitle());
            assertTrue(upArrowShown());
            assertFalse(menu.findItem(R.id.actionbar_ayuda).isVisible());
            assertFalse(menu.findItem(R.id.actionbar_info).isVisible());

            if (byUpArrow) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            }
            else {
                pressBack();
            }
            idle();
            assertTrue(shown() instanceof DetectorLuzFragment);
            assertEquals("Detector de luz", activity.getSupportActionBar().getTitle());
            assertFalse(upArrowShown());
            assertTrue(menu.findItem(R.id.actionbar_ayuda).isVisible());
            assertTrue(menu.findItem(R.id.actionbar_info).isVisible());
        }
        assertFalse(activity.isFinishing());
        // Back on the detector finishes the activity, so leaving help has to pop help rather than
        // close the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndStopsListeningWhileShown() throws Exception {
        addLightSensor();
        start();
        // Vibration is switched on so that 500 lux starts a pattern, which makes the cancel while
        // the dialog is shown observable.
        view(R.id.switchVibraciones).performClick();
        // The dialog is closed first by its button and then by cancel; both paths must restart
        // listening and the tone.
        for (boolean answered : new boolean[]{true, false}) {
            sendLux(500);
            assertTrue(shadowOf(vibrator).isVibrating());
            shadowOf(activity).clickMenuItem(R.id.actionbar_info);
            AlertDialog dialog = assertDialog("Acerca de", "Versión 1.0.1");
            // While About is shown, the fragment is unregistered from the sensor, the oscillator
            // is stopped and vibration is cancelled.
            assertFalse(shadowOf(sensorManager).hasListener((DetectorLuzFragment) shown()));
            assertTrue(OscillatorManager.getSharedInstance().isStopped());
            assertTrue(shadowOf(vibrator).isCancelled());

            if (answered) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            }
            else {
                dialog.cancel();
            }
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(shadowOf(sensorManager).hasListener((DetectorLuzFragment) shown()));
            assertFalse(OscillatorManager.getSharedInstance().isStopped());
        }
    }

    @Test
    public void pauseStopsEverythingAndResumeListensAgain() throws Exception {
        addLightSensor();
        start();
        view(R.id.switchVibraciones).performClick();
        sendLux(500);
        DetectorLuzFragment fragment = (DetectorLuzFragment) shown();

        // Pausing alone is enough to stop listening, sound and vibration.
        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(fragment));
        assertTrue(OscillatorManager.getSharedInstance().isStopped());
        assertTrue(shadowOf(vibrator).isCancelled());

        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(fragment));
        assertFalse(OscillatorManager.getSharedInstance().isStopped());
        // Vibration is still switched on, so a reading after resume starts the pattern again.
        sendLux(500);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void withoutLightSensorAWarningShowsAndFocusStartsNothing() throws Exception {
        // No sensor is added, so startup shows the no-sensor warning, which is then closed with
        // its button.
        start();
        assertDialog("Detector de luz", "Este dispositivo no tiene sensor de luz.")
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        DetectorLuzFragment fragment = (DetectorLuzFragment) shown();
        // Stopping the tone here lets the checks below show that nothing restarts it: resume,
        // closing About, switching sound off and on, and destroy all leave it stopped.
        OscillatorManager.getSharedInstance().stop();

        controller.pause().resume();
        shadowOf(activity).clickMenuItem(R.id.actionbar_info);
        assertDialog("Acerca de", "Versión 1.0.1").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // With no sensor there is nothing to listen to, even after resume and the closed dialog.
        assertFalse(shadowOf(sensorManager).hasListener(fragment));
        assertTrue(OscillatorManager.getSharedInstance().isStopped());

        view(R.id.switchSonidos).performClick();
        view(R.id.switchSonidos).performClick();
        controller.pause().stop().destroy();
        assertTrue(OscillatorManager.getSharedInstance().isStopped());
    }

    @Test
    public void theDetectorRestoredBehindHelpListensAfterBack() throws Exception {
        addLightSensor();
        start();
        menu();
        shadowOf(activity).clickMenuItem(R.id.actionbar_ayuda);
        idle();
        Bundle saved = new Bundle();
        // Saves while help is on top, then destroys the activity.
        controller.saveInstanceState(saved).pause().stop().destroy();

        // Clears the singletons as a new process would, so only the bundle carries state into the
        // re-created activity.
        newProcess();
        controller = Robolectric.buildActivity(DetectorLuzActivity.class).setup(saved);
        activity = controller.get();
        menu();
        // Back pops help, and the detector fragment restored behind it must register as a listener
        // even though it was never resumed in front.
        pressBack();
        idle();
        assertTrue(shadowOf(sensorManager).hasListener((DetectorLuzFragment) shown()));
    }

    private Menu menu() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private Fragment shown() {
        // Whatever fragment currently fills the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private boolean upArrowShown() {
        // The up arrow counts as shown when DISPLAY_HOME_AS_UP is set among the bar's display
        // options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void pressBack() {
        // A down and an up event, so Back goes through the activity's own key handling.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
