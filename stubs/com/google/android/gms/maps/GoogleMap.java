// Stand-in for Google Play services maps' GoogleMap (not served). A map is a renderer: this one
// draws nothing, but keeps its markers, lines, circles, camera, settings and listeners. While the
// my-location layer is on and a listener is set, it hands the device's fixes from
// android.location.LocationManager to OnMyLocationChangeListener, as the layer does.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private int nextMarkerId;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, whose addCircle returns a Circle.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /**
     * The camera jumps at once; moveCamera and animateCamera do the same here, unlike Google Maps,
     * which animates the move.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The click listeners are only stored and nothing here calls them, while Google Maps calls
     * them on taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationLayer();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        updateLocationLayer();
    }

    /**
     * Called when the map's fragment is destroyed: the location layer stops listening.
     */
    void stopLocationLayer() {
        if (context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    private void updateLocationLayer() {
        stopLocationLayer();
        if (context == null || !myLocationEnabled || onMyLocationChangeListener == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w("GoogleMap", "my-location layer without location permission", e);
        }
    }
}
