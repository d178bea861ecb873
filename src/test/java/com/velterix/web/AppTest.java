package com.velterix.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.Store;
import stubserver.StubServer;

/** What every job test shares: the running replacement server, waiting, and the activities the app starts. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Store store;

    @Before
    public void startServer() {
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

    /** Waits for the app to start an activity of the given class, and opens it as the system would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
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
}
