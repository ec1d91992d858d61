/*
 * Each test runs setup first, then usually addLightSensor before start; without a sensor the app
 * shows its no-sensor warning instead. After that, sendLux drives readings and the helpers read
 * the views and dialogs. After every test, the shared oscillator is stopped so no tone carries
 * into the next test.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import es.valrelor.detectorluz.main.DetectorLuzActivity;
import es.valrelor.detectorluz.main.DetectorLuzApp;
import es.valrelor.detectorluz.oscillator.OscillatorManager;

/**
 * The device's part for the tests and the launcher: a light sensor, the app started from the
 * manifest's launcher activity, readings sent to the sensor. The app's singletons outlive a test
 * in Robolectric, so each test starts with them cleared, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Context context;
    protected SensorManager sensorManager;
    protected Vibrator vibrator;
    protected Sensor lightSensor;
    protected ActivityController<? extends DetectorLuzActivity> controller;
    protected DetectorLuzActivity activity;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Each listed class must declare a static field named sInstance; otherwise
        // getDeclaredField throws and every test fails in setup.
        for (String name : new String[]{"main.AppPreferences", "ui.DetectorLuzFragment", "ui.HelpFragment",
                "oscillator.OscillatorManager", "vibration.VibrationManager"}) {
            setStatic(Class.forName("es.valrelor.detectorluz." + name), "sInstance", null);
        }
        // Also clears the app's stored main activity, which would otherwise point at the previous
        // test's destroyed activity.
        DetectorLuzApp.setMainActivity(null);
        // The application object; the activity test checks that it is a DetectorLuzApp.
        context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @After
    public void stopTone() {
        // Runs after every test, so a tone started by one test is stopped before the next one
        // begins.
        OscillatorManager.getSharedInstance().stop();
    }

    protected void addLightSensor() {
        // Kept in lightSensor because sendLux addresses its events to this sensor.
        lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).addSensor(lightSensor);
    }

    /** Starts the manifest's launcher activity up to its resume; window focus is the caller's. */
    protected void start() throws ClassNotFoundException {
        // Taken from the manifest's launcher entry, so the test starts whatever class the manifest
        // names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not a DetectorLuzActivity.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, postCreate and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(launcher.asSubclass(DetectorLuzActivity.class), intent).setup();
        // Runs work posted during startup, such as dialogs and fragment transactions, before the
        // activity is read.
        idle();
        activity = controller.get();
    }

    protected void sendLux(float lux) {
        // Delivered to every listener registered for lightSensor, with the lux value as the first
        // and only value.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lightSensor).setValues(new float[]{lux}).build());
        // Lets UI updates posted by the listener land before the caller reads the views.
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected TextView percentage() {
        return activity.findViewById(R.id.txtPercentage);
    }

    /**
     * Returns the view cast to CompoundButton, so an id naming another kind of view throws
     * ClassCastException.
     */
    protected CompoundButton view(int id) {
        return activity.findViewById(id);
    }

    /** Checks that the latest dialog, once shown, has this title and message. */
    protected static AlertDialog assertDialog(String title, String message) {
        idle();
        // Null if no dialog has been shown, which makes the next line throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read through AppCompat's alertTitle id because the dialog is AppCompat's
        // AlertDialog.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the field is static.
        field.set(null, value);
    }
}
