/*
 * Hosts the archived threads list: onCreateView inflates the layout and builds a
 * ThreadsArchivedAdapter from the registered user's single chat threads. While the fragment is
 * resumed, a listener on the thread manager reloads the adapter when threads are created or
 * removed, a group invitation arrives or messages are received. onResume also reloads once, and
 * onPause unregisters the same listener instance.
 */
package it.wind.windtalk.UI.Activity.Archived;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.ThreadsManagerEventListener;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Archived.Adapter.ThreadsArchivedAdapter;
import it.wind.windtalk.UI.Activity.BaseFragment;

import java.util.List;

public class ArchivedFragment extends BaseFragment {

    public static final String TAG = ArchivedFragment.class.getSimpleName();

    private View view;

    private RecyclerView threadsArchivedRecyclerView;
    /**
     * Typed as the base adapter, so each reload casts it back to ThreadsArchivedAdapter to call
     * setThreads.
     */
    private RecyclerView.Adapter threadsArchivedAdapter;
    private LinearLayoutManager layoutManager;

    private ThreadsManagerEventListener listener;
    /**
     * Set in initializeElements during onCreateView, which runs before onResume and onPause use
     * it.
     */
    private ThreadsManager threadManager;

    /**
     * The argument bundle is empty; the fragment reads its data from the registered user instead.
     */
    public static ArchivedFragment newInstance() {
        ArchivedFragment fragment = new ArchivedFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ArchivedFragment() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view, adapter and manager references after the base cleanup; the listener
        // field is kept.
        this.view = null;
        this.threadsArchivedRecyclerView = null;
        this.threadsArchivedAdapter = null;
        this.layoutManager = null;
        this.threadManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!ErrorManager.check((inflater != null))) {
            return null;
        }

        view = inflater.inflate(R.layout.fragment_archived, container, false);

        initializeElements();

        return view;
    }


    private void initializeElements() {

        // Threads list
        this.threadsArchivedRecyclerView = (RecyclerView) view.findViewById(R.id.threadsArchivedRecyclerView);
        // The list's own size does not depend on its contents, so data changes do not resize the
        // RecyclerView.
        this.threadsArchivedRecyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.threadsArchivedRecyclerView.setLayoutManager(layoutManager);

        threadManager = User.getRegisteredUser().getThreadManager();
        threadsArchivedAdapter = new ThreadsArchivedAdapter(threadManager.getSingleChatThreads());
        threadsArchivedRecyclerView.setAdapter(threadsArchivedAdapter);
    }


    /**
     * Built once and cached, so onPause removes the exact instance that onResume added, and a
     * later resume adds the same one again. Only four events act; the rest are left empty.
     */
    private ThreadsManagerEventListener getUserThreadListener() {
        if (listener == null) {
            listener = new ThreadsManagerEventListener() {

                @Override
                public void onThreadsLoadStarted() {

                }

                @Override
                public void onThreadsLoaded() {

                }

                @Override
                public void onThreadLoaded(Thread thread) {

                }

                @Override
                public void onThreadCreated(Thread thread) {
                    reloadThreads(threadManager.getSingleChatThreads());
                }

                @Override
                public void onThreadRemoved(Thread thread) {
                    reloadThreads(threadManager.getSingleChatThreads());
                }

                @Override
                public void onGroupCreated(Group group) {

                }

                @Override
                public void onGroupInvitationReceived(Group group) {
                    reloadThreads(threadManager.getSingleChatThreads());
                }

                // Unlike the other events this calls setThreads directly, without the null check
                // in reloadThreads.
                @Override
                public void onMessagesReceived() {
                    ((ThreadsArchivedAdapter) threadsArchivedAdapter).setThreads(threadManager.getSingleChatThreads());
                }

                @Override
                public void onDeleteAccount() {

                }

                @Override
                public void onDeleteAccountError() {

                }

                @Override
                public void onThreadsUpdated() {

                }
            };
        }
        return listener;
    }

    /**
     * A null list is reported and ignored; otherwise the adapter filters it to archived threads
     * and refreshes.
     */
    public void reloadThreads(List<Thread> threads) {
        if (ErrorManager.check((threads != null))) {
            ((ThreadsArchivedAdapter) threadsArchivedAdapter).setThreads(threads);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        threadManager.addEventsListener(getUserThreadListener());
        // Reloading here picks up changes made while the listener was removed during the pause.
        reloadThreads(threadManager.getSingleChatThreads());
    }

    @Override
    public void onPause() {
        super.onPause();
        threadManager.removeEventsListener(listener);
    }
}
