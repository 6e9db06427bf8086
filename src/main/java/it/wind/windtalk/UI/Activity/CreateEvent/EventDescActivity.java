/*
 * Shows EventDescFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.CreateEvent;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class EventDescActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return EventDescFragment.newInstance();
    }
}
