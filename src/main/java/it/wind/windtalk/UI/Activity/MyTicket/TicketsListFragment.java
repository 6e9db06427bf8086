/*
 * Shows the municipals that offer mobile tickets and hands the chosen one to the host activity.
 * onCreateView queues a screen-tracking event and sets up a vertical RecyclerView. onViewCreated
 * starts a background thread that loads the municipals, registers them with Services and posts
 * returnMunicipalsList to the UI thread, where the adapter is built with the list and the listener
 * from onAttach. municipalsList is written on the background thread and read on the UI thread, and
 * the adapter exists only after that post has run.
 */
package it.wind.windtalk.UI.Activity.MyTicket;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windtalk.DataModel.MobileTicket;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.MyTicket.Adapter.TicketsListAdapter;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;

/**
 * A fragment showing the list of municipals offering mobile tickets.
 */
public class TicketsListFragment extends BaseFragment {

    /**
     * List TAG.
     */
    public static final String TAG = "TicketsListFragment";

    /**
     * Set to the host activity in onAttach when it implements the interface and cleared in
     * onDetach; it is handed to the adapter to report the selected municipal.
     */
    private OnTicketSelectedListener mListener;

    private RecyclerView mList;
    private LinearLayoutManager layoutManager;
    private TicketsListAdapter ticketsListAdapter;

    private Runnable populateMobileTickets;

    private ArrayList<Municipals> municipalsList;

    @Override
    public void onDestroy() {
        super.onDestroy();
        layoutManager = null;
        mListener = null;
        ticketsListAdapter = null;
        mList = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_ticket_list, container, false);

        // screen tracking
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.MYTICKET_LISTA.getScreenName(), getActivity());
            }
        });

        mList = (RecyclerView) rootView.findViewById(R.id.ticketListView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateMobileTickets = new Runnable() {
            public void run() {
                loadsMobileTickets();
            }
        };

        // Each view creation starts a new thread, so recreating the view reloads the municipals.
        Thread thread = new Thread(null, populateMobileTickets, "LoadsMobileTickets");
        thread.start();

    }

    @SuppressWarnings("unchecked")
    private void loadsMobileTickets() {
        try {

            // The unchecked cast throws ClassCastException if the list is not an ArrayList; the
            // catch below reports it and the adapter is then never set.
            municipalsList = (ArrayList<Municipals>) (MobileTicket.getMobileTicket().getMunicipalsList());


            Services services = Services.getInstance();
            services.addMunicipals(municipalsList);
            // Posts through the application's current activity rather than getActivity, which can
            // be null on this background thread.
            Application.getInstance().getCurrentActivity().runOnUiThread(returnMunicipalsList);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnTicketSelectedListener) activity;
        } catch (ClassCastException e) {
            ErrorManager.exception(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Runnable returnMunicipalsList = new Runnable() {
        @Override
        public void run() {
            // The load may finish after the fragment was detached; the adapter is only built while
            // an activity is still attached.
            if(getActivity() != null) {
                ticketsListAdapter = new TicketsListAdapter(getActivity(), municipalsList, 0, mListener);
                mList.setAdapter(ticketsListAdapter);
            }
        }
    };

    /**
     * Implemented by the activity containing this fragment to be notified
     * when a municipal is selected.
     */
    public interface OnTicketSelectedListener {

        public void onTicketSelected(Municipals municipal);
    }

    /**
     * Returns null until the background load has posted its result.
     */
    public TicketsListAdapter getTicketsListAdapter(){
        return ticketsListAdapter;
    }

}
