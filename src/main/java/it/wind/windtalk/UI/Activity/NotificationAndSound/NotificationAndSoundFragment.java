/*
 * A settings screen that inflates its layout, reports the screen view through a queued operation,
 * and builds the list with NotificationAndSoundAdapter and a sticky-header decoration. The
 * fragment is the adapter's click listener. Clicking row 2 or row 5 opens the system
 * notification-sound picker, preselected with the tone already saved for that row. The request
 * code equals the row position, so onActivityResult can tell which tone preference gets the picked
 * sound. The toggle rows save their own settings inside the adapter and need nothing from here.
 */
package it.wind.windtalk.UI.Activity.NotificationAndSound;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter.NotificationAndSoundAdapter;
import it.wind.windtalk.UI.View.events.OnItemClickListener;

public class NotificationAndSoundFragment extends BaseFragment implements OnItemClickListener {
    public static final String TAG = NotificationAndSoundFragment.class.getSimpleName();
    /**
     * This is set in onCreateView, and initializeElements looks up the RecyclerView in it, so it
     * must be inflated first.
     */
    private View view;

    public static NotificationAndSoundFragment newInstance() {

        NotificationAndSoundFragment fragment = new NotificationAndSoundFragment();
        Bundle args = new Bundle();
        // The arguments bundle is attached empty, because the screen takes no parameters.
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationAndSoundFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_notification_sound, container, false);

        // Screen tracking is handed to QueueCenter.auxQueue rather than called directly during
        // view creation.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.NOTIFICHE_SUONI.getScreenName(), getActivity());
            }
        });


        // This must run after view is inflated, since it finds the RecyclerView inside it.
        initializeElements();

        return view;
    }


    private void initializeElements() {

        String[] itemsList = getResources().getStringArray(R.array.notification_items);
        // The array goes to the adapter, which reads icon resource ids from it by row position.
        TypedArray iconsList = getResources().obtainTypedArray(R.array.notification_icons);
        RecyclerView notificationAndSoundRecyclerView = (RecyclerView) view.findViewById(R.id.notificationAndSoundRecyclerView);
        // This tells RecyclerView that changes to the content do not change the list's own size.
        notificationAndSoundRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        notificationAndSoundRecyclerView.setLayoutManager(layoutManager);
        NotificationAndSoundAdapter notificationAndSoundAdapter = new NotificationAndSoundAdapter(itemsList, iconsList, this);
        notificationAndSoundRecyclerView.setAdapter(notificationAndSoundAdapter);
        // The decoration draws sticky headers by calling the adapter's getHeaderId and header view
        // methods.
        notificationAndSoundRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(notificationAndSoundAdapter));
    }


    /**
     * Builds a picker limited to notification sounds, with the system default notification URI
     * offered as the default entry. Each click builds a new intent, so the per-row existing-URI
     * extra never carries over between rows.
     */
    private Intent getRingtoneIntent() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Tono notifiche" );
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 5 are the row positions passed to startActivityForResult, so a pick
        // started from row 5 comes back here with 5 and calls setGroupTone. A cancelled or empty
        // result leaves the saved tone unchanged.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker can return a null URI when silent is chosen, and the value is stored as
            // returned.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferencesUtils.getInstance().setConversationTone(uri);
        }else if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferencesUtils.getInstance().setGroupTone(uri);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        Logger.hardLong("position->" + position);
        Intent intent = getRingtoneIntent();
        // Only the two tone rows act, and clicks on toggle rows fall through without effect.
        if (position == 2) {
            // The saved tone is passed as the existing URI so the picker opens with it selected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, SharedPreferencesUtils.getInstance().getConversationTone());
            startActivityForResult(intent, 2);
        }
        else if (position == 5) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, SharedPreferencesUtils.getInstance().getGroupTone());
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Long clicks are accepted to satisfy OnItemClickListener and are otherwise ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
