package com.velterix.web.home;

import android.view.View;
import android.widget.ListView;

import com.velterix.web.AppTest;
import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** Kim, logged in on this phone, and Lee, with goals for their groups on the server; Home opened as the app opens it. */
abstract class HomeBase extends AppTest {
    Store.User me, lee;

    void people() {
        me = loggedIn("kim@example.com", "Kim", "010-1111-2222");
        lee = store.addUser("E", "lee@example.com", "Lee", "secret1!", "010-3333-4444");
    }

    void goal(Store.Group g, String space, double lat, double lng) {
        synchronized (store) {
            g.goalSpace = space;
            g.goalSpaceDetail = space + ", Seoul";
            g.goalDatetime = "2030-05-01 18:00";
            g.goalLat = String.valueOf(lat);
            g.goalLng = String.valueOf(lng);
            g.goal = new Store.Goal();
            g.goal.id = store.nextId();
            g.goal.space = space;
            g.goal.datetime = g.goalDatetime;
            g.goal.gcount = g.members.size();
            g.goals.add(g.goal);
        }
    }

    /** Opens Home and waits until its group list has come back (the banners come with it). */
    ActivityController<HomeActivity> homeController() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.constraintLayout4).getVisibility() == View.VISIBLE);
        return c;
    }

    HomeActivity openHome() {
        return homeController().get();
    }

    /** The shown row of the group, or null. */
    static View row(HomeActivity home, String gname) {
        ListView list = home.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (gname.equals(text(row, R.id.groupName))) return row;
        }
        return null;
    }

    static int rows(HomeActivity home) {
        return ((ListView) home.findViewById(R.id.listView)).getChildCount();
    }
}
