/*
 * Shows the privacy screen: a fixed list of privacy entries built from string and icon resource
 * arrays, plus a delete-account row. Tapping that row opens a confirmation dialog, and confirming
 * shows a progress dialog and asks the registered user to delete the account. The result arrives
 * later through threadsManagerEventListener, which initializeElements registers on the registered
 * user and onDestroyView removes. A success tears down local state and restarts at MainActivity; a
 * failure only hides the progress dialog and shows a toast.
 */
package it.wind.windtalk.UI.Activity.Privacy;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.ThreadsManagerEventListener;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.Privacy.Adapter.PrivacyAdapter;
import it.wind.windtalk.UI.Activity.Privacy.Adapter.ViewHolder.ViewHolderPrivacy;
import it.wind.windtalk.UI.Dialog.DeleteAccountDialog;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Gcm.GcmManager;

public class PrivacyFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = PrivacyFragment.class.getSimpleName();

    private View view;

    /**
     * Kept in a field so a dialog that is still showing can be dismissed before a new one is made,
     * and so the dialog's own buttons can dismiss it.
     */
    private DeleteAccountDialog deleteAccountDialog;


    public PrivacyFragment() { }

    public static PrivacyFragment newInstance()
    {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_privacy, container, false);

        // Screen tracking is queued on the auxiliary queue, so sending it does not hold up
        // building the view.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation()
        {
            @Override
            public void onExecute()
            {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.PRIVACY.getScreenName(), getActivity());
            }
        });

        initializeElements();

        return view;
    }

    private void initializeElements()
    {
        final LinearLayout deleteLinearLayout = (LinearLayout) view.findViewById(R.id.deleteLinearLayout);
        deleteLinearLayout.setOnClickListener(this);

        // The labels and icons are read as two separate arrays that are matched by index, so both
        // resources need the same length and order.
        String[] itemsList = getResources().getStringArray(R.array.privacy_items);
        TypedArray iconsList = getResources().obtainTypedArray(R.array.privacy_icons);

        RecyclerView privacyRecyclerView = (RecyclerView) view.findViewById(R.id.privacyRecyclerView);
        // The list size never changes after this adapter is set, so fixed size lets RecyclerView
        // skip re-measuring itself when items are bound.
        privacyRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        privacyRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter<ViewHolderPrivacy> privacyAdapter = new PrivacyAdapter(this, itemsList, iconsList);
        privacyRecyclerView.setAdapter(privacyAdapter);

        // Registration has to happen once the view exists, because onDestroyView removes this
        // listener.
        User.getRegisteredUser().addEventsListener(threadsManagerEventListener);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.deleteLinearLayout)
        {
            // The dialog is attached to the application's current activity, not this fragment's,
            // so it must exist and not be finishing before anything is shown.
            if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing())
            {
                return;
            }

            if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
                deleteAccountDialog.dismiss();
            }

            // The two listeners are the confirm and cancel actions; DELETE_ACCOUNT picks the
            // dialog's content.
            deleteAccountDialog = new DeleteAccountDialog
                    (
                            true,
                            true,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Deletion is asynchronous: this progress dialog stays up
                                    // until onDeleteAccount or onDeleteAccountError dismisses it.
                                    Utils.showProgressDialog(R.string.loading, getActivity());
                                    // User deletion
                                    User user = User.getRegisteredUser();
                                    user.deleteAccount();

                                    deleteAccountDialog.dismiss();
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    deleteAccountDialog.dismiss();
                                }
                            },
                            Application.getInstance().getCurrentActivity(),
                            DeleteAccountDialog.DIALOG_TYPE.DELETE_ACCOUNT
                    );
            deleteAccountDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), DeleteAccountDialog.TAG);
        }
    }

    /**
     * Only the two delete-account callbacks act; the thread and group events are ignored on this
     * screen.
     */
    ThreadsManagerEventListener threadsManagerEventListener = new ThreadsManagerEventListener() {
        @Override
        public void onThreadsLoaded() {

        }

        @Override
        public void onThreadsUpdated() {

        }

        @Override
        public void onThreadLoaded(it.wind.windtalk.DataModel.Thread thread) {

        }

        @Override
        public void onThreadsLoadStarted() {

        }

        @Override
        public void onThreadCreated(it.wind.windtalk.DataModel.Thread fromThread) {

        }

        @Override
        public void onThreadRemoved(it.wind.windtalk.DataModel.Thread fromThread) {

        }

        @Override
        public void onGroupCreated(Group group) {

        }

        @Override
        public void onGroupInvitationReceived(Group group) {

        }

        @Override
        public void onMessagesReceived() {

        }

        @Override
        public void onDeleteAccount() {
            // Order matters here: server-side data and the GCM token are cleared, then the
            // progress dialog is hidden, then the task is restarted at MainActivity.
            Services.getInstance().deleteAccount();
            Application application = Application.getInstance();
            GcmManager gcm = application.getGcmManager();
            gcm.deleteToken(application);

            Utils.dismissProgressDialog();

            Utils.goToClear(getActivity(), MainActivity.class);
            // The process is killed right after the restart, so no in-memory state of the deleted
            // account survives into the next launch.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        @Override
        public void onDeleteAccountError() {
            // On failure the user stays on this screen and can try again.
            Utils.dismissProgressDialog();
            Utils.showToast(R.string.delete_account_error);
        }
    };

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Matches the registration in initializeElements, so a destroyed view does not keep
        // receiving delete-account results.
        User.getRegisteredUser().removeEventsListener(threadsManagerEventListener);
    }
}
