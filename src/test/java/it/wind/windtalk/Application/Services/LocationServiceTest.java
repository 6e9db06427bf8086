package it.wind.windtalk.Application.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.Tables.DBLocation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * While location monitoring is on (privacy screen), each position fix is stored for the upload
 * that Services sends later; once it is off, fixes are no longer stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void storesEachFixWhileRunning() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(locationManager).simulateLocation(fix(45.4642, 9.19));
        shadowOf(Looper.getMainLooper()).idle();

        List<DBLocation> stored = LocalDatabaseFacade.getInstance().loadLocations();
        assertEquals(1, stored.size());
        assertEquals("45.4642", stored.get(0).getLatitude());
        assertEquals("9.19", stored.get(0).getLongitude());

        service.destroy();
        shadowOf(locationManager).simulateLocation(fix(41.9, 12.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LocalDatabaseFacade.getInstance().loadLocations().size());
    }
}
