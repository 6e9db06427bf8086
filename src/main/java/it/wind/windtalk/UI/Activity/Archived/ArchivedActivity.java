/*
 * Shows ArchivedFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.Archived;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ArchivedActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ArchivedFragment.newInstance();
    }
}
