/*
 * Checks group picking for notices from Home. The owner owns "Family" and is only a member of
 * Ann's "Book club", so the pick list must hold one row. Picking that row opens the notice screen
 * with the group's name, credits and member count.
 */
package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Noti.NotiActivity;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** G1: from Home, pick one of my own groups to send it a notice. */
public class PickGroupTest extends NoticeTest {

    @Test
    public void onlyMyOwnGroupsAreOfferedAndTheNoticeScreenOpensForThePickedOne() {
        ownerWithGroup(30);
        // Ann owns this group with the owner as a member, so it must not be offered.
        group("Book club", store.userByEmail("ann@mail.example"), owner.phone, "01055556666");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until Home has loaded the owner's created groups before the menu is tapped.
        waitFor(() -> GC.gSing().myCreateGroupList.size() == 1);
        home.findViewById(R.id.homeBottomMenu4).performClick();
        NotiActivity pick = next(NotiActivity.class);
        ListView list = pick.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family", text(list.getChildAt(0), R.id.groupName));

        list.getChildAt(0).findViewById(R.id.selectBtn).performClick();
        NotiSetActivity notices = next(NotiSetActivity.class);
        assertEquals("Family", text(notices, R.id.groupName));
        assertEquals("30 alerts", text(notices, R.id.notiCount));
        // 3 people: the owner plus the two members added with the group.
        assertEquals("3 people", text(notices, R.id.groupCount));
    }
}
