package com.velterix.web.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.velterix.web.AppTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;

/** What the account tests do as the user and as the system: tap, return a result, read the alert, run a page. */
abstract class Screens extends AppTest {

    /** A finger tap: the view handles it as a touch, so an unclickable button ignores it. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result a finished activity set to the activity that started it for a result. */
    static void returnResult(Activity callee, Activity caller) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last, or null when none is showing. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the app starts an activity of the named class, and returns its intent (the activity is not opened). */
    static Intent started(String className) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Sends a form to a page as a WebView does when the page's form is submitted, and returns the answer page. */
    static String submitForm(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Shows a page in a WebView as its engine would: with JavaScript on, each alert("...") reaches the chrome client. */
    static void showPage(WebView webView, String url, String html) {
        if (!webView.getSettings().getJavaScriptEnabled()) return;
        Matcher alert = Pattern.compile("alert\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)").matcher(html);
        while (alert.find()) {
            String message = alert.group(1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
            shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, message, new JsResult(result -> { }));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
