/*
 * Shows the tickets a municipal sells and the tickets bought for it, and buys the selected ticket
 * by SMS. onCreateView inflates the layout, publishes the list view in the static mList and builds
 * the gesture detector. onActivityCreated then loads the municipal named in the arguments that
 * newInstance stored, fills the adapter with bought tickets and, when tickets are offered, selects
 * the first one and wires the selector popup and the buy button. Buying sends the ticket's message
 * through SmsManager and disables the button until enableBuyButton is called. A long press on a
 * bought ticket toggles its selection and opens a dialog that can delete the selected tickets.
 */
package it.wind.windtalk.UI.Activity.MyTicket;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import it.wind.windtalk.DataModel.MobileTicket;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.MyTicket.Adapter.TicketAdapter;
import it.wind.windtalk.UI.Activity.MyTicket.DialogView.MsgTypePopUpWindow;
import it.wind.windtalk.UI.Activity.MyTicket.DialogView.TicketSelectorWindow;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.CustomTextView;
import it.wind.windtalk.Utilities.SendSMSReceiver;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemTouchListener only so that every touch on the list reaches gestureDetector,
 * which turns long presses into selection and deletion.
 */
public class TicketFragment extends BaseFragment implements RecyclerView.OnItemTouchListener {
    public static final String TAG = "TicketFragment";

    /**
     * This field is static, so every instance shares it. Each onCreateView overwrites it, and
     * onDestroy of an instance sets it to null only while it still holds that instance's list.
     */
    public static RecyclerView mList;
    /**
     * Keeps this instance's own list, so onDestroy can tell whether the static mList still points
     * at it and the long-press handler never uses a list that another instance wrote into mList.
     */
    private RecyclerView mOwnList;
    private RelativeLayout mBuyButton;
    private LinearLayout mTicketType;
    private CustomTextView mTicketName;
    private CustomTextView mTicketCosto;
    private TicketSelectorWindow mPopup;
    private HookedListChoiceDialog hookedListChoiceDialog;
    private TicketAdapter mAdapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Body of the purchase SMS, copied from the selected ticket at first display and on each popup
     * choice.
     */
    private String mSmsMessage;
    /**
     * Index into the offered ticket list of the current choice; it stays 0 until the popup is used
     * and is sent as the "TICKET" extra of the sent broadcast.
     */
    private int mTicketPosition;
    private Municipals mMunicipal;
    private LinearLayoutManager mLayoutManager;
    private String nameMunicipal;
    /**
     * Stores the municipal name under "MUNICIPAL_NAME"; onActivityCreated reads it back under the
     * same key to load the municipal.
     */
    public static TicketFragment newInstance(String item) {
        TicketFragment ticketFragment = new TicketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MUNICIPAL_NAME", item);
        ticketFragment.setArguments(bundle);
        return ticketFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Another instance may have replaced mList since this one was created, so the static field
        // is cleared only when it still holds this instance's view.
        if (mList == mOwnList) {
            mList = null;
        }
        mOwnList = null;
        mAdapter = null;
        mBuyButton = null;
        mTicketType = null;
        mTicketName = null;
        mPopup = null;
        mSmsMessage = null;
        mMunicipal = null;
        mLayoutManager = null;
        ticketSelected = null;
        mTicketCosto = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_ticket, container, false);
        mList = (RecyclerView) rootView.findViewById(R.id.chatTicketRecyclerView);
        mOwnList = mList;
        mBuyButton = (RelativeLayout) rootView.findViewById(R.id.buyButton);
        mTicketType = (LinearLayout) rootView.findViewById(R.id.ticketType);
        mTicketName = (CustomTextView) rootView.findViewById(R.id.ticket_name);
        mTicketCosto = (CustomTextView) rootView.findViewById(R.id.ticket_costo);


        // Built here because onInterceptTouchEvent calls it, and that listener is registered on
        // the list in onActivityCreated, after this method has run.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieve the value
        if (getArguments() != null) {
            nameMunicipal = getArguments().getString("MUNICIPAL_NAME");
        }

        mMunicipal = Services.getInstance().loadMunicipalByName(nameMunicipal);

