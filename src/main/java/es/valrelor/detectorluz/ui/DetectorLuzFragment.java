/*
 * Reads the light sensor and turns each lux reading into a 2–100 percentage that drives three
 * outputs: the tone frequency of the shared OscillatorManager, the vibration through
 * VibrationManager, and the percentage text with its spoken description. Sensor listening, tone
 * and vibration run between onGainInputFocus and onLoseInputFocus. These are called from onResume
 * and onPause, and from focus changes that the hosting DetectorLuzActivity reports to the listener
 * registered in onResume. The two switches save their state to AppPreferences and start or stop
 * output at once. onViewCreated must run before onResume, since it sets the activity, view and
 * sensor fields those callbacks use unchecked.
 */
package es.valrelor.detectorluz.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import es.valrelor.detectorluz.R;
import es.valrelor.detectorluz.main.AppPreferences;
import es.valrelor.detectorluz.main.AppShared;
import es.valrelor.detectorluz.main.DetectorLuzActivity;
import es.valrelor.detectorluz.main.DetectorLuzApp;
import es.valrelor.detectorluz.main.Dialogo;
import es.valrelor.detectorluz.main.FragmentFocusInputChangedListener;
import es.valrelor.detectorluz.oscillator.OscillatorManager;
import es.valrelor.detectorluz.vibration.VibrationManager;

public class DetectorLuzFragment extends Fragment implements SensorEventListener, FragmentFocusInputChangedListener {

    /**
     * Cached by getInstance, so the fragment object and its fields outlive each view it creates.
     */
    private static DetectorLuzFragment sInstance;

    // Umbral de luz nula para considerar la existencia de luz natural
    private static float MIN_LUX_LUZNATURAL = 1000;

    // Porcentaje mínimo de sombra (evitar el valor CERO)
    private static int MINIMUM_PERCENTAGE_NOLUZ = 2;

    private TextView mTextViewPercentage;
    private LinearLayoutCompat mLayoutPercentage;

    private SwitchCompat mSwitchSonidos;
    private SwitchCompat mSwitchVibraciones;

    private AppPreferences mAppPreferences;
    private SensorManager mSensorManager;
    private Sensor mLightSensor;

    private VibrationManager mVibrationManager;
    private OscillatorManager mOscillatorManager;

    private DetectorLuzActivity mDetectorLuzActivity;

    private View.AccessibilityDelegate mAccDelegateTextView;
    private View.AccessibilityDelegate mAccDelegateLayout;

    // Indicativo de que el evento onResume() de la Activity se generó sin tener el foco global de la aplicación
    private boolean mEventResumeWithoutGainFocus = false;

    public static DetectorLuzFragment getInstance() {
        if (sInstance == null) {
            sInstance = new DetectorLuzFragment();
        }

        return sInstance;
    }

    /**
     * The manager singletons are captured once here. The activity is taken in onViewCreated, from
     * the one that hosts the view.
     */
    public DetectorLuzFragment() {
        mAppPreferences = AppPreferences.getSharedInstance();
        mVibrationManager = VibrationManager.getSharedInstance();
        mOscillatorManager = OscillatorManager.getSharedInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detectorluz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Can be null if the fragment is detached, but only the title call below checks it;
        // onResume and onPause use it without a check.
        mDetectorLuzActivity = (DetectorLuzActivity) getActivity();
        mTextViewPercentage = view.findViewById(R.id.txtPercentage);
        mLayoutPercentage = view.findViewById(R.id.layoutTextPercentage);

        mSwitchSonidos = view.findViewById(R.id.switchSonidos);
        mSwitchVibraciones = view.findViewById(R.id.switchVibraciones);

        // Runs before the sensor lookup, so the switches are wired and the tone may start even on
        // a device without a light sensor.
        checkSonidos();
        checkVibraciones();

        mSensorManager = (SensorManager) DetectorLuzApp.getContext().getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // With no sensor, the dialog is shown and the method returns. mLightSensor stays null, so
        // both focus methods return early, and the accessibility delegates and the title are never
        // set.
        if (mLightSensor == null) {
            Dialogo.mostrar(mDetectorLuzActivity, R.string.app_name,R.string.mess_nosensorluz);
            return;
        }

        createAccessibilityDelegates();

        mTextViewPercentage.setAccessibilityDelegate(mAccDelegateTextView);
        mLayoutPercentage.setAccessibilityDelegate(mAccDelegateLayout);

        if (null != mDetectorLuzActivity) {
            mDetectorLuzActivity.setActionBarTitle(getTitle());
        }
    }

    /**
     * Stops the tone that checkSonidos started with the view. Without a light sensor, pausing
     * leaves it playing, as focus events then start and stop nothing.
     */
    @Override
    public void onDestroyView() {
        mOscillatorManager.stop();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume without window focus is remembered here. The first reading after focus arrives
        // then forces checkVibraciones to restart the vibration.
        boolean focusGained = mDetectorLuzActivity.getFocusGained();

        AppShared.myLog("Fragment. onResume: Add listener. Focus Gained = " + focusGained);

        mEventResumeWithoutGainFocus = !focusGained;

        // The listener is registered first. onGainInputFocus is then called right away, whatever
        // the focus state, so output starts on every resume.
        mDetectorLuzActivity.addFragmentFocusInputListener(this);

        onGainInputFocus();
    }

