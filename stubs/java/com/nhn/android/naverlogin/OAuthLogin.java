// Stand-in for the Naver login SDK's OAuthLogin (no registry serves the SDK). Sign-in answers on the main
// thread with the account in NaverHostInput. Its access token carries that account, so the server that
// answers the profile API knows who signed in:
//   "naver-token:" + enc(id) + ":" + enc(email) + ":" + enc(name),  enc = URLEncoder.encode(value, "UTF-8"), null as ""
// requestApi sends it as "Authorization: Bearer <token>" in a GET to the given URL and returns the body.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OAuthLogin {

    private static final OAuthLogin instance = new OAuthLogin();

    private String accessToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void showDevelopersLog(boolean show) {
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (NaverHostInput.id != null) {
                    accessToken = "naver-token:" + enc(NaverHostInput.id) + ":" + enc(NaverHostInput.email) + ":" + enc(NaverHostInput.name);
                    expiresAt = System.currentTimeMillis() / 1000 + 3600;
                    lastErrorCode = OAuthErrorCode.NONE;
                    lastErrorDesc = "";
                    handler.run(true);
                } else {
                    lastErrorCode = OAuthErrorCode.USER_CANCEL;
                    lastErrorDesc = "no Naver account given";
                    handler.run(false);
                }
            }
        });
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        expiresAt = 0;
        return true;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    // Blocking: called off the main thread. Returns the response body, or null when the request fails.
    public String requestApi(Context context, String accessToken, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static String enc(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
