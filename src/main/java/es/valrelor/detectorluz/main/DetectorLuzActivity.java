/*
 * Hosts the detector screen and a help screen in one container, switching between them with
 * fragment transactions and keeping the action bar in step. Choosing help hides the menu items,
 * pushes the help fragment on the back stack and shows the up arrow; back or up pops it and
 * reverses both changes. Choosing info shows the version in a Dialogo with this activity as
 * client. The registered fragment is told that input focus is lost before the dialog opens and
 * regained once the dialog answers or is cancelled. Window focus is only recorded, for callers of
 * getFocusGained.
 */
package es.valrelor.detectorluz.main;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import es.valrelor.detectorluz.R;
import es.valrelor.detectorluz.ui.DetectorLuzFragment;
import es.valrelor.detectorluz.ui.HelpFragment;

public class DetectorLuzActivity extends AppCompatActivity implements Dialogo.ClienteDialogo {
    private boolean mbFocusGained = false;
    private Menu mOptionsMenu;
    private FragmentFocusInputChangedListener mFragmentFocusInputChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instancia principal es esta
        DetectorLuzApp.setMainActivity(this);
        // Layout asociado a la clase
        setContentView(R.layout.activity_detectorluz);
        // Listener inicial
        mFragmentFocusInputChangedListener = null;
        // Arranque
        DetectorLuzFragment fragInicial = DetectorLuzFragment.getInstance();
        // Uses replace rather than add, so a recreated activity does not stack a second detector
        // fragment over one the framework restored into the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragInicial).commit();
        // Boton back
        ActionBar barDeTitulo = getSupportActionBar();
        if (barDeTitulo != null) {
            barDeTitulo.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so showMenuOptions can toggle items later. showHelp and the back-stack branch of
        // onBackPressed both rely on it being set here.
        mOptionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int nId = item.getItemId();
        switch (nId) {
            // The up arrow shown by showBackButton arrives as the home item and is handled exactly
            // like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionbar_ayuda: {
                showHelp();
                break;
            }
            case R.id.actionbar_info: {
                showAcercaDe();
                break;
            }
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back stack holds the help screen pushed by showHelp, so popping it returns to the
        // detector and undoes the arrow and menu changes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            showBackButton(false);
            showMenuOptions(true);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setFocusGained(hasFocus);
    }

    private void setFocusGained(boolean hasFocus) {
        // Si recibimos el foco
        AppShared.myLog("*************************Activity. onWindowFocusChanged: hasFocus " + hasFocus + " >>>>>>>>>>>>>>>");
        mbFocusGained = hasFocus;
    }

    public boolean getFocusGained() {
        return mbFocusGained;
    }

    @Override
    public void dialogoRespuesta(Dialogo.TipoRespuesta respuesta) {
        // Called for every answer, including TR_Cancelado from Dialogo.onCancel, so the fragment
        // gets its focus back however the dialog closes.
        notifyFragmentInputFocusChangedFocus(true);
    }

    public void setActionBarTitle(String sTitle) {
        ActionBar barDeTitulo = getSupportActionBar();
        if (barDeTitulo == null) {
            return;
        }
        // Null or empty titles are ignored, leaving the current title in place.
        if (sTitle == null || sTitle.isEmpty()) {
            return;
        }
        barDeTitulo.setTitle(sTitle);
    }

    public void addFragmentFocusInputListener(FragmentFocusInputChangedListener listener) {
        // Holds a single listener; a second call replaces the first.
        mFragmentFocusInputChangedListener = listener;
    }

    public void removeFragmentFocusInputListener() {
        mFragmentFocusInputChangedListener = null;
    }

    // Privados
    private void notifyFragmentInputFocusChangedFocus(boolean bFocusState) {
        // Avisamos a los fragments del cambio de estado del focus de entrada
        if (mFragmentFocusInputChangedListener != null) {
            mFragmentFocusInputChangedListener.onFocusInputChanged(bFocusState);
        }
    }

    private void showAcercaDe() {
        // Obtenemos el string de acerca de
        String sVersion;
        try {
            // Any lookup failure falls back to an empty version, giving a message made of the
            // version title followed by a single space.
            PackageInfo pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sVersion = pckInfo.versionName;
        }
        catch (Exception e) {
            AppShared.myLog("Error version");
            sVersion = "";
        }
        String sTheMessage = getString(R.string.title_version) + " " + sVersion;
        // Mostramos
        notifyFragmentInputFocusChangedFocus(false);
        // Focus is reported lost just before the dialog opens; dialogoRespuesta reports it
        // regained when the dialog closes.
        Dialogo.mostrar(DetectorLuzActivity.this, R.string.title_acercade, sTheMessage, DetectorLuzActivity.this);
    }

    private void showHelp() {
        // Ocultamos menu
        showMenuOptions(false);
        // Mostramos ayda
        HelpFragment helpFragment = HelpFragment.getInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, helpFragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, but the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Mostramos el back
        showBackButton(true);
    }

    private void showMenuOptions(boolean show) {
        // mOptionsMenu must already be set by onCreateOptionsMenu. An item that findItem cannot
        // locate comes back null and is skipped.
        MenuItem itemHelp = mOptionsMenu.findItem(R.id.actionbar_ayuda);
        if (itemHelp != null) {
            itemHelp.setVisible(show);
        }
        MenuItem itemAcercaDe = mOptionsMenu.findItem(R.id.actionbar_info);
        if (itemAcercaDe != null) {
            itemAcercaDe.setVisible(show);
        }
    }

    private void showBackButton(boolean show) {
        ActionBar barDeTitulo = getSupportActionBar();
        if (barDeTitulo == null) {
            return;
        }
        barDeTitulo.setDisplayHomeAsUpEnabled(show);
    }
}
