/*
 * Chooses the onboarding fragment from the intent and lets the shown fragment take over the Back
 * key by registering a listener.
 */
package it.wind.windtalk.UI.Activity.Intro;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;
import it.wind.windtalk.UI.Events.OnBackPressedListener;

/**
 * Hosts the onboarding: the welcome screen, or the profile wizard when MainActivity passes
 * SHOW_WIZARD_PARAM.
 */
public class IntroActivity extends SingleFragmentActivity {

    /**
     * While set, Back goes only to this listener and the activity never closes itself on Back.
     */
    private OnBackPressedListener onBackPressedListener;

    @Override
    protected Fragment createFragment() {
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("SHOW_WIZARD_PARAM"))
            return WizardAccountFragment.newInstance();
        return WelcomeFragment.newInstance();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed();
        else
            super.onBackPressed();
    }
}
