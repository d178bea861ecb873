/*
 * Checks e-mail log-in against the Store of the replacement server. The test seeds a user and goes
 * from LoginActivity to LoginNextActivity. A wrong password must bring up the server's alert and
 * leave isLogin unset. The right password must open HomeActivity showing the user's name and save
 * the session keys in preferences.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;
import com.velterix.web.View.Login.LoginNextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** A3: e-mail log-in; a wrong password shows the server's message, the right one lands in Home. */
public class EmailLogInTest extends Screens {

    @Test
    public void logInWithPasswordLandsInHome() {
        // Seeds a "W" user; the id it receives is the one user_id must hold at the end.
        Store.User user = store.addUser("W", "jun@example.com", "Jun Park", "secret1", "01022223333");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.loginBtn));
        LoginNextActivity form = next(LoginNextActivity.class);
        ((EditText) form.findViewById(R.id.emailEditText)).setText("jun@example.com");
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("wrong1");
        tap(form.findViewById(R.id.nextBtn));
        // The reply arrives asynchronously, so the test polls for the alert text instead of
        // checking right after the tap.
        waitFor(() -> "The e-mail address or password is incorrect.".equals(alert()));
        assertFalse(prefs().getBoolean("isLogin", false));

        // Dismisses the error alert with its positive button, keeping the same form for the second
        // try.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("secret1");
        tap(form.findViewById(R.id.nextBtn));
        HomeActivity home = next(HomeActivity.class);
        TextView name = home.findViewById(R.id.username);
        waitFor(() -> name.getText().toString().equals("Jun Park"));
        // A successful log-in finishes the form, besides opening Home.
        assertTrue(form.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
        // Preferences must hold the seeded user's id and the typed e-mail.
        assertEquals(user.id, prefs().getString("user_id", ""));
        assertEquals("jun@example.com", prefs().getString("user_email", ""));
    }
}
