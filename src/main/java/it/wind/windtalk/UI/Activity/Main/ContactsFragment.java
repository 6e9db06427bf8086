/*
 * Lists the registered user's contact book through a ContactsAdapter. The menu refresh item and
 * pull-to-refresh both request a contact book update, with at most one accepted per minute through
 * a shared-preference flag. Between onAttach and onDetach the fragment listens to contact-book
 * events and to events of each contact, and each event reloads the adapter from the persistent
 * contacts. contactListenersMapping tracks which contacts carry the shared per-contact listener,
 * so one contact is never registered twice.
 */
package it.wind.windtalk.UI.Activity.Main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.ContactBook.ContactBookEventsListener;
import it.wind.windtalk.DataModel.ContactBook.ContactEventsListener;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.NoRetry;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.Adapter.ContactsAdapter;

import java.util.HashMap;

public class ContactsFragment extends BaseFragment {

    /**
     * newInstance stores the tab position under this key.
     */
    private static final String ARG_POSITION = "position";
    public static final String TAG = ContactsFragment.class.getSimpleName();

    private RecyclerView.Adapter contactAdapter;
    /**
     * Keys are the contacts that hold a listener. Every value is the same contactEventsListener
     * instance.
     */
    private HashMap<Contact, ContactEventsListener> contactListenersMapping = new HashMap<>();
    private SwipeRefreshLayout contactsSwipeRefreshLayout;

    public static ContactsFragment newInstance(int position) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to true to handle ActionBar events
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On this tab the refresh action is shown and the new-conversation action is hidden.
        if (menu != null) {
            MenuItem menuItemRefresh = menu.findItem(R.id.action_refresh);
            MenuItem menuItemNewConversation = menu.findItem(R.id.action_new_conversation);

            if (menuItemRefresh != null)
                menuItemRefresh.setVisible(true);

            if (menuItemNewConversation != null)
                menuItemNewConversation.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!ErrorManager.check(item != null))
            return false;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh contacts.
                refreshContactBook();

                return true;

            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!ErrorManager.check(inflater != null))
            return null;

        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.LISTA_CONTATTI.getScreenName(), getActivity());
            }
        });

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        contactsSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contactsSwipeRefreshLayout);
        RecyclerView contactsRecyclerView = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());

        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        contactsRecyclerView.setLayoutManager(layoutManager);

        // Keeps up to 20 off-screen rows bound, along with a high-quality drawing cache, to make
        // scrolling smoother.
        contactsRecyclerView.setItemViewCacheSize(20);
        // Enable Drawing Cache
        contactsRecyclerView.setDrawingCacheEnabled(true);
        contactsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Created here, so contactAdapter stays null until the view exists. reloadContacts checks
        // for that.
        contactAdapter = new ContactsAdapter((AppCompatActivity) getActivity());
        contactsRecyclerView.setAdapter(contactAdapter);

        contactsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContactBook();
            }
        });

        return view;
    }

    // Helpers
    // ---------------------------------------------

    private void refreshContactBook() {
        // The swipe spinner is hidden at once. The update runs in the background, and its result
        // comes back through contactBookEventsListener.
        contactsSwipeRefreshLayout.setRefreshing(false);

        // The flag gates updates. It is cleared here and set again 60 * 1000 ms = 60 seconds
        // later, so any refresh within that minute does nothing, not even the toast.
        if (SharedPreferencesUtils.getInstance().getContactsUpdateDone()) {
            SharedPreferencesUtils.getInstance().setContactsUpdateDone(false);
            Utils.showToast(R.string.contacts_update_loading);
            QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
                @Override
                public void onExecute() {
                    User.getRegisteredUser().getContactBook().update();
                }
            }, null, new NoRetry());

            // Setting Contact Book update Timeout
            Handler handler = new Handler();
            // The Handler is bound to the calling thread, the UI thread for both the menu and the
            // swipe callbacks, and the timer runs even if the fragment goes away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesUtils.getInstance().setContactsUpdateDone(true);
                }
            }, 60 * 1000);
        }
    }

    public void reloadContacts() {
        ContactsAdapter contactAdapter = (ContactsAdapter) this.contactAdapter;
        // Events can come after onAttach but before onCreateView, when no adapter exists yet. Such
        // reloads are skipped.
        if (contactAdapter != null) {
            contactAdapter.setContactBook(User.getRegisteredUser().getContactBook().getPersistentContacts());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.dismissProgressDialog();
    }

    /**
     * Reloads on each resume, so changes made while the fragment was hidden show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadContacts();
    }

    // Getters & Setters
    // ---------------------------------------------

    public ContactsAdapter getContactAdapter() {
        return (ContactsAdapter) contactAdapter;
    }

    // Contact Book Events
    // ------------------------------------------------------

    ContactBookEventsListener contactBookEventsListener = new ContactBookEventsListener() {
        @Override
        public void onContactBookUpdated(ContactBook contactBook) {
            // Listeners are dropped and added again for the current contacts, so contacts no
            // longer in the book stop being tracked.
            unregisterContactListeners();

            registerContactListeners(contactBook);

            reloadContacts();
        }

        @Override
        public void onUpdateFailed() {

        }

        @Override
        public void onContactAdded(StandardContact contact) {
            // Only the new contact is added. The mapping check keeps an existing listener from
            // being added again.
            registerContactListener(contact);

            reloadContacts();
        }

        @Override
        public void onContactRemoved(Contact contact) {
            reloadContacts();
        }
    };

    ContactEventsListener contactEventsListener = new ContactEventsListener() {
        @Override
        public void onNicknameChanged(Contact contact) {
            reloadContacts();
        }

        @Override
        public void onAvatarChanged(Contact contact) {
            reloadContacts();
        }

        @Override
        public void onDownloadAvatarFailed(Contact contact) {

        }

        @Override
        public void onChangeStatus(Contact contact) {
            reloadContacts();
        }

        @Override
        public void onChangePersonalStatus(Contact contact) {
            reloadContacts();
        }

        @Override
        public void onChangeLastAccess(Contact contact) {
            reloadContacts();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with removal in onDetach. Per-contact listeners are also registered here for
        // contacts already in the book.
        User.getRegisteredUser().getContactBook().addUpdateEventsListener(contactBookEventsListener);
        // Registered together with the book listener, so contacts already present also trigger
        // reloads.
        registerContactListeners(User.getRegisteredUser().getContactBook());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Per-contact listeners are removed before the book listener, matching the order in which
        // onAttach added them.
        unregisterContactListeners();

        User.getRegisteredUser().getContactBook().removeUpdateEventsListener(contactBookEventsListener);
    }

    private void registerContactListeners(ContactBook contactBook) {
        for (Contact contact : contactBook.getContacts()) {
            registerContactListener(contact);
        }
    }

    private void unregisterContactListeners() {
        for (Contact contact : contactListenersMapping.keySet()) {
            contact.removeEventsListener(contactListenersMapping.get(contact));
        }
        contactListenersMapping.clear();
    }

    private void registerContactListener(Contact contact) {
        // A contact already in the mapping is skipped, which prevents duplicate callbacks when the
        // book reports the same contact again.
        ContactEventsListener savedContactEventsListener = contactListenersMapping.get(contact);
        if (savedContactEventsListener == null) {
            contact.addEventsListener(contactEventsListener);
            contactListenersMapping.put(contact, contactEventsListener);
        }
    }
}
