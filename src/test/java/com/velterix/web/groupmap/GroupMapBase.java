package com.velterix.web.groupmap;

import android.view.View;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Group.GroupDetailActivity;
import com.velterix.web.View.Group.GroupDetailSpaceActivity;

import org.junit.Before;

import stubserver.Store;

/** A group on the server (me as owner, Bob with the app, an invited number) and the way into its screens. */
abstract class GroupMapBase extends AppTest {
    static final String INVITED = "01055550003";
    Store.User me, bob;
    Store.Group group;

    @Before
    public void hikers() {
        me = loggedIn("me@test.example", "Mina", "01055550001");
        bob = store.addUser("E", "bob@test.example", "Bob", "secret1!", "01055550002");
        GC.gSing().G_toUserName = "";
        GC.gSing().G_toUserEmail = "";
        group = group("Hikers", me, bob.phone, INVITED);
    }

    /** Home's row tap opens the group's members; their map button opens the map. */
    GroupDetailSpaceActivity openMap() {
        GroupDetailActivity detail = open(GroupDetailActivity.class, detailIntent(group, me)).get();
        waitFor(() -> GC.gSing().groupMemberList.size() == 3);
        detail.findViewById(R.id.friendShowBtn).performClick();
        GroupDetailSpaceActivity map = started(GroupDetailSpaceActivity.class).get();
        waitFor(() -> map.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return map;
    }
}
