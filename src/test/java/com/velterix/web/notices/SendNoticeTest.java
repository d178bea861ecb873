/*
 * Covers sending a notice at once. The first test shows that an empty body is refused. It then
 * uploads a JPEG through the upload page and sends the notice, which must reach all three members
 * at one credit each, with the uploaded image's URL. The second test starts the group with 2
 * credits and expects the server to refuse, leaving credits and sent pushes untouched.
 */
package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.velterix.web.Dialog.Noti.PushImgUpload;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** G2: send a notice now, with title, text and an image uploaded through the upload page. */
public class SendNoticeTest extends NoticeTest {

    @Test
    public void noticeWithImageGoesToEveryMemberAndCostsOneCreditEach() throws Exception {
        ownerWithGroup(30);
        ActivityController<NotiSetActivity> c = openNotices();
        NotiSetActivity notices = c.get();
        EditText title = notices.findViewById(R.id.push_title);
        EditText body = notices.findViewById(R.id.push_body);

        title.setText("Dinner");
        // Only the title is set, so the empty-body toast appears and nothing is sent.
        notices.findViewById(R.id.nextBtn).performClick();
        assertEquals(notices.getString(R.string.TOAST_NOTI_EMPTY), ShadowToast.getTextOfLatestToast());

        notices.findViewById(R.id.ImgSelectBtn).performClick();
        // The notice screen is paused while the upload page is in front and resumed after it
        // finishes, the lifecycle it gets on a device.
        c.pause();
        PushImgUpload upload = next(PushImgUpload.class);
        popUp(upload.findViewById(R.id.webView)); // a link of the page opens in a new window: the page still uploads
        upload(upload.findViewById(R.id.webView), JPEG);
        // The upload page closes itself once the upload is done.
        assertTrue(upload.isFinishing());
        c.resume();
        String image = text(notices, R.id.imageName);
        // The file name shown comes from the upload and keeps the JPEG extension.
        assertTrue(image, image.endsWith(".jpg"));

        body.setText("At seven, at home.");
        notices.findViewById(R.id.nextBtn).performClick();
        // 30 minus 3 members at one credit each gives 27.
        waitFor(() -> text(notices, R.id.notiCount).equals("27 alerts"));
        // A successful send clears the title and the image name for the next notice.
        assertEquals("", title.getText().toString());
        assertEquals("", text(notices, R.id.imageName));
        synchronized (store) {
            assertEquals(27, group.pushCount);
            // One sent push per member: three.
            assertEquals(3, store.sentPushes.size());
            Store.SentPush p = store.sentPushes.get(0);
            assertEquals("Dinner", p.title);
            assertEquals("At seven, at home.", p.body);
            // The push's image is the upload host followed by the same path the server stored the
            // file under.
            assertEquals("http://upload.example/PUSH/IMG/upload/" + image, p.image);
            assertTrue(store.uploads.containsKey("/PUSH/IMG/upload/" + image));
        }
        assertNothingInCleartext();
    }

    @Test
    public void theServerRefusesANoticeTheCreditsDoNotCover() {
        // 2 credits are fewer than the 3 members, so the screen shows its cannot-send notice.
        ownerWithGroup(2);
        NotiSetActivity notices = openNotices().get();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.cannotPush).getVisibility());
        ((EditText) notices.findViewById(R.id.push_title)).setText("Dinner");
        ((EditText) notices.findViewById(R.id.push_body)).setText("At seven.");
        notices.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> alert() != null);
        // The server names the 3 credits this group needs.
        assertEquals("Not enough credits: this group needs 3.", alert());
        synchronized (store) {
            assertEquals(2, group.pushCount);
            assertEquals(0, store.sentPushes.size());
        }
    }
}
