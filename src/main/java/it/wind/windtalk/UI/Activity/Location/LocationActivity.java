/*
 * Shows LocationFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.Location;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class LocationActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return LocationFragment.newInstance();
    }
}
