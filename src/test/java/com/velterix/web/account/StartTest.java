/*
 * Checks the app's start through IntroActivity. The splash image follows the locale, and with no
 * session Intro goes to Login. With a session, Intro opens Home and closes older Home screens. The
 * server's system map drives the other cases: "system" set to "Y" blocks the app with a
 * non-cancelable alert and finishes Intro. A newer "version" asks for an update, forced when
 * "force" is "Y" and optional otherwise.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.velterix.web.IntroActivity;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A1: the splash by locale, the system check, then Login or Home by the log-in state. */
public class StartTest extends Screens {

    @Test
    public void startOpensLoginThenHomeOnceLoggedIn() {
        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Under the default locale the splash shows the _en mark; the "ko" test below expects the
        // plain mark.
        assertEquals(R.mipmap.loding_mark_en, shadowOf(((ImageView) splash.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        next(LoginActivity.class);
        // Starting the app must leave the expected value under user_ae_k.
        assertEquals("gXPY1sLiMVJSh0wR75j4joNXJlfpblFdd9axy9yc", prefs().getString("user_ae_k", ""));

        // logged in, Home open twice, the app reopened from a notification: the old Homes close
        loggedIn("mina@example.com", "Mina", "01011112222");
        AL.gSing().actList.clear();
        HomeActivity old1 = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity old2 = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Reopening Intro with a gname extra, as a notification would, must pass the extra to the
        // new Home and finish both older Homes.
        Robolectric.buildActivity(IntroActivity.class, new Intent(app(), IntroActivity.class).putExtra("gname", "Family")).setup();
        HomeActivity home = next(HomeActivity.class);
        assertEquals("Family", home.getIntent().getStringExtra("gname"));
        assertTrue(old1.isFinishing());
        assertTrue(old2.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void systemCheckBlocksMaintenanceAndAsksForUpdates() {
        // The map is changed in place under the store's lock, and each newly built Intro sees its
        // current values.
        Map<String, Object> system = store.map("system");
        synchronized (store) {
            // Maintenance: a non-cancelable system-error alert, after which Intro finishes and no
            // alert remains.
            system.put("system", "Y");
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(R.mipmap.loding_mark, shadowOf(((ImageView) intro.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        waitFor(() -> app().getString(R.string.DIALOG_SYSTEM_ERROR).equals(alert()));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        waitFor(intro::isFinishing);
        assertEquals(null, alert());

        synchronized (store) {
            system.put("system", "N");
            // Version 1.0.1 with force "Y" must bring a non-cancelable forced-update alert. Its
            // positive button opens the market page for this package, and Intro stays open.
            system.put("version", "1.0.1");
            system.put("force", "Y");
        }
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> app().getString(R.string.DIALOG_UPDATE_FORCE).equals(alert()));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.velterix.web", market.getDataString());
        assertFalse(intro.isFinishing());

        synchronized (store) {
            // With force "N" the update becomes optional, and the negative button continues to
            // Login.
            system.put("force", "N");
        }
        Robolectric.buildActivity(IntroActivity.class).setup();
        waitFor(() -> app().getString(R.string.DIALOG_UPDATE_NOMAL).equals(alert()));
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        next(LoginActivity.class);

        // the installed 1.0.10 is older than 1.1.0
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.10";
        synchronized (store) {
            system.put("version", "1.1.0");
            system.put("force", "Y");
        }
        Robolectric.buildActivity(IntroActivity.class).setup();
        waitFor(() -> app().getString(R.string.DIALOG_UPDATE_FORCE).equals(alert()));
    }
}
