package it.wind.windtalk.UI.Activity.CreateEvent;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class CreateEventActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The server message id and the group's server identifier travel as one string array.
        String[] ids = getIntent().getStringArrayExtra("SERVER_MESSAGE_ID");
        return CreateEventFragment.newInstance(ids[0], ids[1]);
    }
}
