/*
 * Drives the Unity screen end to end under Robolectric. setUp stores one GPS area, opens
 * UnityPlayerActivity, checks that opening it started LocationUpdatesService and creates that
 * service from the recorded intent. Each test then feeds a simulated position through the shadow
 * LocationManager and reads what reached Unity from the log lines under UnityPlayer.TAG. A
 * position inside the area must give exactly one OnInputFound message carrying the area's row id.
 * A position outside, or any position after the screen stops, must give none.
 */
package com.dallatix.ironvalley;

import static com.dallatix.ironvalley.FirstScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dallatix.ironvalley.activities.UnityPlayerActivity;
import com.dallatix.virtuallyyours.core.models.Gps;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The Unity screen with the location service and MyReceiver, as the screen joins them. */
@RunWith(RobolectricTestRunner.class)
public class UnityScreenTest {
    private long gpsId;
    private ActivityController<UnityPlayerActivity> screen;

    @Before
    public void setUp() {
        Gps area = new Gps();
        area.uuid = "gps-square";
        area.latitude = 45.55;
        area.longitude = 11.2;
        area.radius = 100;
        // insert returns the new row id, which the expected Unity message must carry, so it is
        // kept in a field.
        gpsId = area.insert();
        screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationUpdatesService.class.getName(), service.getComponent().getClassName());
        // Robolectric records startService without running the service, so the service is created
        // here from the captured intent before any position is simulated.
        Robolectric.buildService(LocationUpdatesService.class, service).create();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void aPositionInsideAStoredAreaReachesUnityAsItsActivator() {
        // About 33 m north of the centre (0.0003 degrees of latitude), which the test expects to
        // fall inside the stored area.
        report(45.5503, 11.2);
        assertEquals(List.of("UnitySendMessage VirtuallyYours.OnInputFound: {\"type\":\"GPS\",\"id\":" + gpsId + "}"), unityMessages());
    }

    @Test
    public void aPositionOutsideEveryAreaSendsNothing() {
        // 0.01 degrees of latitude is about 1.1 km from the centre, so no stored area may match.
        report(45.56, 11.2);
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void leavingTheScreenStopsTheServiceAndTheReceiver() {
        screen.pause().stop();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The same inside position as in the first test now gives no message, which shows the
        // receiver stopped along with the screen.
        report(45.5503, 11.2);
        assertTrue(unityMessages().isEmpty());
    }

    private static void report(double latitude, double longitude) {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(position);
        idle(0);
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg);
        return messages;
    }
}
