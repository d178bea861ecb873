/*
 * Runs the profile photo change end to end. A logged-in user who already has a photo file opens
 * the profile and taps the photo menu, which opens the upload dialog; the test checks that the
 * dialog's web page carries the user's id. An empty upload must show the page's alert and keep the
 * dialog open. After a pop-up window, a real image upload must close the dialog and point both the
 * store's user record and the GC singleton at a new file. The old file must also be gone from the
 * store's uploads.
 */
package com.velterix.web.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.velterix.web.AppTest;
import com.velterix.web.Dialog.Profile.ProfileImgUpload;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Profile.ProfileActivity;

import org.junit.Test;

import stubserver.Store;

/** E3 change my photo through the upload page; the photo it replaces is deleted. */
public class ProfilePhotoTest extends AppTest {

    @Test
    public void changeMyPhotoThroughTheUploadPage() throws Exception {
        Store.User me = loggedIn("minji@example.com", "Minji Kim", "01012345678");
        String path = app().getString(R.string.MY_PROFILE_IMG_PATH);
        // The store is read and written under its own lock because the app's requests reach it
        // from other threads. Seeding the old file here lets the last check prove the upload
        // deleted it.
        synchronized (store) {
            store.uploads.put("/USER/IMG/upload/u" + me.id + "_old.jpg", new byte[] {1});
            me.profileImage = path + "u" + me.id + "_old.jpg";
        }
        // The profile screen takes the name and photo from the GC singleton, so they are set to
        // match the seeded record before the screen opens.
        GC.gSing().S_image = me.profileImage;
        GC.gSing().S_name = "Minji Kim";
        // Granting storage and camera first keeps the dialog from stopping on a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open(ProfileActivity.class, new Intent(app(), ProfileActivity.class)).get().findViewById(R.id.my_menu2).performClick();
        ProfileImgUpload d = next(ProfileImgUpload.class);
        WebView web = d.findViewById(R.id.webView);
        // The page URL ends with the user's id, so a user with id 7 loads
        // "...up_img.php?userid=7".
        assertEquals("https://upload.example/USER/IMG/up_img.php?userid=" + me.id, shadowOf(web).getLastLoadedUrl());

        // sent without a picture: the page's message is shown and the dialog stays
        upload(web, new byte[0]);
        assertEquals("Please choose an image to upload.", alert());
        assertFalse(d.isFinishing());

        popUp(web); // a link of the page opens in a new window: the page still uploads
        upload(web, JPEG);
        waitFor(d::isFinishing);
        // The finished dialog must report result code 9 to the profile screen.
        assertEquals(9, shadowOf(d).getResultCode());
        synchronized (store) {
            assertTrue(me.profileImage.startsWith(path + "u" + me.id + "_"));
            assertEquals(me.profileImage, GC.gSing().S_image);
            assertTrue(store.uploads.containsKey(me.profileImage.substring("http://upload.example".length())));
            assertFalse(store.uploads.containsKey("/USER/IMG/upload/u" + me.id + "_old.jpg"));
        }
        assertNothingInCleartext();
    }
}
