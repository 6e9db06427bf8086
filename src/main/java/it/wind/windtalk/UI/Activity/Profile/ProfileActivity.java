package it.wind.windtalk.UI.Activity.Profile;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ProfileActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ProfileFragment.newInstance();
    }
}
