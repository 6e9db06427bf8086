/*
 * Lists contacts who can be invited and lets the user send them an SMS invitation. onCreateView
 * inflates the layout and sets up the list with an empty adapter. onViewCreated then loads the
 * contacts on a separate thread, strips service accounts and posts the list back to the UI thread
 * for the adapter. The bottom bar starts dimmed and unclickable; refreshButtonInviteFriends with a
 * nonzero count enables it, and its click joins the chosen numbers into one SMS intent. The
 * hosting activity reaches the adapter through getInviteFriendsAdapter to filter it.
 */
package it.wind.windtalk.UI.Activity.InviteFriends;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.InviteFriends.Adapter.InviteFriendsAdapter;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendsFragment extends BaseFragment {

    public static final String TAG = InviteFriendsFragment.class.getSimpleName();

    private RecyclerView inviteFriendsRecyclerView;
    private InviteFriendsAdapter inviteFriendsAdapter;
    private TextView inviteFriendsTextView;
    private LinearLayout inviteFriendsLinearLayout;

    private View view;
    /**
     * Written on the loader thread and read by returnContactsFound once that runs on the UI
     * thread.
     */
    private List<Contact> contacts;

    public static InviteFriendsFragment newInstance() {
        InviteFriendsFragment chatFragment = new InviteFriendsFragment();
        Bundle extras = new Bundle();
        chatFragment.setArguments(extras);
        return chatFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!ErrorManager.check(inflater != null))
            return null;

        // Screen tracking is queued on the auxiliary queue instead of running during view
        // creation.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.INVITA_AMICI.getScreenName(), getActivity());
            }
        });


        view = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        initializeElements();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                findContactsToInvite();
            }
        };
        // Contact loading runs on a named background thread so view creation is not blocked;
        // results come back through returnContactsFound.
        Thread t = new Thread(null, r1, "LoadsContacts");
        t.start();
    }

    private void findContactsToInvite() {
        // Works on a copy, so removing entries leaves the contact book's own list untouched.
        List<Contact> appContacts = new ArrayList<>(User.getRegisteredUser().getContactBook().getFriendsToInvite());
        Iterator<Contact> iterator = appContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();

            // With no activity, resources cannot be read, so the contact is kept without being
            // checked.
            if (getActivity() == null)
                continue;

            Resources resources = getActivity().getResources();

            // Removes support accounts and the service accounts whose identifiers come from string
            // resources, so they are not offered for invitation.
            if (resources != null &&
                    (UtilsContact.isSupport(contact.getAccountIdentifier())
                            || contact.getAccountIdentifier().equals(resources.getString(R.string.my_ticket_account_identifier))
                            || contact.getAccountIdentifier().equals(resources.getString(R.string.feedback_account_identifier))
                            || contact.getAccountIdentifier().equals(resources.getString(R.string.gamification_account_identifier))
                            || contact.getAccountIdentifier().equals(resources.getString(R.string.negozi_wind_account_identifier))
                            || contact.getAccountIdentifier().equals(resources.getString(R.string.invita_amici_account_identifier)))
                    )
                iterator.remove();
        }
        contacts = appContacts;
        try {
            // Posts to the application's current activity rather than this fragment's host; any
            // exception here is reported instead of ending the loader thread with an error.
            Application.getInstance().getCurrentActivity().runOnUiThread(returnContactsFound);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    private Runnable returnContactsFound = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread and hands the filtered list to the adapter.
            inviteFriendsAdapter.setAppContacts(contacts);
        }
    };

    private void initializeElements() {
        inviteFriendsLinearLayout = (LinearLayout) view.findViewById(R.id.inviteFriendsLinearLayout);
        inviteFriendsRecyclerView = (RecyclerView) view.findViewById(R.id.inviteFriendsRecyclerView);
        inviteFriendsTextView = (TextView) view.findViewById(R.id.inviteFriendsTextView);
        // Starts at zero, so the bar is dimmed and has no click listener until a count is given.
        refreshButtonInviteFriends(0);

        inviteFriendsRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        inviteFriendsRecyclerView.setLayoutManager(mLayoutManager);

        inviteFriendsAdapter = new InviteFriendsAdapter();

        inviteFriendsRecyclerView.setAdapter(inviteFriendsAdapter);
    }

    /**
     * With 0 the bar shows the plain invite label, black at 40% opacity, and drops its listener.
     * Any other number is formatted into the invite_friends text (3 shows "3"), and the bar turns
     * orange at full opacity and sends taps to sendSmsListener.
     */
    public void refreshButtonInviteFriends(int number) {
        String text = String.format(Application.getInstance().getResources().getString(R.string.invite_friends), "" + number);
        if (number == 0) {
            inviteFriendsTextView.setText("" + Application.getInstance().getResources().getString(R.string.invite));
            inviteFriendsLinearLayout.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.black));
            inviteFriendsLinearLayout.setAlpha(0.4f);
            inviteFriendsLinearLayout.setOnClickListener(null);
        } else {
            inviteFriendsTextView.setText(text);
            inviteFriendsLinearLayout.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.orange));
            inviteFriendsLinearLayout.setAlpha(1f);
            inviteFriendsLinearLayout.setOnClickListener(sendSmsListener);
        }
    }

    View.OnClickListener sendSmsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String phoneNumber = "";
                // Appends each chosen number followed by ';'.
                for (String s : inviteFriendsAdapter.getChosenContacts()) {
                    phoneNumber += s + ";";
                }
                // Drops the trailing ';': chosen "111" and "222" give "111;222". With none chosen,
                // substring(0, -1) throws, the catch below logs it, and no SMS opens.
                phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);

                String message = Application.getInstance().getResources().getString(R.string.invite_friends_sms);

                // An sms URI with the joined numbers as recipients, plus the invite text in
                // sms_body, is opened with ACTION_VIEW.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
                smsIntent.putExtra("sms_body", message);
                startActivity(smsIntent);

                // Tracks the invitation with the count of chosen contacts as its label.
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.INVITI.getCategoryName(), TrackerHelper.ActionName.INVITA_AMICI.getActionName(), "" + inviteFriendsAdapter.getChosenContacts().size(), getActivity());

            } catch (Exception ex) {
                ErrorManager.exception(ex);
            }
        }
    };

    /**
     * Returns null before onCreateView has run; InviteFriendsActivity checks for that before
     * filtering.
     */
    public InviteFriendsAdapter getInviteFriendsAdapter() {
        return inviteFriendsAdapter;
    }
}
