package com.velterix.web.support;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velterix.web.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** The support screens as the system runs them: started by the app, returned from, and the upload page's part. */
abstract class SupportScreens extends AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens a test left open, so that their timers end with it. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** Waits for the app to start that screen and opens it with the app's intent. */
    <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(type.getName())) started[0] = i;
            }
            return started[0] != null;
        });
        return open(type, started[0]);
    }

    /** The screen on top has finished: the one below comes back, then the finished one goes. */
    void back(ActivityController<?> top, ActivityController<?> below) {
        assertTrue(top.get().isFinishing());
        top.pause();
        below.resume();
        top.stop().destroy();
        opened.remove(top);
    }

    /** Row i of a list as the user sees it, drawn by the screen's adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    Store.Question question(Store.User u, String title, String answer, String attachment) {
        synchronized (store) {
            Store.Question q = new Store.Question();
            q.id = store.nextId();
            q.userId = u.id;
            q.title = title;
            q.body = title + " (details)";
            q.date = store.date();
            q.answer = answer;
            q.answerDate = answer.isEmpty() ? "" : store.date();
            q.attachments[0] = attachment;
            if (!attachment.isEmpty()) store.uploads.put("/SUPPORT/IMG/upload/" + attachment, new byte[] {1});
            store.questions.add(q);
            return q;
        }
    }

    /**
     * The host's part of the upload dialog: its WebView posts the chosen image to the page it loaded, and
     * hands the alert of the answer page to the dialog's WebChromeClient, which a page can raise only
     * while JavaScript is on.
     */
    static void upload(WebView web, byte[] image) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b12");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b12\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
        body.write(image);
        body.write("\r\n--b12--\r\n".getBytes(UTF_8));
        c.getOutputStream().write(body.toByteArray());
        String page = new String(c.getInputStream().readAllBytes(), UTF_8);
        Matcher m = Pattern.compile("alert\\(\"(.*?)\"\\);").matcher(page);
        assertTrue(page, m.find());
        assertTrue("the page's script needs JavaScript", web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, m.group(1).replace("\\n", "\n"), new JsResult(r -> { }));
    }
}
