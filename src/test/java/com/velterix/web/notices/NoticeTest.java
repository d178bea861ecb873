package com.velterix.web.notices;

import android.content.Intent;
import android.view.View;

import com.velterix.web.AppTest;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** What the notice tests share: an owner with a group on the server, and the notice screen opened for it. */
abstract class NoticeTest extends AppTest {
    protected Store.User owner;
    protected Store.Group group;

    /** A logged-in owner of a group of the owner and two more members, with the given credits. */
    protected void ownerWithGroup(int credits) {
        owner = loggedIn("owner@mail.example", "Owner", "01011112222");
        Store.User a = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "01033334444");
        Store.User b = store.addUser("E", "ben@mail.example", "Ben", "secret1!", "01055556666");
        group = group("Family", owner, a.phone, b.phone);
        synchronized (store) {
            group.pushCount = credits;
        }
    }

    /** The notice screen for the group, opened with the extras the group pick screen gives it. */
    protected ActivityController<NotiSetActivity> openNotices() {
        Intent intent = new Intent(app(), NotiSetActivity.class)
                .putExtra("gid", group.gid)
                .putExtra("gname", group.gname)
                .putExtra("gcount", "3")
                .putExtra("push_count", group.pushCount);
        ActivityController<NotiSetActivity> c = Robolectric.buildActivity(NotiSetActivity.class, intent).setup();
        waitFor(() -> text(c.get(), R.id.notiCount).equals(group.pushCount + " alerts")
                && c.get().findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE);
        return c;
    }
}
