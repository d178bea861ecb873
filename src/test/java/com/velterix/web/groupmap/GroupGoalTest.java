/*
 * Drives the owner's goal flow across three screens and then checks the stub server's group. The
 * map's goal button starts the place search. A picked result starts the date-and-time screen, and
 * saving closes both screens and writes the goal, my position and my arrival into the store. Store
 * fields are read inside synchronized (store) blocks because the app's requests change the same
 * objects. After the map is restarted, it shows the goal, and deleting the goal puts the map and
 * the group back to the no-goal state.
 */
package com.velterix.web.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.View.Group.GroupDetailSpaceActivity;
import com.velterix.web.View.Group.GroupDetailSpaceSet2Activity;
import com.velterix.web.View.Group.GroupDetailSpaceSetActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C7: the owner searches a place, picks a date and a time and saves the goal; then deletes it from the map. */
public class GroupGoalTest extends GroupMapBase {

    @Test
    public void setGoalThenDeleteIt() throws Exception {
        // The phone stands on the very coordinates the search gives for Seoul Station, which the
        // latitude check and the single arrival below depend on.
        phoneAt(37.5547, 126.9707);
        GroupDetailSpaceActivity map = openMap();
        TextView goalBtn = map.findViewById(R.id.searchBtn);
        // With no goal, the button shows the set-goal label, and the same label is expected again
        // after deletion.
        assertEquals(app().getString(R.string.GROUP_SPACE_SET_GOAL), goalBtn.getText().toString());

        goalBtn.performClick();
        // The map is paused and stopped as if covered by the search screen, so that it can later
        // be brought back with restart and resume.
        controller(map).pause().stop();
        GroupDetailSpaceSetActivity search = started(GroupDetailSpaceSetActivity.class).get();
        SearchView query = search.findViewById(R.id.searchView);
        query.setQuery("Atlantis", true);
        // The query that matches nothing must raise the search-error toast before the real query
        // is tried; waitFor polls until the latest toast has that text.
        waitFor(() -> app().getString(R.string.TOAST_SPACE_SEARCH_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        query.setQuery("station yongsan", true);
        ListView places = search.findViewById(R.id.listView);
        // This query is expected to give exactly one result row.
        waitFor(() -> places.getChildCount() == 1);
        assertEquals("Seoul Station", text(places.getChildAt(0), R.id.goalTitle));
        places.getChildAt(0).findViewById(R.id.selectBtn).performClick();

        GroupDetailSpaceSet2Activity when = started(GroupDetailSpaceSet2Activity.class).get();
        assertEquals("Seoul Station", text(when, R.id.goalTitle));
        // saving before a date is picked does nothing
        when.findViewById(R.id.saveBtn).performClick();
        // Without a date the save is ignored, so the screen is not finishing.
        assertFalse(when.isFinishing());

        CalendarDay today = CalendarDay.today();
        // Today is tapped, and the same day is formatted below to build the expected datetime.
        tapDay(when.findViewById(R.id.calendarView), today);
        TimePicker time = when.findViewById(R.id.timePicker);
        time.setHour(18);
        time.setMinute(30);
        when.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the date-and-time screen and the search screen under it, which returns
        // to the map.
        waitFor(() -> when.isFinishing() && search.isFinishing());
        // The expected value is the day as year-month-day, a space, then the hour and minute set
        // on the picker, so it ends in " 18:30".
        String datetime = new SimpleDateFormat("yyyy-MM-dd").format(today.getDate()) + " 18:30";
        synchronized (store) {
            assertEquals("Seoul Station", group.goalSpace);
            assertEquals("405 Hangang-daero, Yongsan-gu, Seoul, South Korea", group.goalSpaceDetail);
            assertEquals(datetime, group.goalDatetime);
            // The latitude is stored as a string, so it is parsed and compared within 1e-4.
            assertEquals(37.5547, Double.parseDouble(group.goalLat), 1e-4);
        }
        // the phone's own position went up with the goal, and being at the goal counts as arrived
        waitFor(() -> {
            synchronized (store) {
                // Polls until a current goal exists with exactly one arrival.
                return group.goal != null && group.goal.arrivals.size() == 1;
            }
        });
        assertEquals(me.id, group.goal.arrivals.get(0).userId);
        // The uploaded latitude is stored encrypted; decoding it with the test key must give the
        // plain text "37.5547".
        assertEquals("37.5547", AE.AES_Decode(me.locations.get(0).lat, aesKey()));

        // back on the map the goal shows; deleting it clears it
        controller(map).restart().resume();
        // The reloaded map labels the goal as the datetime, a space, then the place name.
        waitFor(() -> goalBtn.getText().toString().equals(datetime + " Seoul Station"));
        map.findViewById(R.id.searchBtnDelete).performClick();
        // The delete button becomes GONE once deletion has gone through.
        waitFor(() -> map.findViewById(R.id.searchBtnDelete).getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.GROUP_SPACE_SET_GOAL), goalBtn.getText().toString());
        synchronized (store) {
            // Deletion empties the address, drops the current goal, and keeps the goal in the
            // goals list marked finished.
            assertEquals("", group.goalSpaceDetail);
            assertNull(group.goal);
            assertTrue(group.goals.get(0).finished);
        }
        assertNothingInCleartext();
    }
}
