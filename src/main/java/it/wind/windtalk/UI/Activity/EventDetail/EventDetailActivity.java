package it.wind.windtalk.UI.Activity.EventDetail;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class EventDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The server message id and the group's server identifier travel as one string array.
        String[] ids = getIntent().getStringArrayExtra("SERVER_MESSAGE_ID");
        return EventDetailFragment.newInstance(ids[0], ids[1]);
    }
}
