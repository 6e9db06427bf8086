/*
 * Lists municipals in TicketsListFragment and, as the fragment's selection listener, opens
 * TicketActivity for the chosen one.
 */
package it.wind.windtalk.UI.Activity.MyTicket;

import android.support.v4.app.Fragment;

import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class TicketsListActivity extends SingleFragmentActivity implements TicketsListFragment.OnTicketSelectedListener {

    @Override
    protected Fragment createFragment() {
        // Created with its constructor directly rather than a factory, so it gets no arguments.
        return new TicketsListFragment();
    }

    /**
     * Opens the chosen municipal's tickets, as the threads list does.
     */
    @Override
    public void onTicketSelected(Municipals municipal) {
        Utils.goTo(this, TicketActivity.class, "MUNICIPAL", municipal.getNome());
    }
}
