package com.velterix.web.groupmap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.View.Group.GroupDetailActivity;
import com.velterix.web.View.Group.GroupDetailSpaceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** A group on the server (me as owner, Bob with the app, an invited number) and the way into its screens. */
abstract class GroupMapBase extends AppTest {
    static final String INVITED = "01055550003";
    Store.User me, bob;
    Store.Group group;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void group() {
        me = loggedIn("me@test.example", "Mina", "01055550001");
        bob = store.addUser("E", "bob@test.example", "Bob", "secret1!", "01055550002");
        GC.gSing().G_toUserName = "";
        GC.gSing().G_toUserEmail = "";
        synchronized (store) {
            group = new Store.Group();
            group.gid = String.valueOf(store.nextId());
            group.gname = "Hikers";
            group.ownerId = me.id;
            group.createDate = store.date();
            store.groups.add(group);
            store.addPhones(group, List.of(me.phone, bob.phone, INVITED));
        }
    }

    /** Stops the screens a test opened, so that their refresh timers end with it. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** A member's position, encoded as that member's phone would have sent it. */
    void located(Store.User u, double lat, double lng) throws Exception {
        String k = String.valueOf(store.map("system").get("k")).substring(0, 32);
        Store.Location l = new Store.Location();
        l.lat = AE.AES_Encode(String.valueOf(lat), k);
        l.lng = AE.AES_Encode(String.valueOf(lng), k);
        l.date = store.date();
        l.time = store.time();
        synchronized (store) {
            u.locations.add(l);
        }
    }

    /** This phone: location allowed, GPS on, and its last network fix. */
    static void phoneAt(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) return c;
        throw new AssertionError("not opened here");
    }

    /** Waits for the app to start that screen and opens it with the app's intent. */
    <T extends Activity> T started(Class<T> type) {
        return open(type, startedIntent(type));
    }

    /** Waits for the app to start that screen, and gives its intent. */
    static Intent startedIntent(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Home's row tap opens the group's members; their map button opens the map. */
    GroupDetailSpaceActivity openMap() {
        Intent home = new Intent(app(), GroupDetailActivity.class);
        synchronized (store) {
            home.putExtra("gid", group.gid);
            home.putExtra("gname", group.gname);
            home.putExtra("gcount", String.valueOf(Store.gcount(group)));
            home.putExtra("gorderName", me.name);
            home.putExtra("gorderEmail", me.email);
            home.putExtra("group_space_onoff", true);
            home.putExtra("goal_space", group.goalSpace);
            home.putExtra("goal_space_detail", group.goalSpaceDetail);
            home.putExtra("goal_datetime", group.goalDatetime);
            home.putExtra("goal_space_latitude", group.goalLat);
            home.putExtra("goal_space_longitude", group.goalLng);
        }
        GroupDetailActivity detail = open(GroupDetailActivity.class, home);
        waitFor(() -> GC.gSing().groupMemberList.size() == 3);
        detail.findViewById(R.id.friendShowBtn).performClick();
        GroupDetailSpaceActivity map = started(GroupDetailSpaceActivity.class);
        waitFor(() -> map.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return map;
    }

    /** The first view below root whose id is that and whose text or content matches, depth first. */
    static View find(View root, int id, String text) {
        if (root.getId() == id && (text == null || (root instanceof android.widget.TextView
                && ((android.widget.TextView) root).getText().toString().contains(text)))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
