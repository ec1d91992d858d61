/*
 * Shows the help layout from a single reused instance and, once its view exists, sets the host
 * DetectorLuzActivity's action bar title to the help string.
 */
package es.valrelor.detectorluz.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import es.valrelor.detectorluz.R;
import es.valrelor.detectorluz.main.DetectorLuzActivity;
import es.valrelor.detectorluz.main.DetectorLuzApp;

/**
 * Clase para la ayuda
 */
public class HelpFragment extends Fragment {

    /**
     * getInstance reuses this instance, so onViewCreated takes the activity that hosts it each
     * time it is shown.
     */
    static HelpFragment sInstance; // singleton

    private DetectorLuzActivity mActivity;

    /**
     * Created lazily on first call and never cleared, so every later call returns the same
     * fragment.
     */
    public static HelpFragment getInstance() {
        if (sInstance == null) {
            sInstance = new HelpFragment();
        }

        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mActivity = (DetectorLuzActivity) getActivity();
        // getActivity can return null when detached; the title is then left as it was.
        if (null != mActivity) {
            mActivity.setActionBarTitle(getTitle());
        }
    }

    private String getTitle() {
        return DetectorLuzApp.getContext().getString(R.string.fragment_help);
    }
}
