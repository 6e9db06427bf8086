/*
 * Lets the user send back their current position while it lists nearby places. After onCreate
 * builds the map and the location service, onResume registers this fragment as the location
 * listener. The first fix then unregisters it, centres the map, stores the coordinates in shared
 * preferences, starts a nearby-places query on those stored values and shows the accuracy. Query
 * results fill the RecyclerView adapter and add one map marker per place, and each marker's icon
 * arrives later through a PoiTarget. Pressing the send button returns the stored coordinates as
 * extras "lat" and "lng" and closes the host activity.
 */
package it.wind.windtalk.UI.Activity.SharePosition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.map.Map;
import it.wind.windtalk.Foundations.map.MapSetupException;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.PoiResultsResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.SharePosition.Adapter.SharePositionAdapter;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

public class SharePositionFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnMyLocationChangeListener{
    public static final String TAG = SharePositionFragment.class.getSimpleName();

    /**
     * Declared with the generic type, but assigned only a SharePositionAdapter in
     * initializeElements; findPoi casts it back to pass in the results.
     */
    private RecyclerView.Adapter sharePositionAdapter;

    private Map map;
    private LocationManager manager;
    /**
     * Strong references to icon loads in progress, because Picasso holds targets only weakly. Each
     * entry removes itself when its load ends.
     */
    private List<PoiTarget> poiTargets = new ArrayList<>();

    private View view;
    private TextView accuracyTextView;

    private ProgressBar progressBar;


    /**
     * Same file and keys as SendPositionFragment, so a fix saved on either screen is visible to
     * the other.
     */
    private static final String COMMON_PREFS = "common_prefs";
    private static final String LAST_LAT = "last_lat";
    private static final String LAST_LONG = "last_long";


    private SharedPreferences settings;

