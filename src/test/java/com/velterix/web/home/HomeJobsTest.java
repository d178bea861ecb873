/*
 * Drives Home's jobs against the Store: the profile and group list, the per-group location switch,
 * finishing a goal, leaving or deleting groups in edit mode, sharing my position, banner taps, and
 * opening a chat from a push. Each test sets up people and groups through HomeBase, opens Home,
 * and acts on its views. It then polls both the screen and the Store until the asynchronous
 * requests have landed. Every read of Store objects is taken under the store's lock. Two further
 * tests check the location switch after returning from the alerts screen, and the bell when no
 * news is unread.
 */
package com.velterix.web.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.velterix.web.IntroActivity;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Service.MyLocationService;
import com.velterix.web.Utils.AL;
import com.velterix.web.View.Chat.GroupChatActivity;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Noti.NotiActivity;
import com.velterix.web.View.Support.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

/** Home jobs B1-B6 and B8 (JOBS.md), against the replacement server. */
public class HomeJobsTest extends HomeBase {

    /**
     * True while the user's member record in the group has mySpace "Y", the Store's sign that they
     * share their position there.
     */
    private boolean sharing(Store.Group g, Store.User u) {
        synchronized (store) {
            return Store.member(g, u.id).mySpace.equals("Y");
        }
    }

