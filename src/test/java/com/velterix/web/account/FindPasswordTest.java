/*
 * Follows the find-password path from Login through LoginNext to FindPwActivity, whose WebView
 * loads the server's password page. The test posts that page's form itself and then expects four
 * things: the alert, exactly one mail to the user, a changed password in the Store that appears in
 * the mail, and a Close button that finishes the screen.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velterix.web.R;
import com.velterix.web.View.Login.FindPwActivity;
import com.velterix.web.View.Login.LoginActivity;
import com.velterix.web.View.Login.LoginNextActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** A5: the find-password page sends a temporary password and tells so in an alert. */
public class FindPasswordTest extends Screens {

    @Test
    public void findPasswordPageSendsTemporaryPassword() throws Exception {
        Store.User user = store.addUser("W", "jun@example.com", "Jun Park", "secret1", "01022223333");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.loginBtn));
        tap(next(LoginNextActivity.class).findViewById(R.id.findBtn));
        FindPwActivity find = next(FindPwActivity.class);
        WebView page = find.findViewById(R.id.webView);
        // The page is served by the app server, not built into the app.
        assertEquals("https://app-server.example/WHJOB/password_confirm.php", shadowOf(page).getLastLoadedUrl());

        // Posts what the page's form would send, URL-encoded so the @ of the address becomes %40.
        submit(page, "application/x-www-form-urlencoded", "email=jun%40example.com".getBytes(StandardCharsets.UTF_8));
        assertEquals("A temporary password has been sent to jun@example.com.", alert());
        synchronized (store) {
            assertEquals(1, store.mails.size());
            assertEquals("jun@example.com", store.mails.get(0).to);
            // The stored password must differ from the seeded "secret1", and the mail body must
            // contain the new value, so the temporary password is both saved and sent.
            assertNotEquals("secret1", user.pw);
            assertTrue(store.mails.get(0).body.contains(user.pw));
        }
        // Close only finishes the screen; no result is checked.
        tap(find.findViewById(R.id.closeBtn));
        assertTrue(find.isFinishing());
        assertNothingInCleartext();
    }
}
