/*
 * Shows BlockContactsFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.BlockContacts;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class BlockContactsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return BlockContactsFragment.newInstance();
    }
}
