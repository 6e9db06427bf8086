/*
 * Shows a map, records the first position fix after each resume and lets the user move on to one
 * of two follow-up screens. onCreate builds the map wrapper and the location service,
 * onActivityCreated and onResume pass lifecycle steps to the map, and onResume registers this
 * fragment as the location listener. The first fix unregisters it, centres the map, saves the
 * coordinates to shared preferences and shows the accuracy. The nearby-places query reads those
 * saved coordinates back. Whatever either follow-up screen returns becomes the host activity's
 * result, and the host is closed.
 */
package it.wind.windtalk.UI.Activity.SendPosition;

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
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.map.Map;
import it.wind.windtalk.Foundations.map.MapSetupException;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.PoiResultsResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiActivity;
import it.wind.windtalk.UI.Activity.SharePosition.Adapter.SharePositionAdapter;
import it.wind.windtalk.UI.Activity.SharePosition.SharePositionActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

public class SendPositionFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnMyLocationChangeListener {
    public static final String TAG = SendPositionFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;

    private RecyclerView.Adapter sharePositionAdapter;

    private Map map;
    private LocationManager manager;
    /**
     * Holds strong references to image targets that are still loading, since Picasso keeps only
     * weak references to targets. Without this list, a marker icon load could be dropped before it
     * finishes. Each target removes itself when its load succeeds or fails.
     */
    private List<PoiTarget> poiTargets = new ArrayList<>();

    private View view;
    private TextView accuracyTextView;
    private RelativeLayout sendPositionButton;
    private RelativeLayout sendSeguimiButton;
    private AddContactDialog addContactDialog = null;

    private RecyclerView poiRecyclerView;

    private ProgressBar progressBar;


    /**
     * Same preferences file and keys as SharePositionFragment, so both screens read and write the
     * same last coordinates.
     */
    private static final String COMMON_PREFS = "common_prefs";
    private static final String LAST_LAT = "last_lat";
    private static final String LAST_LONG = "last_long";


