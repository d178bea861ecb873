/*
 * Tests the profile screen: the unread news badge and the photo viewer, renaming, the map kind
 * choice, logging out and deleting the account. Each test starts from the logged-in user set up in
 * open(). It opens the screen through profile(), which waits for the loading layer to hide before
 * any view is used. The map test reads the checked option from the drawable that each option's
 * background was made from. Log out and delete go through confirm(), which taps a menu item and
 * answers the alert it raises.
 */
package com.velterix.web.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velterix.web.AppTest;
import com.velterix.web.Golbal.GC;
import com.velterix.web.IntroActivity;
import com.velterix.web.R;
import com.velterix.web.View.Profile.ProfileActivity;
import com.velterix.web.View.Profile.ProfileMapActivity;
import com.velterix.web.View.Profile.ProfileRenameActivity;
import com.velterix.web.View.Support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** E1 profile, E2 rename myself, D4 the map kind, E4 log out and delete my account. */
public class ProfileTest extends AppTest {
    private Store.User me;
    /**
     * The controller is kept so a test can pause and resume the screen, which makes it load its
     * data again.
     */
    private ActivityController<ProfileActivity> c;
    private ProfileActivity p;

    @Before
    public void open() {
        me = loggedIn("minji@example.com", "Minji Kim", "01012345678");
        // A non-empty token lets logOut prove that logging out empties it on the server.
        me.token = "fcm-minji";
        GC.gSing().S_name = "Minji Kim";
        GC.gSing().S_image = "";
        // -1 is never the unread count, so the later assertions of 0 and 1 show that the bell
        // click wrote the field.
        GC.gSing().G_MyNotiCount = -1;
    }

    private void profile() {
        c = open(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        p = c.get();
        // Views are only read after the loading layer is GONE, so every check sees loaded data.
        waitFor(() -> p.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
    }

    @Test
    public void profileWithUnreadNewsBadgeAndPhoto() {
        // the operator's news are ids 1 and 2; all read
        prefs().edit().putString("user_support_push_idx", "2").commit();
        profile();
        TextView badge = p.findViewById(R.id.pushTextView);
        assertEquals("Minji Kim", text(p, R.id.username));
        assertEquals("1.0.0", text(p, R.id.appversion));
        // The read index is 2 and the news ids are 1 and 2, so nothing is unread and the badge
        // stays hidden.
        assertEquals(View.GONE, badge.getVisibility());
        p.findViewById(R.id.notiBtn).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The bell click stores the unread count in G_MyNotiCount; the comparison uses the double
        // overload, and a delta of 0 makes it exact.
        assertEquals(0, GC.gSing().G_MyNotiCount, 0);

        // only news 2 is unread
        prefs().edit().putString("user_support_push_idx", "1").commit();
        // Pausing and resuming makes the screen count again with the lowered read index, so news 2
        // is unread and the badge shows "1".
        c.pause().resume();
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        p.findViewById(R.id.notiBtn).performClick();
        assertEquals(1, GC.gSing().G_MyNotiCount, 0);

        // no photo: nothing to view; with one, it opens large
        p.findViewById(R.id.profileImageView).performClick();
        // With S_image empty, tapping the photo creates no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        GC.gSing().S_image = "http://upload.example/USER/IMG/upload/u1_9.jpg";
        p.findViewById(R.id.profileImageView).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        assertNotNull(photo.findViewById(R.id.image));
        assertNothingInCleartext();
    }

    @Test
    public void renameMyself() {
        profile();
        p.findViewById(R.id.my_menu1).performClick();
        ProfileRenameActivity r = next(ProfileRenameActivity.class);
        EditText name = r.findViewById(R.id.groupEditText);
        assertEquals("Minji Kim", name.getText().toString());
        // The counter shows the current length over the limit, so the nine-character seeded name
        // reads "9/20".
        assertEquals("9/20", text(r, R.id.howMuchTextView));

        r.findViewById(R.id.groupClearBtn).performClick();
        // Emptying the field must disable the next button; any text enables it again.
        assertFalse(r.findViewById(R.id.nextBtn).isClickable());

        name.setText("Minji Park");
        assertTrue(r.findViewById(R.id.nextBtn).isClickable());
        r.findViewById(R.id.nextBtn).performClick();
        waitFor(r::isFinishing);
        // A successful rename finishes with result code 8, and the store's record already holds
        // the new name.
        assertEquals(8, shadowOf(r).getResultCode());
        synchronized (store) {
            assertEquals("Minji Park", me.name);
        }
        // The result is handed back to the profile screen as the system would deliver it, and only
        // then does its name label change.
        shadowOf(p).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), null);
        assertEquals("Minji Park", text(p, R.id.username));
        assertNothingInCleartext();
    }

