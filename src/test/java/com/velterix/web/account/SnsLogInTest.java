/*
 * Covers log-in through Google, Facebook, Kakao and Naver. agreeAndSignIn taps a provider button,
 * accepts all terms and returns that result to Login. The provider's answer is then supplied in
 * one of two ways: a result intent for Google and Facebook, or static fields on KakaoHostInput and
 * NaverHostInput. The server then decides by whether the e-mail exists and under which type. A
 * known user of the same type lands in Home, an unknown e-mail goes to SignNextActivity for a
 * phone number, and a different type gets the server's alert.
 */
package com.velterix.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.auth.KakaoHostInput;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;
import com.nhn.android.naverlogin.NaverHostInput;
import com.velterix.web.R;
import com.velterix.web.View.HomeActivity;
import com.velterix.web.View.Login.LoginActivity;
import com.velterix.web.View.Login.SignNextActivity;
import com.velterix.web.View.Term.TermActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A4: SNS log-in (Google, Facebook, Kakao, Naver): get_exist_user, then Home, SignNext or the server's message. */
public class SnsLogInTest extends Screens {

    /** Opens Login, taps an SNS button and agrees to the terms. */
    private LoginActivity agreeAndSignIn(int button) {
        // Builds a fresh Login; the two-argument form lets a test reuse one Login for several
        // attempts.
        return agreeAndSignIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), button);
    }

    private LoginActivity agreeAndSignIn(LoginActivity login, int button) {
        tap(login.findViewById(button));
        TermActivity term = next(TermActivity.class);
        tap(term.findViewById(R.id.allCheckBox));
        tap(term.findViewById(R.id.nextBtn));
        // Only after this result reaches Login does the provider flow begin, which the tests then
        // observe as a started provider activity or the next screen.
        returnResult(term, login);
        return login;
    }

    private static String userName(HomeActivity home) {
        return text(home, R.id.username);
    }

    @Test
    public void googleNewAccountSignsUpWithPhoneNumber() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission and this number let SignNext prefill the phone field, which is checked
        // below.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055556666");
        LoginActivity login = agreeAndSignIn(R.id.googleLoginBtn);
        // Finds the intent Login used to start Google's sign-in hub, so the test can answer as
        // that activity.
        Intent signIn = startedIntent("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        String claims = "{\"email\":\"sora@example.com\",\"name\":\"Sora Kim\",\"picture\":\"http://upload.example/sora.jpg\"}";
        // The id token has three dot-separated parts: the claims JSON sits in the middle in
        // URL-safe Base64 without padding, and the signature part is empty. Its picture claim is
        // the value later expected as profileImage.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zab("g1", idToken, "sora@example.com", "Sora Kim", null, null, null, 0L, "g1", new HashSet<>());
        // Answers as the hub with RESULT_OK and the account under the extra key the Google library
        // reads back.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        SignNextActivity phone = next(SignNextActivity.class);
        assertEquals("01055556666", ((EditText) phone.findViewById(R.id.phoneEditText)).getText().toString());
        tap(phone.findViewById(R.id.nextBtn));
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> userName(home).equals("Sora Kim"));
        synchronized (store) {
            Store.User user = store.userByEmail("sora@example.com");
            // A Google sign-up must be stored with type "G" and the prefilled phone.
            assertEquals("G", user.type);
            assertEquals("01055556666", user.phone);
            assertEquals("http://upload.example/sora.jpg", user.profileImage);
            assertEquals(user.id, prefs().getString("user_id", ""));
        }
        assertNothingInCleartext();
    }

    @Test
    public void kakaoKnownAccountLandsInHome() {
        // A "K" user with the same e-mail already exists, so the Kakao sign-in goes straight to
        // Home with that user's id.
        Store.User user = store.addUser("K", "dae@example.com", "Dae", "", "01077778888");
        KakaoHostInput.account = new MeV2Response(7L, "Dae", null, "dae@example.com");
        agreeAndSignIn(R.id.kakaoLoginBtn);
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> userName(home).equals("Dae"));
        assertEquals(user.id, prefs().getString("user_id", ""));
        assertEquals("dae@example.com", prefs().getString("user_email", ""));
    }

    @Test
    public void kakaoWithoutEmailOrNicknameOrUserInfoStaysOnLogin() {
        // One Login is kept across three attempts, so the same loading layout is checked each
        // time.
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class)).get();
        View loading = login.findViewById(R.id.loadingLayout);
        // A Kakao account without an e-mail must only toast TOAST_EMAIL_ERROR2 and leave the
        // loading layout hidden.
        KakaoHostInput.account = new MeV2Response(8L, "Yu", null, null);
        agreeAndSignIn(login, R.id.kakaoLoginBtn);
        assertEquals(app().getString(R.string.TOAST_EMAIL_ERROR2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());

        // a new account without a nickname cannot sign up (SignNext asks no name): no network error
        KakaoHostInput.account = new MeV2Response(8L, null, null, "yu@example.com");
        agreeAndSignIn(login, R.id.kakaoLoginBtn);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(null, alert());

        // A failing profile request must also end with the loading layout hidden; the failure is
        // cleared right after this attempt.
        KakaoHostInput.meFailure = new ErrorResult("user info unavailable");
        agreeAndSignIn(login, R.id.kakaoLoginBtn);
        KakaoHostInput.meFailure = null;
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void naverAccountOfAnotherSignInTypeGetsServerMessage() {
        // The e-mail already belongs to a "W" user, so a Naver sign-in with it gets the server's
        // refusal, the loading layout hides again and no session is stored.
        store.addUser("W", "jun@example.com", "Jun Park", "secret1", "01022223333");
        NaverHostInput.id = "n1";
        NaverHostInput.email = "jun@example.com";
        NaverHostInput.name = "Jun";
        LoginActivity login = agreeAndSignIn(R.id.naverLoginBtn);
        waitFor(() -> "This e-mail address is already registered with another sign-in method.".equals(alert()));
        assertEquals(View.GONE, login.findViewById(R.id.loadingLayout).getVisibility());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void naverNewAccountSignsUpWithItsEmail() {
        NaverHostInput.id = "n2";
        NaverHostInput.email = "mina@naver.test";
        NaverHostInput.name = "Mina Lee";
        agreeAndSignIn(R.id.naverLoginBtn);
        SignNextActivity phone = next(SignNextActivity.class);
        ((EditText) phone.findViewById(R.id.phoneEditText)).setText("01033334444");
        tap(phone.findViewById(R.id.nextBtn));
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> userName(home).equals("Mina Lee"));
        synchronized (store) {
            // A Naver sign-up is stored with type "N", under the e-mail Naver reported.
            assertEquals("N", store.userByEmail("mina@naver.test").type);
        }
        assertEquals("mina@naver.test", prefs().getString("user_email", ""));
    }

    /**
     * Plays Facebook's login screen: hands back, as the SDK's FacebookActivity does, an access token that the
     * replacement server's Graph API stand-in reads ("facebook-token:" + id + ":" + email + ":" + name).
     */
    private LoginActivity facebookSignIn(String accessToken) {
        LoginActivity login = agreeAndSignIn(R.id.facebookLoginBtn);
        // Reads back the LoginClient.Request that Login sent, because the token result must be
        // built against that same request.
        Intent facebook = startedIntent("com.facebook.FacebookActivity");
        Bundle extras = facebook.getBundleExtra("com.facebook.LoginFragment:Request");
        // The bundle needs the Facebook SDK's class loader to unparcel the Request.
        extras.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extras.getParcelable("request");
        assertTrue(request.getPermissions().contains("email"));
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), "fb1", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Login must already show its loading layout while it waits for Facebook's result.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loadingLayout).getVisibility());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        return login;
    }

    @Test
    public void facebookNewAccountSignsUpThroughTheGraphApi() {
        facebookSignIn("facebook-token:fb1:hana%40example.com:Hana+Choi");
        SignNextActivity phone = next(SignNextActivity.class);
        ((EditText) phone.findViewById(R.id.phoneEditText)).setText("01099990000");
        tap(phone.findViewById(R.id.nextBtn));
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> userName(home).equals("Hana Choi"));
        synchronized (store) {
            assertEquals("F", store.userByEmail("hana@example.com").type);
        }
    }

    @Test
    public void facebookTokenTheGraphApiRefusesStaysOnLogin() {
        // "expired" does not have the token format, so the server refuses it, and Login only hides
        // its loading layout without storing a session.
        LoginActivity login = facebookSignIn("expired");
        waitFor(() -> login.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertFalse(prefs().getBoolean("isLogin", false));
    }
}
