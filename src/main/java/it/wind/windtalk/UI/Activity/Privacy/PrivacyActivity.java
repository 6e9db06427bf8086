/*
 * Shows PrivacyFragment as the only content of a SingleFragmentActivity screen with up navigation.
 */
package it.wind.windtalk.UI.Activity.Privacy;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class PrivacyActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PrivacyFragment.newInstance();
    }
}
