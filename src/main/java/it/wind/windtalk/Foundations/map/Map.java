/*
 * Wraps a Google Maps fragment nested in a parent fragment, showing the user's and a contact's
 * positions as rotated markers plus a trail of past contact positions. createMap attaches a
 * SupportMapFragment, and onResume then calls setUpMap, which fetches the GoogleMap once and
 * configures it; most other methods dereference map and depend on that order. Each contact update
 * is added to the trail, either as small markers kept in markerMap or as points of a polyline, and
 * the camera is then refitted to whichever positions are known. The expired, mine, historyEnable
 * and lineEnable flags choose the icons, the own marker and the trail form.
 */
package it.wind.windtalk.Foundations.map;

import android.graphics.Color;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Map {

    /**
     * Camera target that setUpMap applies when the map is first obtained.
     */
    protected final double DEFAULT_LATITUDE = 41.962249;
    protected final double DEFAULT_LONGITUDE = 12.518551;

    public static final int DEFAULT_ZOOM = 17;

    private GoogleMap map;
    private Fragment fragment;

    /**
     * Links a marker id to the object passed to addMarker with a target; getMarkers exposes it for
     * lookups by id.
     */
    private HashMap<String, Object> markers;
    /**
     * Trail markers keyed by id, so removeHistoryPosition can remove them all from the map.
     */
    private HashMap<String, Marker> markerMap;

    /**
     * The previous contact position is kept so the next update can derive a heading from it.
     */
    private LatLng contactPosition = null;
    private float contactDirection = 0.0f;
    private Marker contactMarker = null;
    private String contactTitle = "Ultima ricezione";

    private LatLng myPosition = null;
    private float myDirection = 0.0f;
    private Marker myMarker = null;
    private String myTitle = "Io";

    /**
     * Container id: createMap places the SupportMapFragment here and setUpMap looks it up here.
     */
    private int resFrameLayout;
    private boolean expired = false;
    /**
     * When true, setMyPosition draws an own marker and setUpMap leaves the built-in location layer
     * off.
     */
    private boolean mine = false;

    /**
     * Style of the next polyline created; setHistoryPosition swaps in a gray style when expired.
     */
    private PolylineOptions lineOptions;
    private Polyline polyline;
    private ArrayList<LatLng> historyPosition;

    private boolean historyEnable = true;
    /**
     * Chooses the trail form: a polyline when true, markers otherwise. It starts false, so the
     * trail starts as markers.
     */
    private boolean lineEnable = false;

    /**
     * Shown as the snippet of the contact marker.
     */
    private String lastReceipt = "data";

    /**
     * Only stores references and builds collections; the GoogleMap is obtained later in setUpMap.
     */
    public Map(Fragment fragment, @IdRes int res_FrameLayout) {
        this.fragment = fragment;
        resFrameLayout = res_FrameLayout;

        markers = new HashMap<>();
        markerMap = new HashMap<>();

        lineOptions = new PolylineOptions();

        lineOptions.width(5).color(Color.RED);
    }


    /**
     * Line mode swaps the polyline for a fresh empty one. Marker mode removes the markers from the
     * map and empties markerMap.
     */
    public void removeHistoryPosition() {

        if (lineEnable) {
            if (polyline != null) {
                polyline.remove();
            }
            // In line mode the polyline exists only after this runs, and line-mode
            // addHistoryPosition reads it, so this call must come first.
            polyline = map.addPolyline(lineOptions);
        } else {
            if (markerMap != null && !markerMap.isEmpty()) {
                for (java.util.Map.Entry<String, Marker> pair : markerMap.entrySet()) {
                    pair.getValue().remove();
                }
                markerMap.clear();
            }
        }

    }

    /**
     * Ignored when history is off or the point is null. Line mode reads the points, appends one
     * and writes the list back with setPoints; marker mode adds a centred trail icon and records
     * it by id.
     */
    public void addHistoryPosition(LatLng positionLatLng) {

        if (!historyEnable) {
            return;
        }

        if (positionLatLng != null) {

            if (lineEnable) {
                List<LatLng> points = polyline.getPoints();
                points.add(positionLatLng);
                polyline.setPoints(points);
            } else {
                // Anchor 0.5, 0.5 centres the icon on the point instead of placing its bottom edge
                // there.
                Marker tempMarker = map.addMarker(createMarkerOptions(positionLatLng.latitude, positionLatLng.longitude, R.drawable.ic_seguimi_mollica, null, null).anchor(0.5f, 0.5f));
                markerMap.put(tempMarker.getId(), tempMarker);
            }
        }

    }

    /**
     * Records a marker already on the map so removeHistoryPosition also removes it; this overload
     * does not check historyEnable.
     */
    public void addHistoryPosition(Marker marker) {
        if (marker != null) {
            markerMap.put(marker.getId(), marker);
        }
    }


    /**
     * The target can be found later under the new marker's id in markers.
     */
    public void addMarker(double latitude, double longitude, @DrawableRes int resIcon, Object target) {
        Marker marker = addMarker(latitude, longitude, resIcon);

        markers.put(marker.getId(), target);
    }

    public Marker addMarker(double latitude, double longitude, @DrawableRes int resIcon) {
        Marker marker = map.addMarker(createMarkerOptions(latitude, longitude, resIcon, null, null));

        return marker;

    }

    public Marker addMarker(double latitude, double longitude, @DrawableRes int resIcon, float rotation) {
        Marker marker = map.addMarker(createMarkerOptions(latitude, longitude, resIcon, null, null).rotation(rotation));

        return marker;

    }

    public Marker addMarker(double latitude, double longitude, String title, String snippet) {
        // Passing -1 as the icon makes createMarkerOptions keep the default marker icon.
        Marker marker = map.addMarker(createMarkerOptions(latitude, longitude, -1, title, snippet));

        return marker;

    }

    public Marker addMarker(double latitude, double longitude, @DrawableRes int resIcon, String title, String snippet) {
        Marker marker = map.addMarker(createMarkerOptions(latitude, longitude, resIcon, title, snippet));

        return marker;

    }

    /**
     * -1 is the sentinel for no custom icon; title and snippet are set even when null.
     */
    public MarkerOptions createMarkerOptions(double latitude, double longitude, @DrawableRes int resIcon, String title, String snippet) {

        MarkerOptions options = new MarkerOptions();

        options.position(new LatLng(latitude, longitude));

        if (resIcon != -1) {
            options.icon(BitmapDescriptorFactory.fromResource(resIcon));
        }

        options.title(title);
        options.snippet(snippet);

        return options;
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        map.setOnMapClickListener(listener);
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);

    }

    /**
     * Viene chiamato nel callback onResume del fragment a cui è agganciata la mappa.
     */
    public void onResume(boolean myLocationEnabled) throws MapSetupException {
        setUpMap(myLocationEnabled);
    }

    public void onResume() throws MapSetupException {
        // Without the flag, setUpMap leaves the location layer untouched.
        setUpMap(false);
    }

    /**
     * Viene chiamato dentro il callback {@link Fragment#onActivityCreated} del fragment a
     * cui è agganciata la mappa. Esso crea una nuova mappa
     */
    public void onActivityCreated() {
        createMap();
    }

    /**
     * Imposta il centro della mappa secondo un nuovo livello di zoom
     */
    public void setCenter(LatLng position, float zoom) {

        // The move is animated to the given target and zoom.
        CameraPosition cameraPosition = new CameraPosition.Builder().zoom(zoom).target(position).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    public void setCenter(Location position) {
        // The current zoom is kept and only the target changes.
        setCenter(new LatLng(position.getLatitude(), position.getLongitude()), map.getCameraPosition().zoom);
    }

    public void addCircle(CircleOptions options) {
        map.addCircle(options);
    }

    public void clearMap() {
        // The markers table and markerMap are cleared, and the own and contact markers are dropped
        // so that they are drawn again. polyline keeps its reference.
        map.clear();
        markers.clear();
        markerMap.clear();
        myMarker = null;
        contactMarker = null;
    }

    public HashMap<String, Object> getMarkers() {
        // Returns the internal table itself, so changes made by the caller affect later lookups.
        return markers;
    }

    public float getCurrentZoom() {
        return map.getCameraPosition().zoom;
    }

    public void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener) {
        map.setOnMyLocationChangeListener(onMyLocationChangeListener);
    }

    /**
     * Il metodo setta la mappa nel layout. Viene chiamato nel callback OnResume del fragment in
     * cui è incapsulata la mappa
     * <p>
     * boolean myLocationEnabled: abilita il livello della posizione dell'utente se il permesso
     * è concesso.
     */
    private void setUpMap(boolean myLocationEnabled) throws MapSetupException {

        try {

            // Setup runs only once; later onResume calls find map set and skip it.
            if (map == null) {

                // Get the map
                map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(resFrameLayout)).getMap();

                // A missing SupportMapFragment or a null map throws here or on the next map call,
                // and the catch turns that into MapSetupException while map stays null, so the
                // next onResume tries again.
                if (myLocationEnabled) {

                    if (Utils.checkSelfPermission_ACCESS_FINE_LOCATION(true)) {
                        // With mine set, the own position is drawn by setMyPosition, so the
                        // built-in layer is turned off; otherwise it is turned on.
                        map.setMyLocationEnabled(!mine);
                    }

                }

                //Add UI Settings to map
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setCompassEnabled(false);

                // With rotation gestures off, the user cannot rotate the map.
                map.getUiSettings().setRotateGesturesEnabled(false);

                map.getUiSettings().setMapToolbarEnabled(false);

                // Set defaults position
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), DEFAULT_ZOOM));
            }
        } catch (Exception e) {
            // Any failure after map has been assigned leaves it non-null, so later calls skip
            // setup.
            throw new MapSetupException();
        }
    }


    /**
     * Genera la mappa. Questo metodo viene chiamato dentro {@link Fragment#onActivityCreated} del fragment a
     * cui è agganciata la mappa.
     */
    private void createMap() {
        // Adds the map fragment only if it is not already present
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(resFrameLayout);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // replace swaps out whatever occupies the container. commit is scheduled rather than
            // run at once, so the fragment is looked up later in setUpMap.
            fragmentManager.beginTransaction().replace(resFrameLayout, mapFragment).commit();
        }
    }

    public void setMyLocationEnabled(boolean myLocationEnabled) {
        // Without the permission this call does nothing; map must already be set.
        if (Utils.checkSelfPermission_ACCESS_FINE_LOCATION()) {
            map.setMyLocationEnabled(myLocationEnabled);
        }
    }

    /**
     * Setta nella mappa la posizione dell' utente
     */
    public void setMyPosition(Location myPosition) {
        // Uses the fix's own bearing when it has one; otherwise the heading is derived from the
        // previous position.
        if (myPosition.hasBearing()) {
            setMyPosition(new LatLng(myPosition.getLatitude(), myPosition.getLongitude()), myPosition.getBearing());
        } else {
            setMyPosition(new LatLng(myPosition.getLatitude(), myPosition.getLongitude()));
        }
    }

    public void setMyPosition(LatLng myPosition) {

        if (this.myPosition != null) {
            // The heading runs from the previous position toward the new one, and the first fix
            // gets 0.
            setMyPosition(myPosition, getAngle(myPosition, this.myPosition));
        } else {
            setMyPosition(myPosition, 0.0f);
        }
    }

    public void setMyPosition(LatLng myPosition, float angle) {

        // Stored even when map is null, so a later updateCamera can still use it.
        this.myPosition = myPosition;
        this.myDirection = angle;

        if (map != null) {
            // Without mine no own marker is drawn, and only the camera follows.
            if (mine) {

                if (myMarker == null) {
                    // setMyTitle turns null into an empty string, which takes this path to a
                    // marker without a title.
                    if (myTitle != null && !myTitle.isEmpty()) {
                        myMarker = map.addMarker(createMarkerOptions(myPosition.latitude, myPosition.longitude, R.drawable.ic_seguimi_me, myTitle, null).anchor(0.5f, 0.5f).rotation(angle));

                    } else {
                        myMarker = map.addMarker(createMarkerOptions(myPosition.latitude, myPosition.longitude, R.drawable.ic_seguimi_me, null, null).anchor(0.5f, 0.5f).rotation(angle));
                    }
                } else {
                    myMarker.setPosition(myPosition);
                    myMarker.setRotation(angle);
                }

            }
            // Refits the camera to every position known so far, the contact included.
            updateCamera();
        }

    }


    /**
     * Setta nella mappa la posizione del contatto
     */
    public void setContactPosition(LatLng contactPosition, String lastReceipt) {

        // The heading runs from the previous contact position toward the new one, and the first
        // update gets 0.
        if (this.contactPosition != null) {
            setContactPosition(contactPosition, lastReceipt, getAngle(contactPosition, this.contactPosition));
        } else {
            setContactPosition(contactPosition, lastReceipt, 0.0f);
        }
    }

    public void setContactPosition(LatLng contactPosition, String lastReceipt, float angle) {

        // Every contact fix, the first included, becomes a trail point before the stored position
        // changes; nothing is added while history is off.
        addHistoryPosition(contactPosition);

        this.contactPosition = contactPosition;
        this.contactDirection = angle;
        this.lastReceipt = lastReceipt;
        // The icon is chosen only when the marker is created, so calling setExpired later does not
        // change an existing marker's icon.
        int imageUser = (isExpired() ? R.drawable.ic_seguimi_me_expired : R.drawable.ic_seguimi_me);

        // Unlike setMyPosition, there is no check on map or mine here, so the map must already be
        // set up.
        if (contactMarker == null) {

            // Title and snippet are attached only when contactTitle is non-empty.
            if (contactTitle != null && !contactTitle.isEmpty()) {
                contactMarker = map.addMarker(createMarkerOptions(contactPosition.latitude, contactPosition.longitude, imageUser, contactTitle, this.lastReceipt).anchor(0.5f, 0.5f).rotation(angle));

            } else {
                contactMarker = map.addMarker(createMarkerOptions(contactPosition.latitude, contactPosition.longitude, imageUser, null, null).anchor(0.5f, 0.5f).rotation(angle));
            }

        } else {
            contactMarker.setPosition(contactPosition);
            contactMarker.setRotation(angle);

            // An existing marker always gets the title and snippet written, even when contactTitle
            // is null or empty.
            contactMarker.setTitle(contactTitle);
            contactMarker.setSnippet(this.lastReceipt);
        }

        updateCamera();
    }


    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        // Read when the next contact marker is created and when setHistoryPosition restyles the
        // trail.
        this.expired = expired;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        // Read by setUpMap on the first setup and by each setMyPosition call.
        this.mine = mine;
    }

    public String getContactTitle() {
        return contactTitle;
    }

    public void setContactTitle(String contactTitle) {
        this.contactTitle = contactTitle;
    }

    public String getMyTitle() {
        return myTitle;
    }

    public void setMyTitle(String myTitle) {

        // Null is stored as an empty string, which setMyPosition treats as no title.
        if (myTitle != null) {
            this.myTitle = myTitle;
        } else {
            this.myTitle = "";
        }
    }

    /**
     * Il metodo aggiorna la camera in base alle posizioni note
     */
    public void updateCamera() {
        // The current zoom is kept and used when only one position is known.
        updateCamera(map.getCameraPosition().zoom);

    }

    public void updateCamera(float zoomLevel) {

        // Both positions known fits both with 150 px padding and ignores zoomLevel; one known
        // centres on it; none known leaves the camera where it is.
        if (myPosition != null && contactPosition != null) {
            animateCamera(myPosition, contactPosition);
        } else if (myPosition != null) {
            setCenter(myPosition, zoomLevel);
        } else if (contactPosition != null) {
            setCenter(contactPosition, zoomLevel);
        }
    }

    /**
     * Muove la camera in maniera tale da visualizzare nella mappa due punti.
     */
    public void moveCamera(LatLng mine, LatLng other) {
        LatLngBounds chal = new LatLngBounds.Builder().include(mine).include(other).build();
        // Jumps without animation, leaving 50 px of padding; newLatLngBounds throws if the map
        // view has not been laid out yet.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(chal, 50));
    }

    /**
     * Fa un animazione che muove la camera in maniera tale da visualizzare nella mappa due punti.
     */
    public void animateCamera(LatLng mine, LatLng other) {
        LatLngBounds chal = new LatLngBounds.Builder().include(mine).include(other).build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(chal, 150));
    }

    /**
     * Returns the bearing in degrees east of true north from end toward start, in the range -180
     * to 180. Example: end at 0,0 and start at 1,0 gives 0, meaning due north.
     */
    public static float getAngle(LatLng start, LatLng end) {

        Location last = new Location("gps");
        last.setLongitude(end.longitude);
        last.setLatitude(end.latitude);

        Location current = new Location("gps");
        current.setLongitude(start.longitude);
        current.setLatitude(start.latitude);

        float direction = last.bearingTo(current);

        return direction;

    }

    public boolean isHistoryEnable() {
        return historyEnable;
    }

    public void setHistoryEnable(boolean historyEnable) {
        this.historyEnable = historyEnable;
    }

    public void setHistoryPosition(ArrayList<LatLng> historyPosition) {


        // A null or empty list leaves the current trail as it is.
        if (historyEnable && historyPosition != null && !historyPosition.isEmpty()) {

            removeHistoryPosition();

            // The gray style is set after removal, so it applies to a polyline created by a later
            // removal, not to the one filled below; clearing expired later does not restore red.
            if (expired) {
                lineOptions = new PolylineOptions();
                lineOptions.width(5).color(Color.GRAY);
            }

            for (LatLng point : historyPosition) {
                // Each point goes through addHistoryPosition, so in marker mode each one becomes
                // its own trail marker.
                addHistoryPosition(point);
            }
        }

    }
}
