/*
 * Shows the settings screen as a RecyclerView list. Its labels come from the settings_items string
 * array and its icons from the settings_icons typed array. Both arrays are handed to
 * SettingsAdapter together with this fragment. The search and new-conversation menu items are
 * hidden here, and screen tracking is queued on the auxiliary queue each time the view is created.
 */
package it.wind.windtalk.UI.Activity.Main;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.Adapter.SettingsAdapter;

public class SettingsFragment extends BaseFragment {

    /**
     * newInstance stores the tab position under this key.
     */
    private static final String ARG_POSITION = "position";
    public static final String TAG = SettingsFragment.class.getSimpleName();
    private View view;

    public static SettingsFragment newInstance(int position) {
        SettingsFragment fragment = new SettingsFragment();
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

        // Both actions are hidden on this tab. The activity's menu may not contain them, hence the
        // null checks.
        if (menu != null) {
            MenuItem menuItemSearch = menu.findItem(R.id.action_search);
            MenuItem menuItemNewConversation = menu.findItem(R.id.action_new_conversation);

            if (menuItemSearch != null)
                menuItemSearch.setVisible(false);

            if (menuItemNewConversation != null)
                menuItemNewConversation.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!ErrorManager.check(inflater != null))
            return null;

        // Tracking runs on the auxiliary queue, outside the view-creation path.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.IMPOSTAZIONI.getScreenName(), getActivity());
            }
        });

        view = inflater.inflate(R.layout.fragment_settings, container, false);

        initializeElements();

        return view;
    }

    // Helpers
    // -----------------------------------------

    private void initializeElements() {
        // Labels and icons are read from resources on each view creation and passed together to
        // the adapter.
        String[] itemsList = getResources().getStringArray(R.array.settings_items);
        TypedArray iconsList = getResources().obtainTypedArray(R.array.settings_icons);

        RecyclerView settingsRecyclerView = (RecyclerView) view.findViewById(R.id.settingsRecyclerView);
        settingsRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        settingsRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets the fragment itself as well as the two arrays.
        RecyclerView.Adapter<SettingsAdapter.ViewHolder> settingAdapter = new SettingsAdapter(this, itemsList, iconsList);
        settingsRecyclerView.setAdapter(settingAdapter);
    }
}
