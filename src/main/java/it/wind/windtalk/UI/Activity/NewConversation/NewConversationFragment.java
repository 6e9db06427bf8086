/*
 * Lists the registered user's persistent contacts in a vertical RecyclerView through a
 * ContactsAdapter, and has a row that opens CreateGroupActivity. onCreateView builds the views and
 * an empty adapter; onResume then calls reloadContacts, which leaves out the invite-friends entry
 * and gives the list to the adapter. The hosting activity gets the adapter through
 * getContactAdapter to filter it while the user types.
 */
package it.wind.windtalk.UI.Activity.NewConversation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.CreateGroup.CreateGroupActivity;
import it.wind.windtalk.UI.Activity.Main.Adapter.ContactsAdapter;
import it.wind.windtalk.Utilities.Application;

import java.util.List;

public class NewConversationFragment extends BaseFragment {
    /**
     * The tag the activity uses both to show this fragment and to find it again.
     */
    public static final String TAG = NewConversationFragment.class.getSimpleName();

    private static final String ARG_POSITION = "position";

    private int position;

    private View view;

    private RecyclerView contactsRecyclerView;
    private RecyclerView.Adapter contactAdapter;
    private LinearLayoutManager layoutManager;

    private RelativeLayout newGroupRelativeLayout;

    /**
     * The position goes into the arguments bundle, so it is kept when the framework recreates the
     * fragment.
     */
    public static NewConversationFragment newInstance(int position) {
        NewConversationFragment fragment = new NewConversationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public NewConversationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears every view and adapter reference; they are set again only in onCreateView.
        view = null;
        contactsRecyclerView = null;
        contactAdapter = null;
        layoutManager = null;
        newGroupRelativeLayout = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // check parameters
        if (ErrorManager.check(null != inflater)) {

            // inflate view and instantiate elements
            view = inflater.inflate(R.layout.fragment_new_conversation, container, false);

            // contacts recycler view
            contactsRecyclerView = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
            // Tells RecyclerView that its size does not depend on the adapter's contents.
            contactsRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            contactsRecyclerView.setLayoutManager(layoutManager);

            // filter contacts book - show only persistent contacts
            List<Contact> contacts = User.getRegisteredUser().getContactBook().getPersistentContacts();
            // don't show the dummy "Invita amici" contact
            try {
                Contact contact = User.getRegisteredUser().getContactBook()
                        .getContact(Application.getInstance().getApplicationContext()
                                .getResources().getString(R.string.invita_amici_account_identifier));
                if (contact != null) {
                    contacts.remove(contact);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            // specify adapter
            contactAdapter = new ContactsAdapter((AppCompatActivity) getActivity());
            contactsRecyclerView.setAdapter(contactAdapter);

            newGroupRelativeLayout = (RelativeLayout) view.findViewById(R.id.newGroupRelativeLayout);
            newGroupRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the group-creation screen from the new-group row.
                    Utils.goTo(getActivity(), CreateGroupActivity.class);
                }
            });

            return view;
        }

        return null;
    }

    /**
     * The invite-friends entry is looked up in the registered user's book, not in contactBook, and
     * List.remove drops it only if an equal object is in the list. If that lookup throws, the
     * exception is logged and the full list is still passed on.
     */
    public void reloadContacts(ContactBook contactBook) {
        List<Contact> contacts = contactBook.getPersistentContacts();

        // don't show the dummy invita amici contact
        try {
            Contact contact = User.getRegisteredUser().getContactBook()
                    .getContact(Application.getInstance().getApplicationContext()
                            .getResources().getString(R.string.invita_amici_account_identifier));
            if (contact != null) {
                contacts.remove(contact);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        ((ContactsAdapter) contactAdapter).setContactBook(contacts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // dismiss progress dialog if present
        Utils.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the adapter always
        // gets its list here.
        reloadContacts(User.getRegisteredUser().getContactBook());
    }

    public ContactsAdapter getContactAdapter() {
        // contactAdapter is only ever created as a ContactsAdapter, and it is null before
        // onCreateView and after onDestroy.
        return (ContactsAdapter) contactAdapter;
    }
}
