package com.velterix.web.notices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velterix.web.AppTest;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        synchronized (store) {
            group = new Store.Group();
            group.gid = String.valueOf(store.nextId());
            group.gname = "Family";
            group.ownerId = owner.id;
            group.createDate = store.date();
            group.pushCount = credits;
            for (Store.User u : new Store.User[] {owner, a, b}) {
                Store.Member m = new Store.Member();
                m.userId = u.id;
                m.phone = u.phone;
                group.members.add(m);
            }
            store.groups.add(group);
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

    /** The row the list shows at position i. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the alert shown last, or null. */
    protected static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
