/*
 * Loads the sound and vibration flags once from the default SharedPreferences into static fields,
 * then serves them from memory. getSharedInstance builds the single instance lazily. Its
 * constructor resolves the two keys from string resources before getAllPreferences reads them,
 * because reading earlier would look up null keys. Each setter updates the cached flag first and
 * then writes it through synchronously with commit.
 */
package es.valrelor.detectorluz.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.valrelor.detectorluz.R;

public class AppPreferences {
    /**
     * Stays null until the constructor runs. While it is null, each setter returns false and each
     * reader leaves its flag unchanged.
     */
    private static SharedPreferences s_sharedPrefs = null;
    // Valores por defecto: sonidos activados, vibraciones desactivadas
    private static boolean SONIDOS_DEFAULT = true;
    private static boolean VIBRACIONES_DEFAULT = false;
    // Claves
    private static String KEY_SONIDOS;
    private static String KEY_VIBRACIONES;
    // Valores actuales
    private static boolean sActivSonidos;
    private static boolean sActivVibraciones;
    private static boolean sUseCamaraFrontal;
    // Singleton
    private static AppPreferences sInstance;
    // Otros
    private Context m_context;

    private AppPreferences() {
        // The application object must already exist, because the key strings and the preference
        // file both come from this context.
        m_context = DetectorLuzApp.getContext();
        // SharedPreferences
        KEY_SONIDOS = m_context.getResources().getString(R.string.prefkey_sonidos);
        KEY_VIBRACIONES = m_context.getResources().getString(R.string.prefkey_vibraciones);
        getAllPreferences();
    }

    /**
     * Not synchronized. The first caller creates the instance, and every later call returns that
     * same object.
     */
    public static AppPreferences getSharedInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    public boolean setPrefSonidos(boolean bSonidos) {
        if (s_sharedPrefs == null) {
            return false;
        }
        // The cache changes before the write, so isSonidosActivado reports the new value even when
        // commit returns false.
        sActivSonidos = bSonidos;
        SharedPreferences.Editor editor = s_sharedPrefs.edit();
        editor.putBoolean(KEY_SONIDOS, sActivSonidos);
        // commit writes on the calling thread and returns whether the write succeeded.
        return editor.commit();
    }

    public boolean isSonidosActivado() {
        return sActivSonidos;
    }

    public boolean setPrefVibraciones(boolean bVibraciones) {
        if (s_sharedPrefs == null) {
            return false;
        }
        AppShared.myLog("setPrefVibraciones: *************************************" + bVibraciones);
        sActivVibraciones = bVibraciones;
        SharedPreferences.Editor editor = s_sharedPrefs.edit();
        editor.putBoolean(KEY_VIBRACIONES, sActivVibraciones);
        return editor.commit();
    }

    public boolean isVibracionesActivado() {
        return sActivVibraciones;
    }

    // Privados
    private void getAllPreferences() {
        // Preferencias activa
        s_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        // Sonidos
        getPrefSonidosActivadoValue();
        // Vibraciones
        getPrefVibracionesActivadoValue();
    }

    /**
     * On first launch the key is absent, so sounds start on (true) and, by the same path in the
     * vibration reader, vibrations start off (false). getBoolean falls back to the same default,
     * so both branches give the same result for a missing key.
     */
    private void getPrefSonidosActivadoValue() {
        // Preferencias de activa
        if (s_sharedPrefs == null) {
            return;
        }
        // Sonidos
        if (!s_sharedPrefs.contains(KEY_SONIDOS)) {
            // Como no existe la clave, usamos el valor por defecto
            AppShared.myLog("No existe clave");
            sActivSonidos = SONIDOS_DEFAULT;
        }
        else {
            // Obtenemos el valor
            sActivSonidos = s_sharedPrefs.getBoolean(KEY_SONIDOS, SONIDOS_DEFAULT);
        }
    }

    private void getPrefVibracionesActivadoValue() {
        // Preferencias de activa
        if (s_sharedPrefs == null) {
            return;
        }
        // Vibraciones
        if (!s_sharedPrefs.contains(KEY_VIBRACIONES)) {
            // Como no existe la clave, usamos el valor por defecto
            AppShared.myLog("No existe clave");
            sActivVibraciones = VIBRACIONES_DEFAULT;
        }
        else {
            // Obtenemos el valor
            sActivVibraciones = s_sharedPrefs.getBoolean(KEY_VIBRACIONES, VIBRACIONES_DEFAULT);
        }
    }
}
