/*
 * Tests the user's own place map and goal. me() logs a user in before each test. The first test
 * stores a goal in preferences and places the phone, then checks both markers, the type, tracking
 * and zoom controls, the goal card, and clearing the goal. Without a location fix the map must
 * close with a message. The last test finds a place on the goal search screen, saves it as the
 * goal, and sees it on the map once the map screen resumes.
 */
package com.velterix.web.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velterix.web.AppTest;
import com.velterix.web.Dialog.GroupMapMember;
import com.velterix.web.Golbal.AppConfig;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.BottomMenu.MySpaceActivity;
import com.velterix.web.View.BottomMenu.MySpaceGoalActivity;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D1 my place map, D2 my goal by place search. */
public class MySpaceTest extends AppTest {

    @Before
    public void me() {
        loggedIn("minji@example.com", "Minji Kim", "01012345678");
        GC.gSing().S_image = "";
    }

    @Test
    public void myPlaceMapShowsMeAndMyGoalWithItsControls() {
        // The screen reads the goal from these preference keys, with the coordinates as floats.
        prefs().edit().putString("user_my_goal_title", "N Seoul Tower")
                .putString("user_my_goal_address", "105 Namsangongwon-gil, Yongsan-gu, Seoul")
                .putFloat("user_my_goal_lat", 37.5512f).putFloat("user_my_goal_lng", 126.9882f).commit();
        // The phone's position, on which the map must center.
        phoneAt(37.5547, 126.9707);
        MySpaceActivity a = open(MySpaceActivity.class, new Intent(app(), MySpaceActivity.class)).get();
        MapView map = map(a);

        // Two markers: the user first, then the goal.
        waitFor(() -> map.getPOIItems().length == 2);
        assertEquals("N Seoul Tower", text(a, R.id.searchBtn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchBtnDelete).getVisibility());
        assertEquals(a.getString(R.string.GROUP_ME_TEXT), map.getPOIItems()[0].getItemName());
        assertEquals(37.5547, map.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
        // Zoom path checked below: in once to L−1, out twice to L+1, then home back to L.
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL, map.getZoomLevel());

        a.findViewById(R.id.maptype2).performClick();
        assertEquals(MapView.MapType.Hybrid, map.getMapType());
        a.findViewById(R.id.maptype1).performClick();
        assertEquals(MapView.MapType.Standard, map.getMapType());
        // The mode button toggles location tracking between on-with-heading and off.
        a.findViewById(R.id.mapmode).performClick();
        assertEquals(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading, map.getCurrentLocationTrackingMode());
        a.findViewById(R.id.mapmode).performClick();
        assertEquals(MapView.CurrentLocationTrackingMode.TrackingModeOff, map.getCurrentLocationTrackingMode());
        a.findViewById(R.id.mapscaleup).performClick();
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL - 1, map.getZoomLevel());
        a.findViewById(R.id.mapscaledown).performClick();
        a.findViewById(R.id.mapscaledown).performClick();
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL + 1, map.getZoomLevel());
        a.findViewById(R.id.maphome).performClick();
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL, map.getZoomLevel());

        // the goal marker opens the goal card: distance from me and the goal's address
        MapPOIItem goal = map.getPOIItems()[1];
        map.tapPOIItem(goal);
        GroupMapMember card = (GroupMapMember) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // The user at 37.5547,126.9707 and the goal at 37.5512,126.9882 are about 0.39 km apart
        // north–south and 1.54 km east–west, about 1.59 km in all.
        assertEquals("1.59km", ((TextView) card.findViewById(R.id.distTextView)).getText().toString());
        assertEquals("105 Namsangongwon-gil, Yongsan-gu, Seoul", ((TextView) card.findViewById(R.id.goalAddress)).getText().toString());
        // Tapping the card's background closes it.
        card.findViewById(R.id.bg).performClick();
        assertFalse(card.isShowing());

        a.findViewById(R.id.searchBtnDelete).performClick();
        // Clearing writes an empty title, not a removal, since the "?" default is not returned.
        // The goal marker goes too, leaving only the user's.
        assertEquals("", prefs().getString("user_my_goal_title", "?"));
        assertEquals(a.getString(R.string.GROUP_SPACE_SET_GOAL), text(a, R.id.searchBtn));
        assertEquals(1, map.getPOIItems().length);

        a.findViewById(R.id.backBtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutALocationFixTheMapClosesWithAMessage() {
        // Permission is granted but no position is set, so create() alone already shows the error
        // toast and finishes the screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MySpaceActivity a = Robolectric.buildActivity(MySpaceActivity.class).create().get();
        assertEquals(a.getString(R.string.TOAST_MY_SPACE_ERROR), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setMyGoalBySearchingAPlace() {
        phoneAt(37.5547, 126.9707);
        ActivityController<MySpaceActivity> c = open(MySpaceActivity.class, new Intent(app(), MySpaceActivity.class));
        c.get().findViewById(R.id.searchBtn).performClick();
        MySpaceGoalActivity g = next(MySpaceGoalActivity.class);
        SearchView search = g.findViewById(R.id.searchView);
        ListView list = g.findViewById(R.id.listView);

        // A place with no search result gives the error toast and leaves the list empty.
        search.setQuery("Atlantis", true);
        waitFor(() -> g.getString(R.string.TOAST_SPACE_SEARCH_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());

        search.setQuery("Gyeongbokgung", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built through the adapter directly, so its texts can be read whether or not
        // the list has laid out children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gyeongbokgung Palace", text(row, R.id.goalTitle));
        assertEquals("161 Sajik-ro, Jongno-gu, Seoul, South Korea", text(row, R.id.goalAddress));
        row.findViewById(R.id.selectBtn).performClick();
        // Picking a row saves the goal and closes the search screen.
        assertTrue(g.isFinishing());
        assertEquals("Gyeongbokgung Palace", prefs().getString("user_my_goal_title", ""));
        // Coordinates are stored as floats, so they are compared within 1e-4.
        assertEquals(37.5796f, prefs().getFloat("user_my_goal_lat", 0), 1e-4);
        assertEquals(126.977f, prefs().getFloat("user_my_goal_lng", 0), 1e-4);

        // back on the map
        c.pause().stop().restart().start().resume();
        assertEquals("Gyeongbokgung Palace", text(c.get(), R.id.searchBtn));
        MapView map = map(c.get());
        waitFor(() -> map.getPOIItems().length == 2);
        // The goal marker comes second and is named after the picked place.
        assertEquals("Gyeongbokgung Palace", map.getPOIItems()[1].getItemName());
    }
}
