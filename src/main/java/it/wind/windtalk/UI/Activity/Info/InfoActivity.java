/*
 * Shows InfoFragment as the only content of a SingleFragmentActivity screen with up navigation.
 */
package it.wind.windtalk.UI.Activity.Info;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class InfoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return InfoFragment.newInstance();
    }
}