        // When no municipal is found, no layout manager, adapter or click listeners are set, so
        // the list stays empty and the buy button does nothing.
        if(mMunicipal != null) {
            // layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mList.setLayoutManager(mLayoutManager);


            Services s = Services.getInstance();

            // Offered tickets are fetched by locality only when missing, then stored on the
            // municipal so later views reuse them.
            if(mMunicipal.getTickets() == null){
                mMunicipal.setTickets(MobileTicket.getMobileTicket().getTicketsFromMunicipalName(mMunicipal.getLocalita()));
            }

            final List<Tickets> ticketList = mMunicipal.getTickets();

            int size = s.getTicketsCount(mMunicipal.getNome());
            int start = 0;

            // show at most the last 20 bought tickets
            if (size - 20 >= 0){
                start = size - 20;
            }

            final List<Tickets> ticketsBoughtList = s.getTicketsFilter(mMunicipal.getNome(), size, start);

            // The adapter starts with an empty list and is filled with the bought tickets right
            // after it is attached.
            mAdapter = new TicketAdapter(new ArrayList<>(), getActivity(), mMunicipal);
            mList.setAdapter(mAdapter);
            mList.addOnItemTouchListener(this);
            mAdapter.setTicketList(ticketsBoughtList);

            // Without offered tickets, ticketSelected stays null and the buy button gets no
            // listener, which keeps the purchase code, which dereferences ticketSelected, from
            // running.
            if (ticketList != null && ticketList.size() != 0) {
                ticketSelected = ticketList.get(0);
                String s3 = "";
                if(!ticketSelected.getDescrizione().isEmpty()){
                    s3 = ticketSelected.getDescrizione() + " ";
                }
                mTicketName.setText(s3 + ticketSelected.getNome() + " " + ticketSelected.getDurata());
                // Formats with at least three and at most four significant digits: a special price
                // "1,5" plus a request cost "0,2" parse to 1.5 and 0.2 and print as "1.70", shown
                // as "€ 1,70".
                NumberFormat df = new DecimalFormat("@@@#");
                String costo;
                // Prices are stored with a comma as decimal separator, so it is swapped for a dot
                // before parsing; a text that is still not a number makes parseDouble throw
                // NumberFormatException.
                double spec = Double.parseDouble(ticketSelected.getSpecialPrice().replace(",", "."));
                double cost = Double.parseDouble(ticketSelected.getCostoRichiesta().replace(",", "."));

                costo = df.format(spec + cost);

                // If the default locale already formats with a comma, this replace finds no dot
                // and leaves the text as it is.
                mTicketCosto.setText("€ " +costo.replace(".", ","));
                mSmsMessage = ticketSelected.getMsg();
                mPopup = new TicketSelectorWindow(getActivity(), ticketList);
                mTicketType.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopup.show(v);
                    }
                });
                // The popup's id is used as an index into ticketList; the handler repeats the
                // first-display steps for the chosen ticket, so the name, price and SMS body stay
                // in step with mTicketPosition.
                mPopup.setOnItemClickListener(new MsgTypePopUpWindow.OnPopupItemClickListenerTicket() {

                    @Override
                    public void onItemClick(int id) {
                        mTicketPosition = id;
                        ticketSelected = null;
                        ticketSelected = ticketList.get(mTicketPosition);
                        String s2 = "";
                        if(!ticketSelected.getDescrizione().isEmpty()){
                            s2 = ticketSelected.getDescrizione() + " ";
                        }
                        mTicketName.setText(s2 + ticketSelected.getNome() + " " + ticketSelected.getDurata());
                        double prezzo = Double.parseDouble(ticketSelected.getSpecialPrice().replace(",", "."));
                        double costoRichiesta = Double.parseDouble(ticketSelected.getCostoRichiesta().replace(",", "."));
                        double totale = prezzo + costoRichiesta;
                        NumberFormat df = new DecimalFormat("@@@#");
                        String costo = df.format(totale);

                        mTicketCosto.setText("€ " + costo.replace(".", ","));
                        mSmsMessage = ticketSelected.getMsg();
                    }
                });

                View.OnClickListener onClickListener = getOnClickListener();
                mBuyButton.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Each call builds a new listener, which lets enableBuyButton attach a fresh one after
     * disableBuyButton removed it.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the SMS permission check fails, the click does nothing: no message is sent
                // and no toast is shown.
                if (Utils.checkSelfPermission_SMS()) {
                    Toast.makeText(getActivity(), "Invio richiesta in corso...", Toast.LENGTH_SHORT).show();
                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.MYTICKET_TICKET_PAGE.getScreenName(),
                            TrackerHelper.CategoryName.MYTICKET.getCategoryName(), mMunicipal.getLocalita() + " - "
                                    + ticketSelected.getMunicipal(), ticketSelected.getNome() + " - "
                                    + ticketSelected.getSpecialPrice(), getActivity());

                    SmsManager sm = SmsManager.getDefault();
                    Intent t = new Intent(getActivity(), SendSMSReceiver.class);
                    // The action and the "TICKET" and "MUNICIPAL" extras identify the purchase to
                    // SendSMSReceiver when the send result is broadcast.
                    t.setAction("wind.intent.action.SEND_TICKET");
                    Bundle b = new Bundle();
                    b.putInt("TICKET", mTicketPosition);
                    b.putString("MUNICIPAL", ticketSelected.getMunicipal());
                    t.putExtras(b);
                    // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching
                    // PendingIntent is reused and its extras are replaced, so only the latest
                    // ticket position and municipal are delivered.
                    PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0, t, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Only a sent intent is passed; no delivery report is requested.
                    sm.sendTextMessage(ticketSelected.getMsisdn(),
                            null, mSmsMessage,
                            sentPI, null);

                    Logger.hardLong("Sending " + mSmsMessage + " to " + ticketSelected.getMsisdn());

                    // Blocks repeated purchases until enableBuyButton restores the colour, the
                    // listener and the enabled state.
                    disableBuyButton();
                }
            }
        };
    }

    private void disableBuyButton() {
        mBuyButton.setBackgroundColor(getResources().getColor(R.color.grey_light_credit_transfer));
        mBuyButton.setOnClickListener(null);
        mBuyButton.setEnabled(false);
    }
    
    private Tickets ticketSelected;
    
    public TicketAdapter getAdapter(){
    	return mAdapter;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
        // The detector only observes events; returning false leaves scrolling and clicks to the
        // RecyclerView.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    public void enableBuyButton() {
        mBuyButton.setBackgroundColor(getResources().getColor(R.color.orange_wind));
        mBuyButton.setOnClickListener(getOnClickListener());
        mBuyButton.setEnabled(true);
    }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Finds the row under the press point; a press between or below rows yields null and
            // is ignored.
            View view = mOwnList.findChildViewUnder(e.getX(), e.getY());
            if(view != null) {
                int idx = mOwnList.getChildPosition(view);
                mAdapter.toggleSelection(idx);
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // Any dialog still open from an earlier long press is closed before a new one
                    // replaces the reference.
                    if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                        hookedListChoiceDialog.dismiss();
                    }
                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true,
                            getActivity(),
                            new HookedListChoiceDialog.ListDialogOperationsCallback() {

                        @Override
                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                            switch (operation) {
                                case MESSAGE_DELETE: {
                                    List<Integer> selectedItemPositions =
                                            mAdapter.getSelectedItems();
                                    int currPos;
                                    // Removes from the end of the selected positions, so that when
                                    // they are ascending, each removal leaves the positions still
                                    // to remove unchanged.
                                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                        currPos = selectedItemPositions.get(i);
                                        mAdapter.removeTicket(currPos);
                                    }
                                    mAdapter.clearSelections();
                                    break;
                                }
                            }
                            // The dialog is dismissed after any operation, not only after a
                            // delete.
                            hookedListChoiceDialog.dismiss();
                        }

                        @Override
                        public void dismissDialog() {
                            // Closing the dialog without choosing an operation drops the selection
                            // made by the long press.
                            mAdapter.clearSelections();
                        }
                    }, HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_DELETE);
                    hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }
                super.onLongPress(e);
            }
        }

    }


}
