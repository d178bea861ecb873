package com.velterix.web.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.velterix.web.R;
import com.velterix.web.Utils.AE;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapView;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** What the places and profile tests share: the host's location fix, the Daum map on a screen, stored positions. */
final class Places {
    private Places() {}

    /** Location allowed, and the network provider's last fix, as the phone would hold them. */
    static void fix(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** The Daum map the screen put into its map_view container. */
    static MapView map(Activity a) {
        ViewGroup container = a.findViewById(R.id.map_view);
        return ((MapLayout) container.getChildAt(0)).getMapView();
    }

    /** A position the server holds for the user, encoded as the app sends it (Utils.AE under the server's k). */
    static void stored(Store store, Store.User user, String date, String time, double lat, double lng) throws Exception {
        String key = String.valueOf(store.map("system").get("k")).substring(0, 32);
        Store.Location l = new Store.Location();
        l.lat = AE.AES_Encode(String.valueOf(lat), key);
        l.lng = AE.AES_Encode(String.valueOf(lng), key);
        l.date = date;
        l.time = time;
        synchronized (store) {
            user.locations.add(l);
        }
    }
}
