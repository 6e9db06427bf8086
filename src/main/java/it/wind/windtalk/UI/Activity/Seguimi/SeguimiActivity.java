/*
 * Shows SeguimiFragment as the only content of a SingleFragmentActivity screen with up navigation.
 */
package it.wind.windtalk.UI.Activity.Seguimi;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class SeguimiActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SeguimiFragment.newInstance();
    }
}
