package it.wind.windtalk.UI.Activity.MyTicket;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class TicketsListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new TicketsListFragment();
    }
}