    @Test
    public void b1_homeShowsMyProfileGroupsUnreadCountsNewsAndBanners() {
        people();
        // Club is owned by Lee, with me as a member; Family is owned by me.
        group("Club", lee, me.phone);
        Store.Group family = group("Family", me, lee.phone);
        chat(family, lee, "Dinner at seven");
        synchronized (store) {
            // With plusEnable "Y", Home shows the plus button and the finish date prefixed with
            // "~".
            me.plusEnable = "Y";
            me.plusFinishDate = "2030-12-31";
            me.profileImage = "http://app-server.example/BANNER/IMG/home_family.png";
        }
        prefs().edit().putString("user_support_push_idx", "1").commit(); // news 2 is unread

        HomeActivity home = openHome();

        assertEquals("Kim", text(home, R.id.username));
        assertEquals("~2030-12-31", text(home, R.id.plusdate));
        assertEquals(View.VISIBLE, home.findViewById(R.id.plusBtn).getVisibility());
        ImageView photo = home.findViewById(R.id.profileImageView);
        waitFor(() -> photo.getDrawable() != null);
        // owned groups first, then joined ones
        assertEquals(2, rows(home));
        assertEquals("Family", text(((ListView) home.findViewById(R.id.listView)).getChildAt(0), R.id.groupName));
        View mine = row(home, "Family"), joined = row(home, "Club");
        // The owner is named ("Me", or Lee for Club) and the other members are counted: one each
        // here.
        assertEquals("Me and 1 people", text(mine, R.id.orderPeopleName));
        assertEquals("Lee and 1 people", text(joined, R.id.orderPeopleName));
        assertEquals("1", text(mine, R.id.chatCountTextView));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.chatCountTextView).getVisibility());
        // Club has no chats; its badge is made invisible, not gone.
        assertEquals(View.INVISIBLE, joined.findViewById(R.id.chatCountTextView).getVisibility());
        // A new member shares their position by default, so the switch starts on.
        assertTrue(((CompoundButton) mine.findViewById(R.id.mySpaceOnOff)).isChecked());
        // news badge: one news item newer than the one last read
        assertEquals("1", text(home, R.id.myNewsNoti));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pushTextView).getVisibility());
        // both home banners
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertNothingInCleartext();
    }

    @Test
    public void b2_locationSharingSwitchTurnsOffAndOnForTheGroup() {
        people();
        Store.Group family = group("Family", me, lee.phone);
        // Location permissions are granted so that Home can start the location service again
        // later.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = openHome();
        CompoundButton sw = row(home, "Family").findViewById(R.id.mySpaceOnOff);

        sw.performClick();
        waitFor(() -> !sharing(family, me));
        // Only my membership changes; Lee still shares.
        assertTrue(sharing(family, lee));
        waitFor(() -> !((CompoundButton) row(home, "Family").findViewById(R.id.mySpaceOnOff)).isChecked());
        // Earlier starts are cleared so the next started service can only be the restart.
        shadowOf(app()).clearStartedServices();

        ((CompoundButton) row(home, "Family").findViewById(R.id.mySpaceOnOff)).performClick();
        waitFor(() -> sharing(family, me));
        // the location service, stopped with the last shared group, starts again
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(MyLocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void b3_ownerFinishesTheGroupGoal() {
        people();
        Store.Group family = group("Family", me, lee.phone);
        Store.Group club = group("Club", lee, me.phone);
        goal(family, "Seoul Station", 37.5547, 126.9707);
        goal(club, "COEX Mall", 37.5116, 127.0595);
        HomeActivity home = openHome();
        // Home joins the goal time and place with a space.
        assertEquals("2030-05-01 18:00 Seoul Station", text(row(home, "Family"), R.id.goalTimeText));
        View goalText = row(home, "Family").findViewById(R.id.goalText); // the "Goal" label, as high as the time
        assertEquals(row(home, "Family").findViewById(R.id.goalTimeText).getHeight(), goalText.getHeight());
        // Checked so that the equal heights above are not both zero.
        assertTrue(goalText.getHeight() > 0);
        assertEquals(View.GONE, row(home, "Club").findViewById(R.id.finishGoalBtn).getVisibility()); // not the owner

        row(home, "Family").findViewById(R.id.finishGoalBtn).performClick();
        // The owner is asked to confirm before the goal ends.
        assertEquals("End the destination of this group?", alert());
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> row(home, "Family") != null && row(home, "Family").findViewById(R.id.goallayout).getVisibility() == View.GONE);
        synchronized (store) {
            assertNull(family.goal);
            assertTrue(family.goals.get(0).finished);
            assertEquals(2, family.goals.get(0).arrivals.size()); // both recorded as not arrived
            // Finishing one group's goal leaves the other group's goal in place.
            assertTrue(club.goal != null);
        }
    }

    @Test
    public void b4_editModeLeavesAJoinedGroupAndDeletesAnOwnedOne() {
        people();
        Store.Group family = group("Family", me, lee.phone);
        Store.Group club = group("Club", lee, me.phone);
        synchronized (store) {
            family.pushCount = 30;
        }
        HomeActivity home = openHome();
        View menu2 = home.findViewById(R.id.editBottomMenu2);

        home.findViewById(R.id.groupEdit).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.editLayout).getVisibility());
        row(home, "Family").findViewById(R.id.checkBox).performClick();
        assertTrue(menu2.isEnabled()); // one group, mine: hand over and rename too
        row(home, "Club").findViewById(R.id.checkBox).performClick();
        assertFalse(menu2.isEnabled());
        row(home, "Family").findViewById(R.id.checkBox).performClick();
        assertFalse(menu2.isEnabled()); // Lee's group

        home.findViewById(R.id.editBottomMenu1).performClick();
        assertEquals("Leave the selected groups?", alert());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(home) == 1);
        synchronized (store) {
            // Leaving a joined group drops my membership, while the group stays with its owner.
            assertNull(Store.member(club, me.id));
            assertTrue(store.groups.contains(club));
        }
        // Edit mode closes once the leave has gone through.
        assertEquals(View.GONE, home.findViewById(R.id.editLayout).getVisibility());

        home.findViewById(R.id.groupEdit).performClick();
        row(home, "Family").findViewById(R.id.checkBox).performClick();
        home.findViewById(R.id.editBottomMenu1).performClick();
        // For an owned group the first confirmation is followed by a second one.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // the owner is warned about the group's unused alerts first
        assertEquals("You own this group and it still has 30 unused alerts. Leaving deletes the group and its alerts. Continue?", alert());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(home) == 0);
        synchronized (store) {
            // An owner leaving deletes the group itself.
            assertFalse(store.groups.contains(family));
        }
    }

    @Test
    public void b5_shareMyLocationSendsALinkToMyPosition() {
        people();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = openHome();
        // Activities started while Home opened are cleared, so the checks below see only what the
        // taps start.
        shadowOf(app()).clearNextStartedActivities();

        home.findViewById(R.id.homeBottomMenu2).performClick(); // no position known yet
        assertEquals("Your location could not be found. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Once the phone knows its position, the same tap shares it.
        phoneAt(37.5547, 126.9707);
        home.findViewById(R.id.homeBottomMenu2).performClick();

        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link carries my user id and the position with six decimals: 37.5547 becomes
        // "37.554700".
        assertEquals("Kim shared a location with you. \n\nhttp://whereis.example/share.php?map_kind=G&mid=" + me.id
                + "&map_weedo=37.554700&map_gendo=126.970700", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void b6_bannerTapIsCountedAndOpensTheBrowser() {
        people();
        HomeActivity home = openHome();
        shadowOf(app()).clearNextStartedActivities();
        ViewPager pager = home.findViewById(R.id.pager);
        // Waits for both banner pages to be built before tapping the first.
        waitFor(() -> pager.getChildCount() == 2);

        pager.getChildAt(0).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Map.Entry<String, Integer> click;
        String action = null;
        synchronized (store) {
            // The tap is counted once in the Store, under the banner's b_key.
            assertEquals(1, store.bannerClicks.size());
            click = store.bannerClicks.entrySet().iterator().next();
            // Looks up the URL the tapped banner points to, found by its b_key.
            for (Map<String, Object> b : store.list("banners")) if (b.get("b_key").equals(click.getKey())) action = (String) b.get("action");
        }
        assertEquals(Integer.valueOf(1), click.getValue());
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(action, browser.getDataString());
    }

    @Test
    public void b8_pushOpensTheChatAndBackOnHomeQuits() {
        people();
        Store.Group family = group("Family", me, lee.phone);
        chat(family, lee, "Where are you?");
        // a tapped chat push hands its data keys (as the server sends them) to the launcher
        Intent push = new Intent(app(), IntroActivity.class)
                .putExtra("type", "C").putExtra("gid", family.gid).putExtra("gname", "Family").putExtra("gcount", "2");
        // The launcher runs with the push extras and is expected to open Home and then the chat on
        // top of it.
        Robolectric.buildActivity(IntroActivity.class, push).setup();

        HomeActivity home = next(HomeActivity.class);
        GroupChatActivity chat = next(GroupChatActivity.class);
        assertEquals(family.gid, chat.getIntent().getStringExtra("gid"));
        // The member count shown comes from the push's gcount extra.
        assertEquals("2", text(chat, R.id.groupCount));
        waitFor(() -> {
            synchronized (store) {
                // Opening the chat marks Lee's message as read by my email.
                return family.chat.get(0).readBy.contains(me.email);
            }
        });

        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Back on Home quits the app, and the activity list that logIn cleared is empty again.
        assertTrue(AL.gSing().actList.isEmpty());
    }

    /** NotoGroupListAdapter left the switch guard raised, so Home ignored the switch until its list came back. */
    @Test
    public void switchWorksRightAfterTheAlertsScreenListedMyGroups() {
        people();
        Store.Group family = group("Family", me, lee.phone);
        ActivityController<HomeActivity> c = homeController();
        // The fourth bottom button opens the alerts screen, which lists my groups.
        c.get().findViewById(R.id.homeBottomMenu4).performClick();
        // Home is paused and stopped, as when another screen covers it.
        c.pause().stop();
        NotiActivity noti = next(NotiActivity.class);
        waitFor(() -> ((ListView) noti.findViewById(R.id.listView)).getChildCount() == 1);
        noti.onBackPressed();

        c.restart().resume(); // Home asks for its list again; the switch is used before the answer is in
        ((CompoundButton) row(c.get(), "Family").findViewById(R.id.mySpaceOnOff)).performClick();
        // The switch takes effect even though Home's list reload is still outstanding.
        waitFor(() -> !sharing(family, me));
    }

    /** The bell hands the badge's number on; with no new news the badge was never set and still holds one. */
    @Test
    public void bellOpensSupportWhenNoNewsIsUnread() {
        people();
        prefs().edit().putString("user_support_push_idx", "2").commit(); // both news items read
        HomeActivity home = openHome();
        // No unread news, so the badge stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.pushTextView).getVisibility());

        home.findViewById(R.id.notiBtn).performClick();
        next(SupportActivity.class);
        // The count handed on to the support screen is 0 (the delta argument is 0).
        assertEquals(0, GC.gSing().G_MyNotiCount, 0);
    }
}
