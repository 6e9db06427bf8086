package it.wind.windtalk.UI.Events;

/**
 * To customize super.onBackPressed() feature.
 */
public interface OnBackPressedListener {
    /**
     * Implementers supply their own back-press behaviour.
     */
    void onBackPressed();
}