    /**
     * Returns 1 or 2 for the option whose background was made from check_red, or 0 if neither was.
     * Asserting that the two drawables differ rules out both options looking checked.
     */
    private int checked(ProfileMapActivity m) {
        int one = shadowOf(m.findViewById(R.id.maptype1_img).getBackground()).getCreatedFromResId();
        int two = shadowOf(m.findViewById(R.id.maptype2_img).getBackground()).getCreatedFromResId();
        assertTrue(one != two);
        return one == R.mipmap.check_red ? 1 : two == R.mipmap.check_red ? 2 : 0;
    }

    @Test
    public void chooseTheMapKind() {
        profile();
        p.findViewById(R.id.my_menu4).performClick();
        ProfileMapActivity m = next(ProfileMapActivity.class);
        assertEquals(2, checked(m));                          // Daum until chosen otherwise
        m.findViewById(R.id.maptype1).performClick();
        assertEquals(1, checked(m));
        m.findViewById(R.id.nextBtn).performClick();
        assertTrue(m.isFinishing());
        // Choosing option 1 stores 0. The default of 1 in getInt makes this fail if nothing was
        // written.
        assertEquals(0, prefs().getInt("user_profile_select_map", 1));

        p.findViewById(R.id.my_menu4).performClick();
        m = next(ProfileMapActivity.class);
        assertEquals(1, checked(m));
        m.findViewById(R.id.maptype2).performClick();
        m.findViewById(R.id.backBtn).performClick();          // cancel keeps the choice
        assertTrue(m.isFinishing());
        // The stored value is still 0 after cancelling, although option 2 was tapped.
        assertEquals(0, prefs().getInt("user_profile_select_map", 1));
    }

    /**
     * Taps a profile menu item and answers the confirmation alert it raises with the given button.
     */
    private void confirm(int menu, int button) {
        p.findViewById(menu).performClick();
        answerAlert(button);
    }

    @Test
    public void logOut() {
        profile();
        // The negative button leaves the login flag set.
        confirm(R.id.my_menu5, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("isLogin", false));

        confirm(R.id.my_menu5, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !prefs().getBoolean("isLogin", true));
        // The default "?" is only returned when the key is missing, so this shows user_id was kept
        // and set to "".
        assertEquals("", prefs().getString("user_id", "?"));
        assertTrue(p.isFinishing());
        synchronized (store) {
            // Logging out empties the user's token on the server but keeps the account.
            assertEquals("", me.token);
            assertTrue(store.users.containsKey(me.id));
        }
        // The intro screen must be among the started intents once the profile finishes.
        startedIntent(IntroActivity.class.getName());
        assertNothingInCleartext();
    }

    @Test
    public void deleteMyAccount() {
        profile();
        confirm(R.id.my_menu6, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !prefs().getBoolean("isLogin", true));
        synchronized (store) {
            // Deletion removes the account both by id and from the lookup by email.
            assertFalse(store.users.containsKey(me.id));
            assertNull(store.userByEmail("minji@example.com"));
        }
    }
}