    @Override
    public void onPause() {
        AppShared.myLog("Fragment. onPause: Remove listener +  Lose Focus");

        // The listener is removed before output stops, so a late focus event from the activity
        // cannot restart sensor or sound after pausing.
        mDetectorLuzActivity.removeFragmentFocusInputListener();
        onLoseInputFocus();

        super.onPause();
    }

    @Override
    public void onFocusInputChanged(boolean focusGain) {
        AppShared.myLog("Fragment. Evento generado onFocusInputChanged: " + focusGain);

        if (focusGain)
            onGainInputFocus();
        else
            onLoseInputFocus();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading with no values is ignored. Otherwise only values[0], the lux level, is used.
        if (event.values.length == 0) {
            return;
        }

        float lux = event.values[0];

        AppShared.myLog("onSensorChanged: lux=" + lux);

        onChangeLuxUnits(lux);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        AppShared.myLog("onAccuracyChanged. " + accuracy);
    }

    /**
     * Recibe el evento onResume()
     */
    public void onGainInputFocus() {
        AppShared.myLog("Fragment. onGainInputFocus");

        if (mLightSensor == null) // Ya mostramos dialogo
            return;

        // From here until unregisterListener in onLoseInputFocus, each reading reaches
        // onSensorChanged.
        mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // The isStopped check keeps a tone that checkSonidos already started from getting a second
        // start and a second filler thread.
        if (mAppPreferences.isSonidosActivado() && mOscillatorManager.isStopped())
            mOscillatorManager.start();

        if (mAppPreferences.isVibracionesActivado()) {
            AppShared.myLog("onGainInputFocus. VibrationManager reset");
            mVibrationManager.reset();
        }
    }

    /**
     * Recibe el evento onPause()
     */
    public void onLoseInputFocus() {
        AppShared.myLog("Fragment. onLoseInputFocus");

        if (mLightSensor == null) // Ya mostramos dialogo
            return;

        // Runs before the tone and vibration are stopped, so no reading arriving after pause can
        // update the frequency or vibrate again.
        mSensorManager.unregisterListener(this);

        if(mOscillatorManager != null)
            mOscillatorManager.stop();

        if (mVibrationManager.isVibrationServiceAvailable() && mVibrationManager != null)
            mVibrationManager.stop();
    }

    private String getTitle() {
        return DetectorLuzApp.getContext().getString(R.string.app_name);
    }

