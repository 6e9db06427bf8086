/*
 * Shows the registered user's single-chat threads in a vertical RecyclerView with sticky headers,
 * and keeps that list current by handing a freshly fetched thread list to the adapter whenever
 * something relevant changes. onCreateView builds the views and takes the thread manager from the
 * registered user. onResume then subscribes to thread-manager events, contact book updates,
 * per-contact changes and the global "ON_REFRESH_VIEW" event, and onPause removes those
 * subscriptions. The callbacks that react to a change end in reloadThreads, which reads
 * getSingleChatThreads and passes the result to the adapter. The counter i is shared by the log
 * lines only.
 */
package it.wind.windtalk.UI.Activity.Main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.ContactBook.ContactBookEventsListener;
import it.wind.windtalk.DataModel.ContactBook.ContactEventsListener;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.ThreadsManagerEventListener;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.Adapter.ThreadsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadsFragment extends BaseFragment {

    /**
     * Passed to logMethod inside the thread-manager callbacks.
     */
    public static final String TAG = ThreadsFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private final static String ARG_POSITION = "position";
    private View view;
    private ThreadsManager threadManager;
    private ThreadsAdapter threadsAdapter;
    private ThreadsManagerEventListener threadsManagerEventListener;
    /**
     * Records which contacts currently carry contactEventsListener, so a contact is subscribed at
     * most once and unregisterContactListeners can detach exactly the contacts that were
     * subscribed.
     */
    private HashMap<Contact, ContactEventsListener> contactListenersMapping = new HashMap<>();
    /**
     * Only incremented and printed in log lines, counting passes through the reload paths since
     * the fragment was created.
     */
    private int i = 0;

    /**
     * Stores the position through setArguments rather than a field, so the value stays in the
     * fragment's arguments bundle when the framework re-creates the fragment.
     */
    public static ThreadsFragment newInstance(int position) {
        ThreadsFragment fragment = new ThreadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null inflater makes the fragment return no view, and none of the setup below runs.
        if (!ErrorManager.check(inflater != null)) {

            return null;
        }


        Logger.i("Application", "ThreadsFragment-onCreateView"+Utils.getTimestamp());


        // Screen tracking is handed to QueueCenter.auxQueue instead of being sent inline;
        // getActivity is evaluated only when onExecute runs.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.LISTA_CONVERSAZIONI.getScreenName(), getActivity());
                Logger.i("Application", "ThreadsFragment-onCreateView sendScreen"+Utils.getTimestamp());
            }
        });

        // Inflation must come before initializeElements, which looks the RecyclerView up inside
        // view; attachToRoot is false because the framework attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_threads, container, false);
        Logger.i("Application", "ThreadsFragment-onCreateView inflater.inflate"+Utils.getTimestamp());
        initializeElements();
        Logger.i("Application", "ThreadsFragment-onCreateView initializeElements"+Utils.getTimestamp());
        ShopsWind.getShopsWind();
        Logger.i("Application","ThreadsFragment-onCreateView ShopsWind.getShopsWind()"+ Utils.getTimestamp());
        return view;
    }

    /**
     * Built once and cached, so the instance added in onResume is the same one onPause removes
     * through the field.
     */
    private ThreadsManagerEventListener getThreadsManagerEventListener() {
        if (threadsManagerEventListener == null) {
            threadsManagerEventListener = new ThreadsManagerEventListener() {
                @Override
                public void onThreadsLoadStarted() {
                }

                @Override
                public void onThreadsLoaded() {
                    it.wind.windtalk.Utilities.Utils.logMethod(TAG);
                }

                @Override
                public void onThreadLoaded(Thread createdThread) {

                }

                @Override
                public void onThreadCreated(Thread createdThread) {
                    Logger.i("onThreadCreated - reloadThreads", "threads size" + createdThread.getIdentifier() + "quanto ci passi? " + i);
                    i++;
                    it.wind.windtalk.Utilities.Utils.logMethod(TAG);
                    // threadManager is assigned only in initializeElements, so this guard skips
                    // reloads that arrive before the views exist.
                    if (threadManager != null) {
                        reloadThreads();
                    }
                }

                @Override
                public void onThreadRemoved(Thread removedThread) {
                    Logger.i("onThreadRemoved - reloadThreads", "threads size" + removedThread.getIdentifier() + "quanto ci passi? " + i);
                    i++;
                    if (threadManager != null) {
                        reloadThreads();
                    }
                }

                @Override
                public void onGroupCreated(Group createdGroup) {

                }

                @Override
                public void onGroupInvitationReceived(Group receivedGroup) {
                    Logger.i("onGroupInvitationReceived - reloadThreads", "threads size" + receivedGroup.getIdentifier() + "quanto ci passi? " + i);
                    i++;
                    if (threadManager != null) {
                        reloadThreads();
                    }
                }

                @Override
                public void onMessagesReceived() {
                    Logger.i("onMessagesReceived - reloadThreads", "onMessagesReceived quanto ci passi? " + i);
                    i++;
                    if (threadManager != null) {
                        reloadThreads();
                    }
                }

                @Override
                public void onDeleteAccount() {

                }

                @Override
                public void onDeleteAccountError() {

                }

                @Override
                public void onThreadsUpdated() {
                    Logger.i("onThreadsUpdated - reloadThreads", "onThreadsUpdatedquanto ci passi? " + i);
                    i++;
                    if (threadManager != null) {
                        reloadThreads();
                    }
                }

            };
        }
        return threadsManagerEventListener;
    }

    /**
     * Requires view to be inflated; the adapter is created before the sticky header decoration
     * because the decoration reads its headers from that adapter.
     */
    private void initializeElements() {

        RecyclerView threadsRecyclerView = (RecyclerView) view.findViewById(R.id.threadsRecyclerView);
        threadsRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        threadsRecyclerView.setLayoutManager(layoutManager);

        // Keeps up to 20 off-screen item views attached before they are recycled, and caches their
        // drawing at high quality.
        threadsRecyclerView.setItemViewCacheSize(20);
        threadsRecyclerView.setDrawingCacheEnabled(true);
        threadsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Cached here and used by every later reload and listener registration in this fragment.
        threadManager = User.getRegisteredUser().getThreadManager();
        threadsAdapter = new ThreadsAdapter(getActivity());
        threadsRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(threadsAdapter));
        threadsRecyclerView.setAdapter(threadsAdapter);
    }

    /**
     * Replaces the adapter's whole list with a new fetch from the manager on each call; nothing is
     * merged or diffed in this class, so a single contact change also refreshes the entire list.
     */
    public void reloadThreads() {
        if (ErrorManager.check(threadManager != null) && ErrorManager.check(threadsAdapter != null)
                && threadsAdapter != null) {

            threadsAdapter.setThreads(threadManager.getSingleChatThreads());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are added in the same order onPause removes them, and the reload below
        // catches changes that happened while the fragment was paused.
        User.getRegisteredUser().getContactBook().addUpdateEventsListener(contactBookEventsListener);
        registerContactListeners(User.getRegisteredUser().getContactBook());
        GlobalEventsDispatcher.getInstance().registerListener("ON_REFRESH_VIEW", eventsDispatcherListener);
        if (threadManager != null) {

            // Added only once threadManager exists, so a resume before onCreateView has run
            // registers no thread-manager listener and does no reload.
            threadManager.addEventsListener(getThreadsManagerEventListener());
            // Fetched here only to log its size; reloadThreads fetches the list again.
            List<Thread> singleChatThreads = threadManager.getSingleChatThreads();
            Logger.i("onResume - reloadThreads", "singleChatThreads " + singleChatThreads.size() + "quanto ci passi? " + i);
            i++;
            reloadThreads();
        }
    }

    @Override
    public void onPause() {
        if (threadManager != null) {
            // Removes the cached listener instance from getThreadsManagerEventListener; the guard
            // mirrors the one in onResume.
            threadManager.removeEventsListener(threadsManagerEventListener);
        }
        // Per-contact listeners are dropped on every pause. They are registered again in onResume.
        unregisterContactListeners();
        User.getRegisteredUser().getContactBook().removeUpdateEventsListener(contactBookEventsListener);
        GlobalEventsDispatcher.getInstance().unregisterListener("ON_REFRESH_VIEW", eventsDispatcherListener);
        Logger.i("onPause - reloadThreads", "onPause ");
        super.onPause();
    }

    public ThreadsAdapter getThreadsAdapter() {
        return threadsAdapter;
    }

    /**
     * A whole-book update drops every per-contact subscription and rebuilds them from the new
     * contact list, since contacts may have appeared or disappeared. An added contact is
     * subscribed individually. A removed contact is not unsubscribed here, so its entry stays in
     * contactListenersMapping until the next unregisterContactListeners.
     */
    ContactBookEventsListener contactBookEventsListener = new ContactBookEventsListener() {
        @Override
        public void onContactBookUpdated(ContactBook contactBook) {
            unregisterContactListeners();
            registerContactListeners(contactBook);
            reloadThreads();
        }

        @Override
        public void onContactAdded(StandardContact addedContact) {
            registerContactListener(addedContact);
            reloadThreads();
        }

        @Override
        public void onContactRemoved(Contact removedContact) {
            reloadThreads();
        }

        @Override
        public void onUpdateFailed() {

        }

    };

    /**
     * Each contact goes through registerContactListener, so contacts that are already mapped are
     * skipped rather than subscribed twice.
     */
    private void registerContactListeners(ContactBook contactBook) {

        for (Contact contact : contactBook.getContacts()) {

            registerContactListener(contact);
        }
    }

    private void unregisterContactListeners() {
        // Walks a copy of the mapping, so changes made to contactListenersMapping while listeners
        // are being removed do not alter the map being iterated; the original is emptied
        // afterwards.
        ConcurrentHashMap<Contact, ContactEventsListener> contactContactEventsListenerHashMap = new
                ConcurrentHashMap<>(contactListenersMapping);
        for (Contact contact : contactContactEventsListenerHashMap.keySet()) {
            contact.removeEventsListener(contactContactEventsListenerHashMap.get(contact));
        }
        contactListenersMapping.clear();
    }

    /**
     * Every contact shares the single contactEventsListener. For example, a contact subscribed by
     * onContactAdded and met again in a later registerContactListeners pass is found in the map
     * and not subscribed a second time.
     */
    private void registerContactListener(Contact contact) {
        ContactEventsListener savedContactEventsListener = contactListenersMapping.get(contact);
        if (savedContactEventsListener == null) {
            contact.addEventsListener(contactEventsListener);
            contactListenersMapping.put(contact, contactEventsListener);
        }
    }


    /**
     * One listener serves all contacts, and the contact argument is ignored: a nickname, avatar,
     * status, personal status or last-access change on any contact reloads the whole list, while a
     * failed avatar download changes nothing.
     */
    ContactEventsListener contactEventsListener = new ContactEventsListener() {

        @Override
        public void onNicknameChanged(Contact contact) {
            reloadThreads();
        }

        @Override
        public void onAvatarChanged(Contact contact) {
            reloadThreads();
        }

        @Override
        public void onDownloadAvatarFailed(Contact contact) {

        }

        @Override
        public void onChangeStatus(Contact contact) {
            reloadThreads();
        }

        @Override
        public void onChangePersonalStatus(Contact contact) {
            reloadThreads();
        }

        @Override
        public void onChangeLastAccess(Contact contact) {
            reloadThreads();
        }

    };

    /**
     * Registered under "ON_REFRESH_VIEW" in onResume; the event name and extraData are not
     * inspected, so any delivery to this listener triggers a reload.
     */
    EventsDispatcherListener eventsDispatcherListener = new EventsDispatcherListener() {
        @Override
        public void onEvent(String event, Object extraData) {
            // The list fetched here is used only for the log line; reloadThreads fetches it again.
            List<Thread> singleChatThreads = threadManager.getSingleChatThreads();
            Logger.i("eventsDispatcherListener - reloadThreads", "eventsDispatcherListener " + singleChatThreads.size() + "quanto ci passi? " + i);
            i++;
            reloadThreads();
        }
    };
}
