/*
 * Exercises the group map screen against the stub server. Each test first seeds positions, goal
 * fields or member flags in the store, then opens the map and reads its markers, labels, dialogs
 * and started intents. Marker dialogs show a member's distance, address and update time, plus call
 * and chat buttons that are hidden for the goal. The member list either centres the map on a
 * member or offers a push request or SMS invitation. Distances fall back to "-km" when my position
 * is unknown.
 */
package com.velterix.web.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velterix.web.Dialog.GroupMapMember;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Chat.GroupChatActivity;
import com.velterix.web.View.Group.GroupDetailActivity;
import com.velterix.web.View.Group.GroupDetailSpaceActivity;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** C6: the group map with the members' positions and the goal, the member dialog and the member list. */
public class GroupMapTest extends GroupMapBase {

    /**
     * Returns the first marker with that exact name, or fails the test naming the missing marker.
     */
    static MapPOIItem item(MapView mapView, String name) {
        for (MapPOIItem i : mapView.getPOIItems()) if (i.getItemName().equals(name)) return i;
        throw new AssertionError("no marker " + name);
    }

    /**
     * Searches the dialog window's decor view through the view overload of text.
     */
    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    @Test
    public void markersGoalAndMemberDialog() throws Exception {
        // The phone and my stored position sit on the same point, so distances are measured from
        // there.
        phoneAt(37.5547, 126.9707);
        located(me, store.date(), store.time(), 37.5547, 126.9707);
        // Bob's stored date is older than the store's current date; this is what makes his list
        // row warn that his position is old.
        located(bob, "2024-01-02", store.time(), 37.5663, 126.9779);
        // One chat message from Bob is expected to show as "1" on the news badge.
        chat(group, bob, "On my way");
        // The goal is written straight into the store before the map opens, so the map loads it
        // with the members.
        synchronized (store) {
            group.goalSpace = "N Seoul Tower";
            group.goalSpaceDetail = "105 Namsangongwon-gil, Yongsan-gu, Seoul";
            group.goalDatetime = "2030-05-01 18:30";
            group.goalLat = "37.5512";
            group.goalLng = "126.9882";
        }
        GroupDetailSpaceActivity map = openMap();
        MapView mapView = map(map);
        // Three markers are expected: me, Bob and the goal.
        waitFor(() -> mapView.getPOIItems().length == 3);

        // My marker carries the localized "me" label instead of my name; item fails if it is
        // absent.
        item(mapView, app().getString(R.string.GROUP_ME_TEXT));
        assertEquals("2030-05-01 18:30 N Seoul Tower", text(map, R.id.searchBtn));
        assertEquals(View.VISIBLE, map.findViewById(R.id.searchBtnDelete).getVisibility());
        // The member count label is the number 3 followed by the localized suffix.
        assertEquals("3" + app().getString(R.string.GROUP_SPACE_COUNT), text(map, R.id.bottomMenu0));
        assertEquals("1", text(map, R.id.myNewsNoti));

        // Bob's marker: the address comes from the geocoding service, the distances from the positions
        mapView.tapPOIItem(item(mapView, "Bob"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupMapMember);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("Bob", text(pop, R.id.memberNameTextView));
        // The value is the great-circle distance from me to Bob with two decimals. Traced: 0.0116°
        // of latitude is about 1.29 km, and 0.0072° of longitude at about 37.56° is about 0.64 km,
        // so √(1.29² + 0.64²) ≈ 1.44.
        assertEquals("1.44km", text(pop, R.id.distTextView));
        // In this dialog addressTextView holds the goal's name, while goalAddress holds Bob's
        // geocoded address.
        assertEquals("N Seoul Tower", text(pop, R.id.addressTextView));
        assertEquals("110 Sejong-daero, Jung-gu, Seoul, South Korea", text(pop, R.id.goalAddress));
        // Only the prefix is checked, since the time part comes from store.time().
        assertTrue(text(pop, R.id.dateTime).startsWith("Update Date (2024-01-02 "));

        pop.findViewById(R.id.callBtn2).performClick();
        // The call button opens the dialer with Bob's number through ACTION_DIAL rather than
        // placing the call.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + bob.phone, dial.getDataString());

        // Tapping the dialog's background dismisses it.
        pop.findViewById(R.id.bg).performClick();
        assertFalse(pop.isShowing());

        // the goal's marker: its place, without call and chat
        mapView.tapPOIItem(item(mapView, "N Seoul Tower"));
        Dialog goal = ShadowDialog.getLatestDialog();
        assertTrue(goal.isShowing());
        assertEquals("105 Namsangongwon-gil, Yongsan-gu, Seoul", text(goal, R.id.goalAddress));
        // The goal's dialog hides the row that holds call and chat.
        assertEquals(View.GONE, goal.findViewById(R.id.bottomBtnLayout).getVisibility());
        goal.findViewById(R.id.bg).performClick();

        // chat with Bob from his balloon
        mapView.tapCalloutBalloon(item(mapView, "Bob"));
        // getLatestDialog may still return the goal's dismissed dialog, so this waits for a
        // different one that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != goal && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.chatBtn2).performClick();
        GroupChatActivity chat = started(GroupChatActivity.class).get();
        assertEquals(group.gid, chat.getIntent().getStringExtra("gid"));
        assertEquals("Bob", text(chat, R.id.toName));
        // Opening the chat stores Bob's email in the global G_toUserEmail, which the base setup
        // cleared to "".
        assertEquals(bob.email, GC.gSing().G_toUserEmail);

        // the member list: Bob's row centres the map on him and tells that his position is old
        map.findViewById(R.id.showListBtn).performClick();
        ListView list = map.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 is me and row 1 is Bob; tapping his row selects his marker, centres the map on his
        // latitude and shows the old-position toast.
        list.getChildAt(1).performClick();
        assertEquals("Bob", mapView.getSelectedPOIItem().getItemName());
        assertEquals(37.5663, mapView.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP)));
        assertNothingInCleartext();
    }

    @Test
    public void memberListAsksForPositionByPushOrInvitesBySms() {
        synchronized (store) {
            // Bob's member entry names my email in notShareSpace, so his position is hidden from
            // me.
            Store.member(group, bob.id).notShareSpace = me.email;
        }
        phoneAt(37.5547, 126.9707);
        GroupDetailSpaceActivity map = openMap();
        // The first bottom menu entry opens the same member list as showListBtn.
        map.findViewById(R.id.bottomMenuLayout0).performClick();
        ListView list = map.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 3);

        // Bob hides his position from me: his row offers a push request
        list.getChildAt(1).performClick();
        // Tapping a row reveals its request button.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.requestBtn).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.requestBtn).performClick();
        // The alert confirms the push; the store must hold exactly one push, addressed to Bob and
        // titled with the group name.
        waitFor(() -> app().getString(R.string.DIALOG_PUSH_SHARE_SPACE_OK).equals(alert()));
        synchronized (store) {
            assertEquals(1, store.sentPushes.size());
            assertEquals(bob.email, store.sentPushes.get(0).toEmail);
            assertEquals("Group Hikers: location request", store.sentPushes.get(0).title);
        }

        // the invited number gets an SMS invitation
        list.getChildAt(2).performClick();
        waitFor(() -> list.getChildAt(2).findViewById(R.id.requestBtn).getVisibility() == View.VISIBLE);
        list.getChildAt(2).findViewById(R.id.requestBtn).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + INVITED, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("[Hikers]"));

        // the map's own controls, and my position shared as a link
        MapView mapView = map(map);
        map.findViewById(R.id.maptype2).performClick();
        // The second map-type button selects the hybrid map.
        assertEquals(MapView.MapType.Hybrid, mapView.getMapType());
        map.findViewById(R.id.mapscaleup).performClick();
        // One press of scale-up leaves the map at zoom level 1.
        assertEquals(1, mapView.getZoomLevel());
        map.findViewById(R.id.bottomMenuLayout3).performClick();
        // The share goes through a chooser whose wrapped intent carries the text. The link ends
        // with my id and my coordinates at six decimals, so 37.5547 becomes "37.554700".
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://whereis.example/share.php?map_kind=D&mid=" + me.id + "&map_weedo=37.554700&map_gendo=126.970700"));
    }

    @Test
    public void mapWithoutMyPosition() throws Exception {
        synchronized (store) {
            group.gname = "Hikers & Co"; // the "&" must travel encoded
            group.goalSpace = "N Seoul Tower";
            group.goalSpaceDetail = "105 Namsangongwon-gil, Yongsan-gu, Seoul";
            group.goalLat = "37.5512";
            group.goalLng = "126.9882";
        }
        phoneAt(37.5547, 126.9707);
        GroupDetailActivity detail = open(GroupDetailActivity.class, detailIntent(group, me)).get();
        waitFor(() -> GC.gSing().groupMemberList.size() == 3);
        detail.findViewById(R.id.friendShowBtn).performClick();
        // The map's intent is captured instead of started, so that permissions can change before
        // the map is built.
        Intent toMap = startedIntent(GroupDetailSpaceActivity.class.getName());
        // location is turned off for the app in the settings, and the map comes back without my position
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GroupDetailSpaceActivity map = open(GroupDetailSpaceActivity.class, toMap).get();
        MapView mapView = map(map);
        waitFor(() -> mapView.getPOIItems().length == 1);

        // Bob has no position yet: his row leaves the map as it is
        map.findViewById(R.id.showListBtn).performClick();
        ListView list = map.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        // Bob's row selects no marker because he has no position.
        assertNull(mapView.getSelectedPOIItem());

        mapView.tapPOIItem(item(mapView, "N Seoul Tower"));
        // With my position unknown, the distance shows as "-km".
        assertEquals("-km", text(ShadowDialog.getLatestDialog(), R.id.distTextView));
        ShadowDialog.getLatestDialog().findViewById(R.id.bg).performClick();

        located(bob, store.date(), store.time(), 37.5663, 126.9779);
        // Bob gets a position, then the map is taken through pause, stop, restart and resume so
        // that it reloads the members.
        controller(map).pause().stop().restart().resume();
        // Two markers are expected now: Bob and the goal.
        waitFor(() -> mapView.getPOIItems().length == 2);
        mapView.tapPOIItem(item(mapView, "Bob"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupMapMember && ShadowDialog.getLatestDialog().isShowing());
        // Bob now has a position, but my own is still missing, so the distance stays "-km".
        assertEquals("-km", text(ShadowDialog.getLatestDialog(), R.id.distTextView));
    }

    /** Bob stands where I stand: the dialog tells 0 km, where rounding gave the cosine formula NaN. */
    @Test
    public void aMemberWhereIStandIs0kmAway() throws Exception {
        phoneAt(37.55, 126.9707);
        located(me, store.date(), store.time(), 37.55, 126.9707);
        located(bob, store.date(), store.time(), 37.55, 126.9707);
        GroupDetailSpaceActivity map = openMap();
        MapView mapView = map(map);
        waitFor(() -> mapView.getPOIItems().length == 2);

        mapView.tapPOIItem(item(mapView, "Bob"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupMapMember);
        // Identical coordinates must give zero, formatted with two decimals.
        assertEquals("0.00km", text(ShadowDialog.getLatestDialog(), R.id.distTextView));
    }
}
