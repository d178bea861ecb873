/*
 * Drives e-mail sign-up. From LoginActivity the sign button opens TermActivity, where Next does
 * nothing until the required terms are ticked and a term's button opens that term's full page.
 * Ticking every box lets Next finish with a result, which returnResult hands back to Login. Login
 * then opens SignActivity with the phone field filled from the device number. A malformed e-mail
 * must not start loading, while a valid form creates a "W" user in the Store and opens Home.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;
import com.velterix.web.View.Login.SignActivity;
import com.velterix.web.View.Term.TermActivity;
import com.velterix.web.View.Term.TermCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** A2: e-mail sign-up, after agreeing to the terms, lands in Home. */
public class EmailSignUpTest extends Screens {

    @Test
    public void signUpAfterTermsLandsInHome() {
        // The device number can be read only with READ_PHONE_STATE granted; the +82 number set
        // next must come back in local form, "+8210-1234-5678" becoming "01012345678".
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8210-1234-5678");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.signBtn));
        TermActivity term = next(TermActivity.class);

        // Tapping Next before any box is ticked must leave the terms screen open.
        tap(term.findViewById(R.id.nextBtn));
        assertFalse("Next works before the terms are agreed to", term.isFinishing());
        tap(term.findViewById(R.id.termBtn2));
        TermCheckActivity page = next(TermCheckActivity.class);
        assertEquals(app().getString(R.string.TERM_TERM2_AGREE), text(page, R.id.titleText));
        // The term body is a WebView that loads the term's page from the terms host.
        assertEquals("https://terms-host.example/SYSTEM/AGREE/agree2.php", shadowOf((WebView) page.findViewById(R.id.bodyText)).getLastLoadedUrl());
        tap(term.findViewById(R.id.allCheckBox));
        // Ticking all and then unticking term 1 must still leave term 2 ticked; term 1 is then
        // ticked again so that Next can finish.
        tap(term.findViewById(R.id.term1CheckBox));
        assertTrue("unticking term 1 unticks term 2", ((CheckBox) term.findViewById(R.id.term2CheckBox)).isChecked());
        tap(term.findViewById(R.id.term1CheckBox));
        tap(term.findViewById(R.id.nextBtn));
        assertTrue(term.isFinishing());
        // Robolectric does not deliver activity results by itself, so the finished terms screen's
        // result is passed to Login by hand.
        returnResult(term, login);

        SignActivity sign = next(SignActivity.class);
        assertEquals("01012345678", ((EditText) sign.findViewById(R.id.phoneEditText)).getText().toString());
        ((EditText) sign.findViewById(R.id.emailEditText)).setText("han.example.com");
        ((EditText) sign.findViewById(R.id.nameEditText)).setText("Han Seo");
        ((EditText) sign.findViewById(R.id.passwordEditText)).setText("secret1");
        ((EditText) sign.findViewById(R.id.passwordCEditText)).setText("secret1");
        tap(sign.findViewById(R.id.nextBtn));
        // With "han.example.com", which has no @, the loading layout must stay GONE after the tap;
        // the test then corrects the address and taps again.
        assertEquals("a bad e-mail address is sent", View.GONE, sign.findViewById(R.id.loadingLayout).getVisibility());
        ((EditText) sign.findViewById(R.id.emailEditText)).setText("han@example.com");
        tap(sign.findViewById(R.id.nextBtn));

        HomeActivity home = next(HomeActivity.class);
        TextView name = home.findViewById(R.id.username);
        waitFor(() -> name.getText().toString().equals("Han Seo"));
        // The Store is read while holding its lock, as every Store access in these tests is.
        synchronized (store) {
            Store.User user = store.userByEmail("han@example.com");
            assertEquals("W", user.type);
            assertEquals("secret1", user.pw);
            assertEquals("01012345678", user.phone);
            // The phoneSpace saved for the user must name the country of the +82 device number.
            assertEquals("South Korea (82)", user.phoneSpace);
            assertEquals(user.id, prefs().getString("user_id", ""));
        }
        assertTrue(prefs().getBoolean("isLogin", false));
        assertNothingInCleartext();
    }
}