    private void checkSonidos() {
        mSwitchSonidos.setChecked(mAppPreferences.isSonidosActivado());
        mSwitchSonidos.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onChangeSonidos();
                }
            });

        // Starts the tone as soon as the view is built if the preference is on; the later focus
        // gain only starts it when isStopped reports true.
        if (mAppPreferences.isSonidosActivado())
            mOscillatorManager.start();
    }

    private void checkVibraciones() {
        // Without a vibration service the switch is disabled and gets no listener. Its checked
        // state then comes from the layout, and checkVibraciones(float) reads that state.
        if (mVibrationManager.isVibrationServiceAvailable()) {
            mSwitchVibraciones.setChecked(mAppPreferences.isVibracionesActivado());
            mSwitchVibraciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onChangeVibraciones();
                }
            });
        }
        else {
            mSwitchVibraciones.setEnabled(false);
        }
    }

    private void createAccessibilityDelegates() {
        mAccDelegateTextView = new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                // While the percentage text holds accessibility focus, it becomes an assertive
                // live region, so each new value is announced at once.
                if (host == mTextViewPercentage) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                        onTextViewPercentageFocused();
                }

                return super.dispatchPopulateAccessibilityEvent(host, event);
            }
        };

        mAccDelegateLayout = new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                if (host == mLayoutPercentage) {
                    // Focus-cleared events from the text pass up through the parent's
                    // onRequestSendAccessibilityEvent, so the layout delegate switches the live
                    // region off again.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                        onTextViewPercentageClearFocused();
                }

                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        };
    }

    private void onTextViewPercentageFocused() {
        mTextViewPercentage.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
    }

    private void onTextViewPercentageClearFocused() {
        mTextViewPercentage.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
    }

    /**
     * Action onSwitchSonidos
     */
    private void onChangeSonidos() {
        boolean isChecked = mSwitchSonidos.isChecked();

        // The preference is saved before the tone changes, so onGainInputFocus uses the new value
        // on the next resume.
        mAppPreferences.setPrefSonidos(isChecked);

        if (isChecked) {
            mOscillatorManager.start();
        }
        else {
            mOscillatorManager.stop();
        }
    }


    /**
     * Action onSwitchVibraciones
     */
    private void onChangeVibraciones() {
        boolean isChecked = mSwitchVibraciones.isChecked();

        mAppPreferences.setPrefVibraciones(isChecked);

        if (mVibrationManager == null) {
            return;
        }

        // Switching off stops vibration now. Switching on has no immediate effect: the next sensor
        // reading calls vibrate through checkVibraciones.
        if (isChecked == false) {
            mVibrationManager.stop();
        }
    }

    /**
     * Devuelve el valor del porcentaje de sombra
     *
     * @param luz valor obtenido del sensor de luz
     * @return porcentaje luz entre 2 y 100
     */
    private float luxUnitsToPercentage(float luz) {
        // Maps lux into fixed bands: under 10 gives 2, 10–29 gives 5, 30–999 scales linearly,
        // 1000–2999 gives 95, 3000–6999 gives 98, 7000–8999 gives 99, and anything else gives 100.
        // For example, 30 lux gives 5+round(2.7)=8 and 500 lux gives 5+45=50. Negative values fall
        // into the lowest band, and NaN fails every comparison and gives 100.
        float porcentaje_luz = 0;

        if (luz < 10) { // sin luz --> minum percentage NO LUZ
            porcentaje_luz = MINIMUM_PERCENTAGE_NOLUZ;
        }
        else if (luz >= 10 && luz < 30) {
            porcentaje_luz = 5;
        }
        else if (luz >= 30 && luz < MIN_LUX_LUZNATURAL) {
            // MIN_LUX_LUZNATURAL--90
            // (luz)------x     luz * 90
            // x = -----------
            // MIN_LUX_LUZNATURAL
            porcentaje_luz = 5 + (Math.round((luz * 90) / MIN_LUX_LUZNATURAL));
        }
        else if (luz >= MIN_LUX_LUZNATURAL && luz < 3000) {
            // The linear band tops out at 999 lux, giving 5+round(89.91)=95, so it joins this
            // fixed band with no jump.
            porcentaje_luz = 95;
        }
        else if (luz >= 3000 && luz < 7000) {
            porcentaje_luz = 98;
        }
        else if (luz >= 7000 && luz < 9000) {
            porcentaje_luz = 99;
        }
        else {
            porcentaje_luz = 100;
        }

        return porcentaje_luz;
    }

    private void onChangeLuxUnits(float luxUnits) {
        // The same whole-number percentage feeds sound, then vibration, then the text. Every band
        // yields an integer, so the int casts further on lose nothing.
        float luxPercentage = luxUnitsToPercentage(luxUnits);

        checkSonidos(luxPercentage);
        checkVibraciones(luxPercentage);
        updateInfo(luxUnits, luxPercentage);
    }



    /**
     * Método para reproducir el sonido del oscilador
     *
     * @param percentage para aplicarselo al oscilador
     */
    private void checkSonidos(float percentage) {
        if (!mSwitchSonidos.isChecked())
            return;

        if (mOscillatorManager == null)
            return;

        AppShared.myLog("********** checkSonidos> updateFrequency");

        // The percentage becomes the frequency through updateFrequency; for example, 8 gives 264
        // Hz and 95 gives 960 Hz.
        mOscillatorManager.updateFrequency((int) percentage);
    }


    /**
     * Método para reproducir la vibración
     *
     * @param percentage para aplicarselo a la vibración
     */
    private void checkVibraciones(float percentage) {
        if (!mSwitchVibraciones.isChecked()) {
            return;
        }

        if (mVibrationManager == null) {
            return;
        }

        boolean forzemos_reinicio_vibrate = false;

        // The forced restart happens at most once per resume. The flag is cleared here once the
        // activity reports focus, so later readings vibrate without forcing.
        if (mEventResumeWithoutGainFocus && mDetectorLuzActivity.getFocusGained()) {
            mEventResumeWithoutGainFocus = false;
            forzemos_reinicio_vibrate = true;
            AppShared.myLog("********** checkVibraciones> mEventoResumeSinFoco y APP YA CON FOCO llamo a vibrate,force = TRUE +++++++++++++++++++ ");
        }
        else {
            AppShared.myLog("********** checkVibraciones> llamo a vibrate");
        }

        mVibrationManager.vibrate(percentage, forzemos_reinicio_vibrate);
    }


    /**
     * Update sombra info
     *
     * @param luz              values
     * @param percentage value
     */
    private void updateInfo(float luz, float percentage) {
        String strPercentage = String.valueOf((int) percentage);

        // When the shown text already equals the new string, nothing is set again, so unchanged
        // readings do not redo the text or description.
        if (mTextViewPercentage.getText().equals(strPercentage)) {
            return;
        }

        mTextViewPercentage.setText(strPercentage);

        // Only the under-10-lux band gives 2 or less. Its spoken description adds the no-light
        // message after the number.
        if (percentage <= MINIMUM_PERCENTAGE_NOLUZ) {
            mTextViewPercentage.setContentDescription(strPercentage + " " + getString(R.string.mess_noluz));
        }
        else {
            mTextViewPercentage.setContentDescription(strPercentage);
        }
    }
}
