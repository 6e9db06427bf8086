/*
 * Shows NotificationAndSoundFragment as the only content of a SingleFragmentActivity screen with
 * up navigation.
 */
package it.wind.windtalk.UI.Activity.NotificationAndSound;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class NotificationAndSoundActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return NotificationAndSoundFragment.newInstance();
    }
}
