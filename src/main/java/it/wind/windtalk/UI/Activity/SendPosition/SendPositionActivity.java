/*
 * Shows SendPositionFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.SendPosition;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class SendPositionActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SendPositionFragment.newInstance();
    }
}
