/*
 * Shows SharePositionFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.SharePosition;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class SharePositionActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SharePositionFragment.newInstance();
    }
}
