package com.velterix.web.groups;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.GC;
import com.velterix.web.Utils.AL;
import com.velterix.web.View.Group.GroupDetailActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;
import stubserver.Store;

/** What the group job tests share: me, logged in as Home leaves it, groups on the server, and a finger. */
abstract class GroupJobTest extends AppTest {
    Store.User me;

    @Before
    public void logIn() {
        me = loggedIn("me@mail.example", "Mina", "010-9999-8888");
        GC.gSing().S_name = me.name;
        GC.gSing().S_phone = me.phone;
        GC.gSing().S_groupCreateFini = false;
        GC.gSing().G_SpaceNotCheckListener = false;
        AL.gSing().actList.clear();
    }

    /** A group on the server owned by owner, with the members' phones added as the server adds them. */
    Store.Group group(String gname, Store.User owner, String... phones) {
        synchronized (store) {
            Store.Group g = new Store.Group();
            g.gid = String.valueOf(store.nextId());
            g.gname = gname;
            g.ownerId = owner.id;
            g.createDate = store.date();
            Store.Member m = new Store.Member();
            m.userId = owner.id;
            m.phone = owner.phone;
            g.members.add(m);
            store.groups.add(g);
            store.addPhones(g, Arrays.asList(phones));
            return g;
        }
    }

    /** The intent Home starts the group's detail screen with when its row is tapped. */
    Intent detailIntent(Store.Group g) {
        synchronized (store) {
            return new Intent(app(), GroupDetailActivity.class)
                    .putExtra("gid", g.gid).putExtra("gname", g.gname).putExtra("gcount", String.valueOf(Store.gcount(g)))
                    .putExtra("gorderName", store.owner(g).name).putExtra("gorderEmail", store.owner(g).email)
                    .putExtra("group_space_onoff", "Y".equals(Store.member(g, me.id).mySpace))
                    .putExtra("goal_space", g.goalSpace).putExtra("goal_space_detail", g.goalSpaceDetail)
                    .putExtra("goal_datetime", g.goalDatetime).putExtra("goal_space_latitude", g.goalLat)
                    .putExtra("goal_space_longitude", g.goalLng);
        }
    }

    /** Lets the main looper's clock run on, for the app's delayed posts. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger tap: the view handles it as a touch, so a view that is not clickable ignores it. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
