package it.wind.windtalk.UI.Activity.Profile;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ProfileActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ProfileFragment.newInstance();
    }

    /**
     * Up is left to ProfileFragment and Back goes to it too: its done() offers to save the edits
     * before the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() != android.R.id.home && super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        ((ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.container)).done();
    }
}