    public static SharePositionFragment newInstance() {
        SharePositionFragment fragment = new SharePositionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getActivity().getSharedPreferences(COMMON_PREFS, 0);
        // The map wrapper must exist before onActivityCreated and onResume pass calls to it.
        map = new Map(this, R.id.map);
        manager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failed check leaves the fragment without a view.
        if(!ErrorManager.check( inflater != null )){
            return null;
        }
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.CONDIVISIONE_POSIZIONE.getScreenName(), getActivity());
            }
        });


        // The fragment manager attaches the returned view, hence attachToRoot is false.
        view = inflater.inflate(R.layout.fragment_share_position, container, false);
        initializeElements();
        return view;
    }

    private void initializeElements(){
        RelativeLayout sendPositionButton = (RelativeLayout)view.findViewById(R.id.sendPositionButton);
        sendPositionButton.setOnClickListener(this);

        accuracyTextView = (TextView) view.findViewById(R.id.sendPositionPrec_textView);

        RecyclerView poiRecyclerView = (RecyclerView) view.findViewById(R.id.poiRecyclerView);
        // With a fixed size, RecyclerView does not re-measure itself when the adapter's contents
        // change.
        poiRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        poiRecyclerView.setLayoutManager(layoutManager);

        // The adapter has to be in place before any fix arrives, because the success callback in
        // findPoi casts and fills it.
        sharePositionAdapter = new SharePositionAdapter();
        poiRecyclerView.setAdapter(sharePositionAdapter);

        // The progress bar is hidden by either query callback, or by onMyLocationChange when the
        // query fails to start.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        map.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location counts as enabled if either the GPS or the network provider is on; otherwise
        // the no-GPS alert is shown and the map is resumed with false.
        boolean enabledLocation = false;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            enabledLocation = true;

        if (!enabledLocation)
            this.buildAlertMessageNoGps();
        try {
            map.onResume(enabledLocation);
            // Registered again on each resume because the first fix removes the listener. If map
            // setup throws, this line is skipped.
            map.setOnMyLocationChangeListener(this);
        } catch (MapSetupException e) {
            ErrorManager.exception(e);
        }

    }

    @Override
    public void onClick(View v) {
        if (!ErrorManager.check(v != null))return;
        if (v.getId() == R.id.sendPositionButton) {
            // Returns the last stored fix. Before any fix has been saved, both extras decode from
            // long 0 to 0.0.
            if ( getActivity() != null && !getActivity().isFinishing() ) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("lat", Double.longBitsToDouble(settings.getLong(LAST_LAT, 0)));
                returnIntent.putExtra("lng", Double.longBitsToDouble(settings.getLong(LAST_LONG, 0)));
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Queries places around the stored coordinates with the fixed value 100 and the server app
     * key, then fills both the list and the map from the results.
     */
    private void findPoi() throws Exception {


        ServerOperationsFactory.getHelperService()
                .createFindPoiOperation(Double.longBitsToDouble(settings.getLong(LAST_LAT, 0)),
                Double.longBitsToDouble(settings.getLong(LAST_LONG, 0)),
                100, getActivity().getResources().getString(R.string.app_key_server))
                .execute(new OperationResult() {
                    @Override
                    public void onSuccess(final Object obj) {
                        progressBar.setVisibility(View.GONE);
                        FindPoiResponseModel findPoiResponseModel = (FindPoiResponseModel) obj;
                        // When there is no response or no result list, the list and the markers
                        // stay as they were.
                        if (findPoiResponseModel == null || findPoiResponseModel.getResults() == null)
                            return;

                        ((SharePositionAdapter) sharePositionAdapter).setPoi(findPoiResponseModel.getResults());
                        for (PoiResultsResponseModel result : findPoiResponseModel.getResults()){
                            double lat = result.getGeometry().getLocation().getLat();
                            double lng = result.getGeometry().getLocation().getLng();
                            String title = result.getName();
                            String desc = result.getVicinity();

                            com.google.android.gms.maps.model.Marker marker = map.addMarker(lat, lng, title, desc);
                            PoiTarget target = new PoiTarget(marker);

                            // Only targets with an icon URL are kept referenced. A target without
                            // one is still handed to Picasso but is not held in poiTargets.
                            if (result.getIcon() != null)
                                poiTargets.add(target);
                            // The load may finish synchronously from cache, which is why the
                            // target is added to the list before this call.
                            Picasso.with(getActivity()).load(result.getIcon()).into(target);
                        }


                    }

                    @Override
                    public void onFail(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        // A null message falls back to the generic place-search error text.
                        String errorText = (String) obj;
                        if (errorText != null) {
                            Utils.showToast(errorText);
                        } else {
                            Utils.showToast(R.string.search_poi_error);
                        }
                    }
                });

    }

    @Override
    public void onMyLocationChange(Location location) {
        // Handles only the first fix after each resume; clearing the listener keeps later fixes
        // from triggering another query or overwriting the saved coordinates.
        map.setCenter(location);
        map.setOnMyLocationChangeListener(null);
        // The fix must be saved and committed before findPoi runs, because findPoi reads the
        // coordinates back from preferences and not from location.
        saveLocation(location);
        try {
            findPoi();
        } catch (Exception e) {
            // If the query cannot start, neither callback runs, so the spinner is hidden here.
            progressBar.setVisibility(View.GONE);
            ErrorManager.exception(e);
        }

        // Accuracy in metres is rounded to a whole number, for example 4.4 to "4", and shown only
        // while the app's current activity is alive.
        if (location != null && Application.getInstance().getCurrentActivity() != null && ! Application.getInstance().getCurrentActivity().isFinishing() ) {
            float acc = location.getAccuracy();
            accuracyTextView.setText(getResources().getString(R.string.send_your_position_accuracy, Integer.toString(Math.round(acc))));
        }

    }

    private void saveLocation(Location location) {
        SharedPreferences.Editor editor = settings.edit();

        // Each double is stored as its exact 64-bit pattern in a long, because SharedPreferences
        // has no double type; longBitsToDouble reverses this without loss.
        editor.putLong(LAST_LAT, Double.doubleToLongBits(location.getLatitude()));
        editor.putLong(LAST_LONG, Double.doubleToLongBits(location.getLongitude()));

        // Synchronous write, so findPoi reads the new values.
        editor.commit();


    }

    /**
     * Picasso target for one marker. It sets the downloaded bitmap as the marker icon and drops
     * itself from poiTargets once loading ends.
     */
    class PoiTarget implements Target {
        private com.google.android.gms.maps.model.Marker marker;

        public PoiTarget(com.google.android.gms.maps.model.Marker marker){
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                poiTargets.remove(this);
            } catch (Exception e) {
                ErrorManager.exception( e );
            }


        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            try {
                // On a failed download, the marker keeps its existing icon and only the reference
                // is released.
                poiTargets.remove(this);
            } catch (Exception e) {
                ErrorManager.exception( e );
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }



}
