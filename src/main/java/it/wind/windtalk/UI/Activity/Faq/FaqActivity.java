/*
 * Shows FaqFragment as the only content of a SingleFragmentActivity screen with up navigation.
 */
package it.wind.windtalk.UI.Activity.Faq;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class FaqActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return FaqFragment.newInstance();
    }
}
