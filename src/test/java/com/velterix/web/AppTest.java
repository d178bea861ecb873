package com.velterix.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.velterix.web.Utils.AE;
import com.velterix.web.View.Group.GroupDetailActivity;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What every job test shares: the running replacement server, waiting, the activities the app starts, what the
 * user does (tap, answer an alert) and what the host gives (a location fix, the upload page's part).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    /** A small picture, as the upload pages receive it. */
    protected static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    protected StubServer server;
    protected Store store;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private static boolean androidConnections;

    @Before
    public void startServer() {
        // URLs open through OkHttp 2, Android's own HttpURLConnection, loaded in the sandbox as the app's classes
        // are: the JVM's refuses a GET in chunked streaming mode, which the Facebook SDK asks for on every request
        if (!androidConnections) {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            androidConnections = true;
        }
        server = StubServer.start();
        server.reset();
        store = server.store;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, while the app's requests go on in the background, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app starts an activity of the named class, and gives its intent (the activity is not opened). */
    protected static Intent startedIntent(String className) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /**
     * Opens an activity as the system would. It is stopped when the test ends, so that the timers it runs (a chat
     * screen polls the server) cannot reach into the next test through the app's singletons.
     */
    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** Waits for the app to start an activity of the given class, and opens it with the app's intent, as open() does. */
    protected <T extends Activity> ActivityController<T> started(Class<T> type) {
        return open(type, startedIntent(type.getName()));
    }

    /** Waits for the app to start an activity of the given class, and opens it, as started() does. */
    protected <T extends Activity> T next(Class<T> type) {
        return started(type).get();
    }

    /** The controller open() made for the activity. */
    protected ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) return c;
        throw new AssertionError("not opened here");
    }

    @After
    public void closeScreens() throws InterruptedException {
        // the app's requests still in flight answer here, not in the next test, where the app they reach is gone
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /** A finger tap: the view handles it as a touch, so a view that is not clickable ignores it. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails when the app posted anything over plain http since the test began, where the network reads it. */
    protected void assertNothingInCleartext() {
        synchronized (store) {
            assertEquals(new ArrayList<String>(), store.cleartext);
        }
    }

    /** The message of the dialog shown last, or null when none is showing. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert shown last. */
    protected static void answerAlert(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
    }

    /** The text the user reads in the view with that id. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of a list as the user sees it, drawn by the screen's adapter. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the calendar's cell for the day (the cell class is the library's own), as a user does. */
    protected static void tapDay(MaterialCalendarView calendar, CalendarDay day) {
        calendar.setCurrentDate(day);
        shadowOf(Looper.getMainLooper()).idle();
        dayView(calendar, day).performClick();
    }

    private static View dayView(View v, CalendarDay day) {
        if (v.getClass().getSimpleName().equals("DayView") && v.isShown()) {
            try {
                Method getDate = v.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (day.equals(getDate.invoke(v))) return v;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = dayView(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** This phone: location allowed, GPS on, and the network provider's last fix. */
    protected static void phoneAt(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The Daum map the screen put into its map_view container. */
    protected static MapView map(Activity a) {
        return ((MapLayout) ((ViewGroup) a.findViewById(R.id.map_view)).getChildAt(0)).getMapView();
    }

    /**
     * The host's part of a page in a WebView: the page's form is posted as the engine posts it, and the alert of
     * the answer page reaches the WebChromeClient, as a page can raise it only with JavaScript on.
     */
    protected static void submit(WebView web, String contentType, byte[] form) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        c.getOutputStream().write(form);
        String page = new String(c.getInputStream().readAllBytes(), UTF_8);
        Matcher alert = Pattern.compile("alert\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)").matcher(page);
        if (web.getSettings().getJavaScriptEnabled() && alert.find()) {
            String message = alert.group(1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
            shadowOf(web).getWebChromeClient().onJsAlert(web, url, message, new JsResult(r -> { }));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part when a page opens a link in a new window: the WebChromeClient hands the pop-up's WebView
     * back through the transport and answers true, and WebView refuses the parent as its own pop-up.
     */
    protected static void popUp(WebView web) {
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Handler host = new Handler(Looper.getMainLooper(), m -> {
            if (transport.getWebView() == web) throw new IllegalArgumentException("Parent WebView cannot host its own popup window");
            return true;
        });
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, host.obtainMessage(0, transport)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An upload page's form sent with the picked picture (an empty one when nothing was picked). */
    protected static void upload(WebView web, byte[] image) throws IOException {
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--b12\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
        form.write(image);
        form.write("\r\n--b12--\r\n".getBytes(UTF_8));
        submit(web, "multipart/form-data; boundary=b12", form.toByteArray());
    }

    /** A user the server holds, logged in on this phone the way the log-in screens leave it. */
    protected Store.User loggedIn(String email, String name, String phone) {
        Store.User user = store.addUser("E", email, name, "secret1!", phone);
        prefs().edit()
                .putBoolean("isLogin", true)
                .putString("user_id", user.id)
                .putString("user_email", user.email)
                .putString("user_ae_k", String.valueOf(store.map("system").get("k")))
                .commit();
        return user;
    }

    /** A group on the server owned by owner; the numbers join it as the server adds them (users by their phone). */
    protected Store.Group group(String gname, Store.User owner, String... phones) {
        synchronized (store) {
            Store.Group g = store.addGroup(gname, owner);
            store.addPhones(g, Arrays.asList(phones));
            return g;
        }
    }

    /** A message the user wrote in the group's chat, read so far by the writer alone. */
    protected Store.Chat chat(Store.Group g, Store.User from, String message) {
        return store.addChat(g, from, message, "");
    }

    /** A position the server holds for the user, encoded as the app sends it (Utils.AE under the server's k). */
    protected void located(Store.User u, String date, String time, double lat, double lng) throws Exception {
        Store.Location l = new Store.Location();
        l.lat = AE.AES_Encode(String.valueOf(lat), aesKey());
        l.lng = AE.AES_Encode(String.valueOf(lng), aesKey());
        l.date = date;
        l.time = time;
        synchronized (store) {
            u.locations.add(l);
        }
    }

    /** The key the app encodes positions with: the first 32 characters of the server's k. */
    protected String aesKey() {
        return String.valueOf(store.map("system").get("k")).substring(0, 32);
    }

    /** The intent Home starts a group's detail screen with when the group's row is tapped. */
    protected Intent detailIntent(Store.Group g, Store.User me) {
        synchronized (store) {
            return new Intent(app(), GroupDetailActivity.class)
                    .putExtra("gid", g.gid).putExtra("gname", g.gname).putExtra("gcount", String.valueOf(Store.gcount(g)))
                    .putExtra("gorderName", store.owner(g).name).putExtra("gorderEmail", store.owner(g).email)
                    .putExtra("group_space_onoff", "Y".equals(Store.member(g, me.id).mySpace))
                    .putExtra("goal_space", g.goalSpace).putExtra("goal_space_detail", g.goalSpaceDetail)
                    .putExtra("goal_datetime", g.goalDatetime).putExtra("goal_space_latitude", g.goalLat)
                    .putExtra("goal_space_longitude", g.goalLng);
        }
    }
}
