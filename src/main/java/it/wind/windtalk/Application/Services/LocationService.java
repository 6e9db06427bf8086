package it.wind.windtalk.Application.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;

import java.util.Date;

/**
 * Location monitoring switched on from the privacy screen: while it runs, every position fix is
 * stored through LocalDatabaseFacade.createLocation, and Services later sends the stored
 * positions to the server. Not the Seguimi service (Foundations.Android.LocationService).
 */
public class LocationService extends Service implements LocationListener {

    public static final String TAG = LocationService.class.getSimpleName();

    // At most one fix every five minutes, and only after moving 100 metres.
    private static final long MIN_TIME_MILLIS = 5 * 60 * 1000;
    private static final float MIN_DISTANCE_METERS = 100;

    private LocationManager locationManager;

    public static void startService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LocationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no such provider: nothing to monitor.
            Logger.e(TAG, "location updates unavailable", e);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.i(TAG, "Location: " + location.getLatitude() + ", " + location.getLongitude());
        LocalDatabaseFacade.getInstance().createLocation(String.valueOf(location.getLongitude()),
                String.valueOf(location.getLatitude()), new Date());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
