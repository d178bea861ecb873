package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Noti.NotiActivity;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** G1: from Home, pick one of my own groups to send it a notice. */
public class PickGroupTest extends NoticeTest {

    @Test
    public void onlyMyOwnGroupsAreOfferedAndTheNoticeScreenOpensForThePickedOne() {
        ownerWithGroup(30);
        synchronized (store) {
            Store.Group other = new Store.Group();
            other.gid = String.valueOf(store.nextId());
            other.gname = "Book club";
            other.ownerId = store.userByEmail("ann@mail.example").id;
            other.createDate = store.date();
            for (Store.Member m : group.members) {
                Store.Member copy = new Store.Member();
                copy.userId = m.userId;
                copy.phone = m.phone;
                other.members.add(copy);
            }
            store.groups.add(other);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> GC.gSing().myCreateGroupList.size() == 1);
        home.findViewById(R.id.homeBottomMenu4).performClick();
        NotiActivity pick = next(NotiActivity.class);
        ListView list = pick.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family", ((TextView) list.getChildAt(0).findViewById(R.id.groupName)).getText().toString());

        list.getChildAt(0).findViewById(R.id.selectBtn).performClick();
        NotiSetActivity notices = next(NotiSetActivity.class);
        assertEquals("Family", text(notices, R.id.groupName));
        assertEquals("30 alerts", text(notices, R.id.notiCount));
        assertEquals("3 people", text(notices, R.id.groupCount));
    }
}
