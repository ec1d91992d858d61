package es.valrelor.detectorluz.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

/**
 * Static helpers for toasts and vibration shared across the app. showToast posts onto the UI
 * thread of the main activity recorded in DetectorLuzApp, and does nothing before an activity has
 * registered.
 */
public class AppShared {
    public static final String TAG = "DetectorLuz";
    public static final int RADIUS = 100;
    private static final long SHORT_VIBRATION = 100;

    public static void myLog(String valor) {
    }

    public static void shortVibration(final Activity activity) {
        // Requests one pulse of SHORT_VIBRATION milliseconds, so no repeat is scheduled.
        vibrateService(activity, 1, SHORT_VIBRATION);
    }

    public static void showToast(final String text) {
        final Activity activity = DetectorLuzApp.getMainActivity();
        if (activity == null) {
            return;
        }
        // Posting through runOnUiThread lets showToast be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * When nCount is above one, it vibrates and then reschedules itself 500 ms later with the
     * count lowered by one; nCount 3 gives pulses at about 0, 500 and 1000 ms. Handler() binds to
     * the calling thread's looper, so a repeating call must come from a looper thread such as the
     * UI thread.
     */
    private static void vibrateService(final Activity activity, final int nCount, final long lMilliseconds) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(lMilliseconds);
            if (nCount > 1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        vibrateService(activity, nCount - 1, lMilliseconds);
                    }
                }, 500);
            }
        }
        else {
            Log.d(TAG, "Servicio de vibraci\u00f3n no disponible");
        }
    }
}
