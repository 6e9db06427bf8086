/*
 * Shows one on/off switch for background location, taking its state from a stored preference.
 * Turning it on first requires the fine-location permission and an enabled GPS or network
 * provider. Otherwise a dialog is shown and nothing changes. On success the new value is saved and
 * LocationService is started or stopped. Screen tracking is queued on the auxiliary queue each
 * time the view is created.
 */
package it.wind.windtalk.UI.Activity.Location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.wind.windtalk.Application.Services.LocationService;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.Utilities.Application;

public class LocationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LocationFragment.class.getSimpleName();

    private View view;

    public static LocationFragment newInstance() {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_location, container, false);

        // Tracking runs on the auxiliary queue so inflation is not blocked by it.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.LOCATION.getScreenName(), getActivity());
            }
        });

        initializeElements();

        return view;
    }

    // Helpers
    // -----------------------------------------

    private void initializeElements() {
        ImageView locationSwitch = (ImageView) view.findViewById(R.id.locationSwitch);
        // The activated state is the visual on/off of the switch, loaded from the saved
        // preference.
        locationSwitch.setActivated(SharedPreferencesUtils.getInstance().isLocationServiceEnabled());
        locationSwitch.setOnClickListener(this);
    }

    // Clicks
    // -----------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locationSwitch:

                boolean isLocationServiceEnabled = SharedPreferencesUtils.getInstance().isLocationServiceEnabled();

                // Checks apply only when turning the feature on. Turning it off always goes
                // through.
                if (!isLocationServiceEnabled) {
                    // Check permission
                    if (!Utils.checkSelfPermission_ACCESS_FINE_LOCATION(true)) {
                        return;
                    }

                    // GPS Enabled?
                    LocationManager manager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
                    // Either provider is enough, e.g. GPS off but network location on still
                    // passes.
                    boolean gpsAndNetworkAvailable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    if (!gpsAndNetworkAvailable) {
                        buildAlertMessageNoGps();
                        return;
                    }
                }

                // Here view is the clicked switch, not the field, because the parameter shadows
                // the field. Its look flips to the new state.
                view.setActivated(!isLocationServiceEnabled);
                Logger.d("Location Service Enabled: " + !isLocationServiceEnabled);
                SharedPreferencesUtils.getInstance().setLocationServiceEnabled(!isLocationServiceEnabled);

                // The service is started or stopped after the preference is written, so the stored
                // flag already holds the new state when the service starts.
                if (!isLocationServiceEnabled) {
                    LocationService.startService(Application.getInstance());
                } else {
                    LocationService.stopService(Application.getInstance());
                }
                break;

            default:
                break;
        }
    }
}
