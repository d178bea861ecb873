/*
 * Seeds a logged-in session and then removes every user from the Store, so Home's first request is
 * answered as an ended session. Home must show the server's message and finish. It must also reset
 * the log-in preferences and restart IntroActivity with CLEAR_TOP, after which Intro goes on to
 * Login.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velterix.web.IntroActivity;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A6: a reply with code 1000 shows the server's message and logs out through GC.LogOut, back to Login. */
public class LogOutTest extends Screens {

    @Test
    public void endedSessionLogsOutToLogin() {
        loggedIn("mina@example.com", "Mina", "01011112222");
        synchronized (store) {
            // Emptying users invalidates the session that the preferences still describe.
            store.users.clear();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "Your session has ended. Please log in again.".equals(alert()));
        assertTrue(home.isFinishing());
        // The defaults true and "x" make these checks fail if the keys were removed rather than
        // reset; they must hold false and empty strings.
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", prefs().getString("user_id", "x"));
        assertEquals("", prefs().getString("user_email", "x"));
        IntroActivity intro = next(IntroActivity.class);
        assertTrue((intro.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Intro must then move on to Login, since nobody is logged in any more.
        next(LoginActivity.class);
    }
}