    private SharedPreferences settings;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static SendPositionFragment newInstance() {
        SendPositionFragment fragment = new SendPositionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getActivity().getSharedPreferences(COMMON_PREFS, 0);
        // The map wrapper is bound to the R.id.map view. It must exist before onActivityCreated
        // and onResume pass calls to it.
        map = new Map(this, R.id.map);
        manager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the check fails, the fragment shows no view.
        if(!ErrorManager.check( inflater != null )){
            return null;
        }
        // The screen view is reported through the auxiliary queue, separately from inflating the
        // layout.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.CONDIVISIONE_POSIZIONE.getScreenName(), getActivity());
            }
        });


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_send_position, container, false);
        initializeElements();
        return view;
    }

    /**
     * Binds the accuracy label and both buttons, and sends both buttons' clicks to onClick.
     */
    private void initializeElements(){

        accuracyTextView = (TextView) view.findViewById(R.id.sendPositionPrec_textView);


        sendPositionButton = (RelativeLayout)view.findViewById(R.id.sendPositionButton);
        sendPositionButton.setOnClickListener(this);

        sendSeguimiButton = (RelativeLayout)view.findViewById(R.id.seguimiButton);
        sendSeguimiButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        map.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location counts as enabled when either the GPS or the network provider is on. With both
        // off, the user sees the no-GPS alert, and the map is still resumed with false.
        boolean enabledLocation = false;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            enabledLocation = true;

        if (!enabledLocation)
            this.buildAlertMessageNoGps();
        try {
            // The listener is registered again on every resume because onMyLocationChange removes
            // it after the first fix.
            map.onResume(enabledLocation);
            map.setOnMyLocationChangeListener(this);
        } catch (MapSetupException e) {
            // If map setup throws, the listener is not registered, so no fix is handled until a
            // later resume succeeds.
            ErrorManager.exception(e);
        }

    }

    @Override
    public void onClick(View v) {
        if (!ErrorManager.check(v != null))return;
        // Request codes 3 and 2 only tell the two screens apart at launch; onActivityResult
        // handles both results the same way.
        if (v.getId() == R.id.seguimiButton) {
            Intent i = new Intent(getActivity(), SeguimiActivity.class);
            startActivityForResult(i, 3);
        } else if (v.getId() == R.id.sendPositionButton) {
            Intent i = new Intent(getActivity(), SharePositionActivity.class);
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Only the first fix after each resume is handled. Clearing the listener here stops later
        // fixes from recentring the map or overwriting the saved coordinates.
        map.setCenter(location);
        map.setOnMyLocationChangeListener(null);
        saveLocation(location);

        if (location != null) {
            try {
                // The label is updated only while the app's current activity exists and is not
                // finishing. Any exception while setting the text is logged and does not reach the
                // caller.
                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing() ) {
                    float acc = location.getAccuracy();
                    // Accuracy in metres is rounded to the nearest integer before formatting; for
                    // example, 12.6 becomes "13".
                    accuracyTextView.setText(getResources().getString(R.string.send_your_position_accuracy, Integer.toString(Math.round(acc))));
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

    }



    /**
     * Asks the helper service for places near the saved coordinates, passing the fixed value 100
     * and the server app key. If the preferences were never written, longBitsToDouble(0) yields
     * 0.0 for both latitude and longitude.
     */
    private void findPoi() throws Exception {


        ServerOperationsFactory.getHelperService()
                .createFindPoiOperation(Double.longBitsToDouble(settings.getLong(LAST_LAT, 0)),
                Double.longBitsToDouble(settings.getLong(LAST_LONG, 0)),
                100, getActivity().getResources().getString(R.string.app_key_server))
                .execute(new OperationResult() {
                    @Override
                    public void onSuccess(final Object obj) {
                        // The spinner is hidden first, on success and on failure alike.
                        progressBar.setVisibility(View.GONE);
                        FindPoiResponseModel findPoiResponseModel = (FindPoiResponseModel) obj;
                        // A missing response or a missing result list leaves the list and the map
                        // unchanged.
                        if (findPoiResponseModel == null || findPoiResponseModel.getResults() == null)
                            return;

                        ((SharePositionAdapter) sharePositionAdapter).setPoi(findPoiResponseModel.getResults());
                        // Each place gets a marker at its coordinates, with its name and vicinity
                        // as title and description. Its icon URL is then loaded into a PoiTarget
                        // that replaces the marker icon when the image arrives.
                        for (PoiResultsResponseModel result : findPoiResponseModel.getResults()){
                            double lat = result.getGeometry().getLocation().getLat();
                            double lng = result.getGeometry().getLocation().getLng();
                            String title = result.getName();
                            String desc = result.getVicinity();

                            com.google.android.gms.maps.model.Marker marker = map.addMarker(lat, lng, title, desc);
                            PoiTarget target = new PoiTarget(marker);

                            // The target is added before the load starts, so it is already in the
                            // list if Picasso delivers a cached bitmap synchronously and the
                            // target removes itself at once.
                            poiTargets.add(target);
                            Picasso.with(getActivity()).load(result.getIcon()).into(target);
                        }


                    }

                    @Override
                    public void onFail(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        // The failure payload is read as a message string; when it is null, the
                        // generic place-search error text is shown instead.
                        String errorText = (String) obj;
                        if (errorText != null) {
                            Utils.showToast(errorText);
                        } else {
                            Utils.showToast(R.string.search_poi_error);
                        }
                    }
                });

    }

    private void saveLocation(Location location) {
        // SharedPreferences has no double type, so each coordinate is stored as its 64-bit IEEE
        // 754 pattern in a long. It is decoded with Double.longBitsToDouble, so a value such as
        // 45.4642 comes back exactly.
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(LAST_LAT, Double.doubleToLongBits(location.getLatitude()));
        editor.putLong(LAST_LONG, Double.doubleToLongBits(location.getLongitude()));

        // commit writes synchronously, so the coordinates are persisted before this method
        // returns.
        editor.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Nothing is done once the host is gone or already finishing.
        if (getActivity() == null || getActivity().isFinishing() )
            return;

        // Any returned screen, whatever its request code or result code, closes the host. Its
        // data, when present, is passed on with RESULT_OK.
        if (data != null)
            getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * A Picasso target tied to one map marker. It replaces the marker's icon with the downloaded
     * bitmap and removes itself from poiTargets once loading ends.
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
                // A failed download leaves the marker's existing icon and releases the target.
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
