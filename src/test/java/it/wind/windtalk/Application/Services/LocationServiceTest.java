/*
 * Checks location storage and follow-me persistence inside the test runtime. The first test grants
 * fine location, enables GPS, feeds simulated fixes to a created LocationService and reads the
 * stored rows back, before and after the service is destroyed. The second stores two locations,
 * lets Services send them as queued elements that the test completes itself, one succeeding and
 * one failing, and expects one row to remain. The third starts a follow-me through one
 * FindMeManager instance, waits until it is in the preferences, and checks that a second, newly
 * built instance still reports it.
 */
package it.wind.windtalk.Application.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.Tables.DBLocation;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Screens;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * While location monitoring is on (privacy screen), each position fix is stored for the upload
 * that Services sends later, and stays stored until its own message is sent; once monitoring is
 * off, fixes are no longer stored. A follow-me (Seguimi) the user started is still active after
 * the app is started again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void storesEachFixWhileRunning() {
        // The permission and the enabled GPS provider are set before create(), so they are already
        // in place when the service starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(locationManager).simulateLocation(fix(45.4642, 9.19));
        // The simulated fix is delivered through the main looper, which has to be idled before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<DBLocation> stored = LocalDatabaseFacade.getInstance().loadLocations();
        assertEquals(1, stored.size());
        // Coordinates come back as strings, in the same decimal form as the fix.
        assertEquals("45.4642", stored.get(0).getLatitude());
        assertEquals("9.19", stored.get(0).getLongitude());

        // Once the service is destroyed, a further fix must leave the row count at one.
        service.destroy();
        shadowOf(locationManager).simulateLocation(fix(41.9, 12.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LocalDatabaseFacade.getInstance().loadLocations().size());
    }

    @Test
    public void aStoredLocationWhoseMessageFailsIsKept() throws Exception {
        Screens.freshInstall();
        User.registerUser("00393330000001", "secret", null);
        // The location service's identifier is added as a contact and given a conversation before
        // anything is sent.
        String serviceId = UtilsContact.getLOCATION_SERVICE_AI();
        User.getRegisteredUser().getContactBook().addContact(serviceId, UtilsContact.getLOCATION_SERVICE_N(), UtilsContact.getLOCATION_SERVICE_N(), null, false, serviceId);
        Contact service = User.getRegisteredUser().getContactBook().getContact(serviceId);
        User.getRegisteredUser().getThreadManager().createNewConversation(service, true);
        // The first argument takes the longitude value and the second the latitude, the reverse of
        // the order used in fix().
        LocalDatabaseFacade.getInstance().createLocation("9.19", "45.4642", new Date(1000));
        LocalDatabaseFacade.getInstance().createLocation("12.5", "41.9", new Date(2000));

        // The test answers for the chat server: one message is sent, the other fails.
        List<ExecutionQueueInterface.QueueElement> sent = StandIns.heldSends(2, () -> Services.getInstance().sendPositionsByXmppRoute());
        HashMap<String, Object> acknowledged = new HashMap<>();
        acknowledged.put("SERVER_MESSAGE_ID", "location-1");
        // The success result carries a server message id, as an acknowledged send would.
        sent.get(0).getResult().succeded(acknowledged);
        sent.get(1).getResult().failed(null);
        // Only the row whose send failed is left.
        assertEquals(1, LocalDatabaseFacade.getInstance().loadLocations().size());
    }

    /** The follow-me manager a newly started process builds on first use. */
    private static FindMeManager startedFindMeManager() throws Exception {
        // setAccessible lets the test call the non-public constructor. Each call gives a separate
        // instance, so any state two instances share can only come through storage.
        Constructor<FindMeManager> constructor = FindMeManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void followMeStartedBeforeARestartIsStillActive() throws Exception {
        String anna = "00393331112222";
        Screens.freshInstall();
        User.registerUser("00393330000001", "secret", null);
        User.getRegisteredUser().getContactBook().addContact(anna, "Anna", "Anna", null, true, null);
        Contact contact = User.getRegisteredUser().getContactBook().getContact(anna);
        User.getRegisteredUser().getThreadManager().createNewConversation(contact, true);
        Conversation conversation = (Conversation) User.getRegisteredUser().getThreadManager().getConversation(anna);
        // One hour ahead, the same 3600000 ms passed as the duration in the message.
        Date expires = new Date(System.currentTimeMillis() + 3600000L);
        startedFindMeManager().execute(new SeguimiMessage(conversation, new Date(), 45.4642, 9.19, "", "00393330000001", "seguimi-1", 1, null, 3600000L, "NEW", expires));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FIND_ME", Context.MODE_PRIVATE);
        // The follow-me may be saved off the calling thread, so the test polls until its id is in
        // the FIND_ME preferences before building a second manager.
        assertTrue(StandIns.await(() -> prefs.getString("FIND_ME", "").contains("seguimi-1")));

        FindMeManager restarted = startedFindMeManager();
        // This new instance can only know of the follow-me through the stored preferences.
        assertTrue(restarted.isActiveFollowMeForThisContact(anna));
    }
}
