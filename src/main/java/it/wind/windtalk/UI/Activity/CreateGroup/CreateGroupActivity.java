/*
 * Shows CreateGroupFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.CreateGroup;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class CreateGroupActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return CreateGroupFragment.newInstance();
    }
}
