package com.velterix.web.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

import org.junit.Before;

import java.time.Duration;

import stubserver.Store;

/** What the group job tests share: me, logged in as Home leaves it, and the contacts page of a pick screen. */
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

    /** The contacts list of a pick screen, once the screen's delayed post has read the contacts and set up its pages. */
    static ListView contacts(Activity pick) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> pick.findViewById(R.id.groupListView) != null);
        return pick.findViewById(R.id.groupListView);
    }
}
