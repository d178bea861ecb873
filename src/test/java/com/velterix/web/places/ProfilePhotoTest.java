package com.velterix.web.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velterix.web.AppTest;
import com.velterix.web.Dialog.Profile.ProfileImgUpload;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Profile.ProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** E3 change my photo through the upload page; the photo it replaces is deleted. */
public class ProfilePhotoTest extends AppTest {

    /** The host's part: the page posts the form (with or without a picture), and the alert the answer raises. */
    private static String post(String page, byte[] jpeg) throws Exception {
        String b = "----places11";
        HttpURLConnection h = (HttpURLConnection) new URL(page).openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = h.getOutputStream()) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + (jpeg == null ? "" : "me.jpg")
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (jpeg != null) out.write(jpeg);
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = h.getInputStream()) {
            in.transferTo(html);
        }
        String s = html.toString(StandardCharsets.UTF_8);
        s = s.substring(s.indexOf("alert(\"") + 7, s.indexOf("\");</script>"));
        return s.replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** A page's alert reaches the app only with JavaScript on; the WebView hands it to the chrome client. */
    private static void alert(WebView web, String page, String message) {
        assertTrue("the page's alert needs JavaScript", web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebChromeClient().onJsAlert(web, page, message, new JsResult(r -> { }));
    }

    private ActivityController<ProfileActivity> profile;

    @After
    public void close() {
        if (profile != null) profile.pause().stop().destroy();
    }

    @Test
    public void changeMyPhotoThroughTheUploadPage() throws Exception {
        Store.User me = loggedIn("minji@example.com", "Minji Kim", "01012345678");
        String path = app().getString(R.string.MY_PROFILE_IMG_PATH);
        synchronized (store) {
            store.uploads.put("/USER/IMG/upload/u" + me.id + "_old.jpg", new byte[] {1});
            me.profileImage = path + "u" + me.id + "_old.jpg";
        }
        GC.gSing().S_image = me.profileImage;
        GC.gSing().S_name = "Minji Kim";
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile.get().findViewById(R.id.my_menu2).performClick();
        ProfileImgUpload d = next(ProfileImgUpload.class);
        WebView web = d.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://upload.example/USER/IMG/up_img.php?userid=" + me.id, page);

        // sent without a picture: the page's message is shown and the dialog stays
        alert(web, page, post(page, null));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please choose an image to upload.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertFalse(d.isFinishing());

        alert(web, page, post(page, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        waitFor(d::isFinishing);
        assertEquals(9, shadowOf(d).getResultCode());
        synchronized (store) {
            assertTrue(me.profileImage.startsWith(path + "u" + me.id + "_"));
            assertEquals(me.profileImage, GC.gSing().S_image);
            assertTrue(store.uploads.containsKey(me.profileImage.substring("http://upload.example".length())));
            assertFalse(store.uploads.containsKey("/USER/IMG/upload/u" + me.id + "_old.jpg"));
        }
    }
}
