/*
 * Checks the goal log reached from the group map's bottom menu. A past goal with one arrival is
 * written into the Store before the map opens. The log's single row must show the goal's time,
 * place and count, with arrived, not-arrived and remaining totals. It must also list each member
 * with an arrival time or LOG_NOT_ARRIVED. The group and its users me and bob come from
 * GroupMapBase.
 */
package com.velterix.web.groupmap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velterix.web.R;
import com.velterix.web.View.Group.GroupDetailSpaceActivity;
import com.velterix.web.View.Log.LogGoalListActivity;

import org.junit.Test;

import stubserver.Store;

/** C8: the goal log from the map's menu: each past goal with who arrived, who did not and who is left. */
public class GoalLogTest extends GroupMapBase {

    @Test
    public void logShowsArrivalsOfEachGoal() {
        // The goal and its arrival are built under the store's lock, since the Store is shared
        // with the server side.
        synchronized (store) {
            Store.Goal goal = new Store.Goal();
            goal.id = store.nextId();
            goal.space = "Seoul Station";
            goal.datetime = "2024-05-01 18:30";
            goal.gcount = 3;
            Store.Arrival a = new Store.Arrival();
            a.userId = me.id;
            a.name = me.name;
            a.date = "2024-05-01";
            a.time = "18:10:00";
            // Only the user Mina arrives; the other listed member, Bob, has no arrival.
            goal.arrivals.add(a);
            group.goals.add(goal);
            group.goal = goal;
            // The goal is made the group's current goal and then finished before the map opens.
            store.finishGoal(group);
        }
        phoneAt(37.5547, 126.9707);
        GroupDetailSpaceActivity map = openMap();
        map.findViewById(R.id.bottomMenuLayout2).performClick();
        // The map's menu click starts LogGoalListActivity, which started() builds from the queued
        // intent.
        LogGoalListActivity log = started(LogGoalListActivity.class).get();
        ListView list = log.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, log.findViewById(R.id.empty_layout).getVisibility());

        View row = list.getChildAt(0);
        assertEquals("2024-05-01 18:30", text(row, R.id.goalDatetime));
        assertEquals("Seoul Station", text(row, R.id.goalSpace));
        // The count line is gcount 3 followed by the GROUP_SPACE_COUNT text.
        assertEquals("3" + app().getString(R.string.GROUP_SPACE_COUNT), text(row, R.id.goalCount));
        // With one arrival among the two listed members, the row shows 1 arrived, 1 not arrived
        // and 1 left.
        assertEquals("1", text(row, R.id.successCount));
        assertEquals("1", text(row, R.id.failCount));
        assertEquals("1", text(row, R.id.remainCount));
        LinearLayout members = row.findViewById(R.id.dataLayout);
        // Members are listed in order: Mina with her arrival time, then Bob marked as not arrived.
        assertEquals(2, members.getChildCount());
        assertEquals("Mina", text(members.getChildAt(0), R.id.dataName));
        assertEquals("18:10:00", text(members.getChildAt(0), R.id.dataTime));
        assertEquals("Bob", text(members.getChildAt(1), R.id.dataName));
        assertEquals(app().getString(R.string.LOG_NOT_ARRIVED), text(members.getChildAt(1), R.id.dataTime));
        assertNothingInCleartext();
    }
}
