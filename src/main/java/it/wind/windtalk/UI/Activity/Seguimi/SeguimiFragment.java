/*
 * Lets the user share a live position for a chosen time: location updates are drawn on the map and
 * stored in private preferences, while a seek bar picks one of the ProgressDurationFactory
 * durations and the button label shows the resulting end time. The send button stays grey and
 * ignores clicks until the first location fix arrives, then turns blue and starts listening. A
 * click hands the last stored coordinates, a flag and the duration in milliseconds to the hosting
 * activity as an OK result and finishes it. Updates start on resume and are dropped on stop.
 */
package it.wind.windtalk.UI.Activity.Seguimi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.map.Map;
import it.wind.windtalk.Foundations.map.MapSetupException;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;
import rx.functions.Action1;

public class SeguimiFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Preference file and keys under which the last fix is kept, so onClick reads the stored
     * position rather than a live one.
     */
    private static final String COMMON_PREFS = "common_prefs";
    private static final String LAST_LAT = "last_lat";
    private static final String LAST_LONG = "last_long";
    public static final String TAG = SeguimiFragment.class.getSimpleName();
    private View view;
    private Map map;
    private LinearLayoutManager layoutManager;
    private RelativeLayout sendPositionButton;
    private LocationManager manager;
    private Subscription subscription;
    private TextView seguimiTextViewButton;
    private SeekBar durationSeekBar;
    private SharedPreferences settings;

    private AddContactDialog addContactDialog = null;

    public static SeguimiFragment newInstance() {
        SeguimiFragment fragment = new SeguimiFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any location update, since saveLocation and onClick both use it.
        settings = getActivity().getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
        map = new Map(this, R.id.map);
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the check fails no view is built, so initializeElements never runs and the view
        // fields stay unset.
        if (!ErrorManager.check(inflater != null)) {
            return null;
        }

        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.SEGUIMI_MAPPA.getScreenName(), getActivity());
            }
        });

        view = inflater.inflate(R.layout.fragment_seguimi, container, false);

        // Runs after view is assigned, because every lookup inside it searches this inflated
        // layout.
        initializeElements();

        return view;
    }

    private void initializeElements() {

        sendPositionButton = (RelativeLayout) view.findViewById(R.id.sendSeguimiButton);
        // No listener until onMyLocationChange sets one, so a press before the first fix does
        // nothing.
        sendPositionButton.setOnClickListener(null);
        sendPositionButton.setBackgroundColor(getResources().getColor(R.color.grey_light_credit_transfer));
        seguimiTextViewButton = (TextView) view.findViewById(R.id.sendSeguimiText_textView);


        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        durationSeekBar = (SeekBar) view.findViewById(R.id.seekBar_duration);
        durationSeekBar.setOnSeekBarChangeListener(this);

        // Must follow the seek bar lookup, since getExpiredDate reads its current progress.
        String expiredDate = getExpiredDate();
        seguimiTextViewButton.setText(String.format("%s %s", getString(R.string.inizio_seguimi_text_button), expiredDate));
    }

    @NonNull
    private String getExpiredDate() {
        Calendar instance = Calendar.getInstance();
        // The chosen duration is added to the current time; with progress 1 at 14:50, 900,000 ms
        // is added and the label reads 15:05.
        instance.setTimeInMillis(instance.getTimeInMillis() + ProgressDurationFactory.getDurationValue(durationSeekBar.getProgress()));
        // Only hours and minutes in 24-hour form are shown, so three hours from 22:30 shows as
        // 01:30 with no date.
        SimpleDateFormat sdf =new SimpleDateFormat("HH:mm");
        return sdf.format(instance.getTime());
    }

    private Date getTimeByProgress(int progress) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        map.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either provider counts; with neither, the alert is shown but the map setup below still
        // runs.
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!enabled) {
            buildAlertMessageNoGps();
        }
        try {
            map.onResume(enabled);
            map.setMyLocationEnabled(false);
            // Inside the try, so a MapSetupException from map.onResume skips starting updates.
            startLocation();
        } catch (MapSetupException e) {
            ErrorManager.exception(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Subscription stays null if onResume never reached startLocation.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ErrorManager.check(v != null)) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.sendSeguimiButton:
                if(getActivity()!=null && !getActivity().isFinishing()) {
                    Intent returnIntent = new Intent();
                    // Coordinates were saved as raw double bits; a missing key reads as 0, which
                    // decodes to 0.0.
                    returnIntent.putExtra("lat", Double.longBitsToDouble(settings.getLong(LAST_LAT, 0)));
                    returnIntent.putExtra("lng", Double.longBitsToDouble(settings.getLong(LAST_LONG, 0)));
                    returnIntent.putExtra("isSeguimi", true);
                    returnIntent.putExtra("duration", ProgressDurationFactory.getDurationValue(durationSeekBar.getProgress()));
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Each fix clears the map, recenters at the current zoom, draws one marker turned by the
     * bearing, stores the position and enables the button. Any exception is reported and skips the
     * remaining steps, so a failure before saveLocation leaves the button as it was.
     */
    public void onMyLocationChange(Location location) {
        try {
            map.clearMap();
            map.setCenter(new LatLng(location.getLatitude(), location.getLongitude()), map.getCurrentZoom());
            map.addMarker(location.getLatitude(), location.getLongitude(), R.drawable.ic_seguimi_me, location.getBearing());
            saveLocation(location);
            sendPositionButton.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.blue_findme));
            sendPositionButton.setOnClickListener(this);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    private void startLocation() {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(100);

        // Dropping any earlier subscription keeps repeated onResume calls from stacking listeners.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getActivity());
        subscription = locationProvider.getUpdatedLocation(request)
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                        onMyLocationChange(location);
                    }
                });
    }

    private void saveLocation(Location location) {
        // Coordinates are stored as raw double bits, since preferences have no double type
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LAST_LAT, Double.doubleToLongBits(location.getLatitude()));
        editor.putLong(LAST_LONG, Double.doubleToLongBits(location.getLongitude()));
        // commit writes synchronously and its success result is not checked.
        editor.commit();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        String expiredDate = getExpiredDate();
        seguimiTextViewButton.setText(String.format("%s %s", getString(R.string.inizio_seguimi_text_button), expiredDate));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
