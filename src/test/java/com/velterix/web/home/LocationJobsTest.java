/*
 * Checks how my position reaches the Store: Home asks for fine and then coarse location
 * permission, and starts MyLocationService once both are granted. Fixes arrive in two ways. One is
 * the fused provider's PendingIntent broadcast to LocationUpdatesBroadcastReceiver; the other is
 * the service's own network listener. Each report is AES-encoded before upload, so the tests
 * decode it with the user's key to read the numbers back. A report is also expected to mark goal
 * arrival, to save the position in prefs, and to be skipped when the position has moved 10 m or
 * less.
 */
package com.velterix.web.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LocationResult;
import com.velterix.web.Dialog.Gpsch;
import com.velterix.web.Service.LocationUpdatesBroadcastReceiver;
import com.velterix.web.Service.MyLocationService;
import com.velterix.web.Utils.AE;
import com.velterix.web.View.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.Store;

/** Home job B7: location permission, MyLocationService and the fused-location reports. */
public class LocationJobsTest extends HomeBase {
    /**
     * Home asks for these one at a time, under request codes 770 and 780.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /** Hands a fix to the app the way the fused provider does: through the PendingIntent Home registered. */
    private static void deliver(double lat, double lng) throws Exception {
        // Must match the Intent Home registered, by component and action; with FLAG_NO_CREATE the
        // lookup returns null unless that PendingIntent exists.
        Intent registered = new Intent(app(), LocationUpdatesBroadcastReceiver.class)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        PendingIntent pending = PendingIntent.getBroadcast(app(), 0, registered, PendingIntent.FLAG_NO_CREATE);
        assertNotNull("Home registered no PendingIntent", pending);
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        Intent result = new Intent();
        // The LocationResult is serialized under the extra key the fused provider uses, so the
        // receiver can read it back from the Intent.
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Collections.singletonList(fix)), result,
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
        // The result Intent is filled into the registered one when sent, so the receiver gets both
        // the action and the fix.
        pending.send(app(), 0, result);
    }

    /**
     * How many positions the Store holds for me, counted under the store's lock.
     */
    private int reports() {
        synchronized (store) {
            return me.locations.size();
        }
    }

    private String reported(int i, boolean lat) throws Exception {
        synchronized (store) {
            Store.Location l = me.locations.get(i);
            // Positions are stored encoded; decoding with the user's key gives the text the app
            // sent, such as "37.5548".
            return AE.AES_Decode(lat ? l.lat : l.lng, aesKey());
        }
    }

    private static void answer(HomeActivity home, int requestCode, String permission, int result) {
        // Checks that the last permission request used the expected code and permission before
        // answering it.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(permission, asked.requestedPermissions[0]);
        // A grant is also recorded on the app's shadow, so later permission checks pass.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app()).grantPermissions(permission);
        home.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {result});
    }

    @Test
    public void b7_afterPermissionMyPositionAndGoalArrivalAreReportedAndGpsOffOpensGpsch() throws Exception {
        people();
        Store.Group club = group("Club", lee, me.phone);
        goal(club, "Seoul Station", 37.5547, 126.9707);
        HomeActivity home = openHome();
        // Fine is asked first; granting it leads Home to ask for coarse (780).
        answer(home, 770, FINE, PackageManager.PERMISSION_GRANTED);
        answer(home, 780, COARSE, PackageManager.PERMISSION_GRANTED);

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        // Starting the service by hand runs its onStartCommand, which registers a network-provider
        // listener.
        Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
        LocationManager lm = app().getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        deliver(37.5548, 126.9707); // about 11 m from the goal
        waitFor(() -> {
            synchronized (store) {
                return !club.goal.arrivals.isEmpty();
            }
        });
        synchronized (store) {
            assertEquals(me.id, club.goal.arrivals.get(0).userId);
            assertTrue(me.locations.get(0).lng.contains("+")); // the cipher text needs its '+' kept
        }
        assertEquals("37.5548", reported(0, true));
        assertEquals("126.9707", reported(0, false));
        // The last reported latitude is kept in prefs as space_latitude.
        assertEquals("37.5548", prefs().getString("space_latitude", ""));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // broadcasts PROVIDERS_CHANGED
        // Home then opens the Gpsch screen.
        next(Gpsch.class);
        assertNothingInCleartext();
    }

    /** The service reports its own network fixes too, encoded as the receiver does, and checks the goals. */
    @Test
    public void b7_theServiceReportsNetworkFixesAndGoalArrival() throws Exception {
        people();
        Store.Group club = group("Club", lee, me.phone);
        goal(club, "Seoul Station", 37.5547, 126.9707);
        shadowOf(app()).grantPermissions(FINE, COARSE);
        openHome();
        Robolectric.buildService(MyLocationService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5548);
        fix.setLongitude(126.9707);
        fix.setTime(System.currentTimeMillis());
        // Feeds the fix to the listener the service registered, with no PendingIntent involved.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> {
            synchronized (store) {
                return !club.goal.arrivals.isEmpty();
            }
        });
        assertEquals("37.5548", reported(0, true));
        assertEquals("126.9707", reported(0, false));
        assertNothingInCleartext();
    }

    @Test
    public void b7_deniedPermissionStartsNoTracking() {
        people();
        HomeActivity home = openHome();
        answer(home, 770, FINE, PackageManager.PERMISSION_DENIED);

        assertEquals("Permission was denied.", ShadowToast.getTextOfLatestToast());
        // The denial is stamped in prefs as an eight-digit value.
        assertTrue(prefs().getString("user_location_permission_check", "").matches("\\d{8}"));
        // With the permission denied, no location service is started.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void positionIsReportedAgainOnlyAfterMovingMoreThan10m() throws Exception {
        people();
        shadowOf(app()).grantPermissions(FINE, COARSE);
        openHome();
        deliver(37.5548, 126.9707);
        // The first fix is always reported, and saved once the upload is done.
        waitFor(() -> prefs().getString("space_latitude", "").equals("37.5548"));

        deliver(37.55483, 126.9707); // about 3 m: kept to itself
        // 37.5557 is 0.0009° of latitude past 37.5548, about 100 m at roughly 111 km a degree, so
        // it is reported.
        deliver(37.5557, 126.9707); // about 100 m
        waitFor(() -> reports() == 2);
        assertEquals("37.5557", reported(1, true));
        waitFor(() -> prefs().getString("space_latitude", "").equals("37.5557"));

        // a saved position but no user key (the system answer had none): nothing is sent, the receiver goes on
        prefs().edit().putString("user_ae_k", "").commit();
        // Two fixes 0.001° apart (about 111 m), so only the empty key keeps them out of the Store.
        deliver(37.5567, 126.9707);
        deliver(37.5577, 126.9707);
        // Idling the main looper lets any pending work run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports());
    }
}
