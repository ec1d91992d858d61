/*
 * Application subclass that exposes itself as a static context and holds the main activity, so
 * code outside an activity can reach both.
 */
package es.valrelor.detectorluz.main;

import android.app.Application;
import android.content.Context;

public class DetectorLuzApp extends Application {
    private static DetectorLuzApp sInstance = new DetectorLuzApp();
    private static DetectorLuzActivity sMainActivity;

    public DetectorLuzApp() {
        // The framework's own instance overwrites the one made by the static initializer, so
        // getContext returns it once the application is constructed.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Devuelve el contexto de la aplicación.
     */
    public static Context getContext() {
        return sInstance;
    }

    public static DetectorLuzActivity getMainActivity() {
        return sMainActivity;
    }

    public static void setMainActivity(DetectorLuzActivity the_activity) {
        sMainActivity = the_activity;
    }
}
