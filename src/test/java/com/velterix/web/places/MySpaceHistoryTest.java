/*
 * Tests the place history map reached from the profile. openHistory() opens the profile and its
 * history item. balloon() taps a marker and reads the date view of its callout. Four location
 * fixes over two days are stored, and the latest day is shown first with three markers whose
 * callouts give stay lengths. The test also checks the geocoded address toast, map type and zoom
 * controls, moving between days and the back button. A user with no fixes gets the empty-history
 * text.
 */
package com.velterix.web.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.AppConfig;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Profile.ProfileActivity;
import com.velterix.web.View.Profile.ProfileMySpaceHistoryActivity;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** D3 my place history by day, with the stays and their addresses. */
public class MySpaceHistoryTest extends AppTest {

    private ProfileMySpaceHistoryActivity openHistory() {
        GC.gSing().S_image = "";
        open(ProfileActivity.class, new Intent(app(), ProfileActivity.class)).get().findViewById(R.id.my_menu3).performClick();
        return next(ProfileMySpaceHistoryActivity.class);
    }

    private static String balloon(MapView map, MapPOIItem item) {
        // Tapping the marker opens its callout balloon, which is then read.
        map.tapPOIItem(item);
        return text(map.getShownCalloutBalloon(), R.id.date);
    }

    @Test
    public void myPlacesDayByDayWithStaysAndAddresses() throws Exception {
        Store.User me = loggedIn("minji@example.com", "Minji Kim", "01012345678");
        // The only fix that day, so that day shows a single marker.
        located(me, "2024-05-02", "18:00:00", 37.4979, 127.0276);
        located(me, "2024-05-03", "09:00:00", 37.5547, 126.9707);   // a stay of 1 h 03 min
        located(me, "2024-05-03", "10:03:00", 37.5512, 126.9882);   // 2 min
        // The last fix of the day has no later fix, so it has no stay length.
        located(me, "2024-05-03", "10:05:00", 37.5663, 126.9779);
        ProfileMySpaceHistoryActivity a = openHistory();
        MapView map = map(a);
        TextView date = a.findViewById(R.id.dateTextView);

        // Three markers for the latest day, one per fix.
        waitFor(() -> map.getPOIItems().length == 3);
        // The latest day opens first, so there is no later day to move right to.
        assertEquals("2024.05.03 " + a.getString(R.string.CHAT_DAY6), date.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.leftBtn).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rightBtn).getVisibility());
        // The map centers on the day's first fix.
        assertEquals(37.5547, map.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL_HISTORY, map.getZoomLevel());

        MapPOIItem[] items = map.getPOIItems();
        assertEquals("09:00", items[0].getItemName());
        assertEquals(1, items[0].getTag());
        // The first stay runs from its 09:00 fix to the next at 10:03: 63 minutes.
        assertEquals(a.getString(R.string.MY_STAY_SPACE1) + "63분0초", balloon(map, items[0]));
        // a stay's address, from the geocoder
        waitFor(() -> "405 Hangang-daero, Yongsan-gu, Seoul, South Korea".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, items[1].getTag());
        // From 10:03 to 10:05 is 2 minutes.
        assertEquals(a.getString(R.string.MY_STAY_SPACE1) + "2분0초", balloon(map, items[1]));
        // The day's last marker shows the label for a place without a measured stay.
        assertEquals(a.getString(R.string.MY_STAY_SPACE2), balloon(map, items[2]));

        a.findViewById(R.id.maptype2).performClick();
        assertEquals(MapView.MapType.Hybrid, map.getMapType());
        a.findViewById(R.id.maptype1).performClick();
        assertEquals(MapView.MapType.Standard, map.getMapType());
        a.findViewById(R.id.mapscaledown).performClick();
        a.findViewById(R.id.mapscaleup).performClick();
        a.findViewById(R.id.mapscaleup).performClick();
        // Zooming out once and in twice nets one step in: from the default L to L+1, back to L,
        // then to L−1.
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL_HISTORY - 1, map.getZoomLevel());

        a.findViewById(R.id.leftBtn).performClick();
        // The earlier day has nothing before it, so the left button hides and the right one shows.
        assertEquals("2024.05.02 " + a.getString(R.string.CHAT_DAY5), date.getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.leftBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rightBtn).getVisibility());
        assertEquals(1, map.getPOIItems().length);
        assertEquals(a.getString(R.string.MY_STAY_SPACE2), balloon(map, map.getPOIItems()[0]));
        // The home button recenters on the day's first fix and restores the history zoom.
        a.findViewById(R.id.maphome).performClick();
        assertEquals(37.4979, map.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
        assertEquals(AppConfig.DaumMap.ZOOM_LEVEL_HISTORY, map.getZoomLevel());

        a.findViewById(R.id.rightBtn).performClick();
        // Moving right again reloads the later day's three markers.
        assertEquals(3, map.getPOIItems().length);
        a.findViewById(R.id.backBtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noPlacesYet() {
        loggedIn("minji@example.com", "Minji Kim", "01012345678");
        ProfileMySpaceHistoryActivity a = openHistory();
        TextView date = a.findViewById(R.id.dateTextView);
        waitFor(() -> a.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // With no fixes the date field shows the empty-history text instead of a day.
        assertEquals(a.getString(R.string.MY_STAY_SPACE_EMPTY), date.getText().toString());
        assertEquals(0, map(a).getPOIItems().length);
    }
}
