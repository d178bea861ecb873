package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.velterix.web.Dialog.Noti.PushImgUpload;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** G2: send a notice now, with title, text and an image uploaded through the upload page. */
public class SendNoticeTest extends NoticeTest {

    /** The host's part of the upload page: posts the picked image to the page and hands its alert to the dialog. */
    static void uploadThroughPage(PushImgUpload dialog) throws Exception {
        WebView web = dialog.findViewById(R.id.webView);
        assertTrue("the page's script runs only with JavaScript on", web.getSettings().getJavaScriptEnabled());
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"party.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(page);
        }
        String html = page.toString(StandardCharsets.UTF_8);
        int start = html.indexOf("alert(\"") + 7;
        String message = html.substring(start, html.indexOf("\");", start)).replace("\\n", "\n");
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, message, new JsResult(r -> { }));
    }

    @Test
    public void noticeWithImageGoesToEveryMemberAndCostsOneCreditEach() throws Exception {
        ownerWithGroup(30);
        ActivityController<NotiSetActivity> c = openNotices();
        NotiSetActivity notices = c.get();
        EditText title = notices.findViewById(R.id.push_title);
        EditText body = notices.findViewById(R.id.push_body);

        title.setText("Dinner");
        notices.findViewById(R.id.nextBtn).performClick();
        assertEquals(notices.getString(R.string.TOAST_NOTI_EMPTY), ShadowToast.getTextOfLatestToast());

        notices.findViewById(R.id.ImgSelectBtn).performClick();
        c.pause();
        PushImgUpload upload = next(PushImgUpload.class);
        uploadThroughPage(upload);
        assertTrue(upload.isFinishing());
        c.resume();
        String image = text(notices, R.id.imageName);
        assertTrue(image, image.endsWith(".jpg"));

        body.setText("At seven, at home.");
        notices.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> text(notices, R.id.notiCount).equals("27 alerts"));
        assertEquals("", title.getText().toString());
        assertEquals("", text(notices, R.id.imageName));
        synchronized (store) {
            assertEquals(27, group.pushCount);
            assertEquals(3, store.sentPushes.size());
            Store.SentPush p = store.sentPushes.get(0);
            assertEquals("Dinner", p.title);
            assertEquals("At seven, at home.", p.body);
            assertEquals("http://upload.example/PUSH/IMG/upload/" + image, p.image);
            assertTrue(store.uploads.containsKey("/PUSH/IMG/upload/" + image));
        }
    }

    @Test
    public void theServerRefusesANoticeTheCreditsDoNotCover() {
        ownerWithGroup(2);
        NotiSetActivity notices = openNotices().get();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.cannotPush).getVisibility());
        ((EditText) notices.findViewById(R.id.push_title)).setText("Dinner");
        ((EditText) notices.findViewById(R.id.push_body)).setText("At seven.");
        notices.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> alert() != null);
        assertEquals("Not enough credits: this group needs 3.", alert());
        synchronized (store) {
            assertEquals(2, group.pushCount);
            assertEquals(0, store.sentPushes.size());
        }
    }
}
