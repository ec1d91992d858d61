/*
 * Lets the activity tell its registered fragment when input focus is lost or regained around a
 * dialog.
 */
package es.valrelor.detectorluz.main;

public interface FragmentFocusInputChangedListener {
    void onFocusInputChanged(boolean hasFocus);
}
