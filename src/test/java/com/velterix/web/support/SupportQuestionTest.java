/*
 * Tests the my-questions list and the form for writing a question with images attached.
 * openQuestions waits for both the expected row count and the hidden loading layer. attach taps a
 * file row on the form, pauses the form and takes the SupportImgUpload dialog it starts. That
 * dialog's WebView page is then driven by upload() and popUp(). The uploaded file name reaches the
 * form through the user_support_img_path1 preference, and the tests check that this preference is
 * emptied after sending or dropping the file.
 */
package com.velterix.web.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velterix.web.Dialog.Support.SupportImgUpload;
import com.velterix.web.R;
import com.velterix.web.View.Support.SupportQuestionActivity;
import com.velterix.web.View.Support.SupportQuestionWriteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** F5-F6: my questions, and writing one with images through the upload dialog. */
public class SupportQuestionTest extends SupportScreens {
    Store.User me;
    ActivityController<SupportQuestionActivity> questions;
    ListView list;

    @Before
    public void myQuestions() {
        me = loggedIn("mina@test.example", "Mina", "01055550001");
        // Granting storage and camera keeps the upload dialog from stopping on a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    void openQuestions(int rows) {
        questions = open(SupportQuestionActivity.class, new Intent(app(), SupportQuestionActivity.class));
        list = questions.get().findViewById(R.id.listView);
        // Waiting only for the count could pass while the loading layer is still showing, so both
        // must hold.
        waitFor(() -> list.getAdapter().getCount() == rows && questions.get().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
    }

    /** Taps attachment row n of the form and returns the upload dialog it opens. */
    ActivityController<SupportImgUpload> attach(ActivityController<SupportQuestionWriteActivity> write, int rowId) {
        write.get().findViewById(rowId).performClick();
        write.pause();
        return started(SupportImgUpload.class);
    }

    /**
     * Returns the dialog's WebView, which upload() and popUp() act on.
     */
    static WebView web(ActivityController<SupportImgUpload> dialog) {
        return dialog.get().findViewById(R.id.webView);
    }

    /**
     * Returns the file name shown in the form's first attachment row, which is empty when nothing
     * is attached.
     */
    static String row1(ActivityController<SupportQuestionWriteActivity> write) {
        return text(write.get(), R.id.imageName);
    }

    @Test
    public void myQuestionsOpenShowTheAnswerDeleteAndEdit() {
        // One question is answered and has file s50.jpg; the other has no answer and has s51.jpg.
        Store.Question asked = question(me, "How do I add a member?", "Tap Add in the group.", "s50.jpg");
        Store.Question waiting = question(me, "Why is my map empty?", "", "s51.jpg");
        openQuestions(2);
        View first = row(list, 0);
        assertEquals(asked.title, text(first, R.id.questionTitle));
        assertEquals(app().getString(R.string.SUPPORT_QUESTION_ANSWERED), text(first, R.id.questionState));
        assertEquals(app().getString(R.string.SUPPORT_QUESTION_WAITING), text(row(list, 1), R.id.questionState));
        // Both the question body and the answer start collapsed.
        assertFalse(shown(first, R.id.questionBodyLayout));
        assertFalse(shown(first, R.id.answerBody));

        // Tapping the question header and the answer header expands both. The row is then fetched
        // again because the adapter rebinds it.
        first.findViewById(R.id.questionLayout).performClick();
        first.findViewById(R.id.answerLayout).performClick();
        first = row(list, 0);
        assertEquals(asked.body, text(first, R.id.questionBody));
        assertEquals("s50.jpg", text(first, R.id.questionFiles));
        assertEquals(asked.answer, text(first, R.id.answerBody));

        // Deleting the unanswered question removes both its record and its uploaded file from the
        // store.
        row(list, 1).findViewById(R.id.delBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        synchronized (store) {
            assertFalse(store.questions.contains(waiting));
            assertFalse(store.uploads.containsKey("/SUPPORT/IMG/upload/s51.jpg"));
        }

        // Edit opens the form filled with the question's title, body and first attachment.
        row(list, 0).findViewById(R.id.editBtn).performClick();
        questions.pause();
        ActivityController<SupportQuestionWriteActivity> edit = started(SupportQuestionWriteActivity.class);
        TextView title = edit.get().findViewById(R.id.title), body = edit.get().findViewById(R.id.body);
        assertEquals(asked.title, title.getText().toString());
        assertEquals(asked.body, body.getText().toString());
        assertEquals("s50.jpg", row1(edit));
        body.setText("How do I add two members at once?");
        // The checkbox must be ticked before the form sends, as the next test shows.
        edit.get().findViewById(R.id.checkBox).performClick();
        edit.get().findViewById(R.id.nextBtn).performClick();
        waitFor(() -> edit.get().isFinishing());
        synchronized (store) {
            // Editing changes the question in place: there is still one question, with the new
            // body and the same attachment.
            assertEquals(1, store.questions.size());
            assertEquals("How do I add two members at once?", asked.body);
            assertEquals("s50.jpg", asked.attachments[0]);
        }
        assertNothingInCleartext();
    }

    @Test
    public void writeAQuestionWithAnImageOnlyOnceTheBoxIsTicked() throws Exception {
        openQuestions(0);
        // With no questions, the list shows its empty layout.
        assertTrue(shown(questions.get().getWindow().getDecorView(), R.id.empty_layout));
        questions.get().findViewById(R.id.nextBtn).performClick();
        questions.pause();
        ActivityController<SupportQuestionWriteActivity> write = started(SupportQuestionWriteActivity.class);
        ActivityController<SupportImgUpload> dialog = attach(write, R.id.imageName);
        // The question upload page has no user id in its URL, unlike the profile photo page.
        assertEquals("https://upload.example/SUPPORT/IMG/up_img.php", shadowOf(web(dialog)).getLastLoadedUrl());

        upload(web(dialog), new byte[0]);
        assertEquals("Please choose an image to upload.", alert());
        assertFalse(dialog.get().isFinishing());
        // The page's alert is dismissed before the next upload is tried.
        answerAlert(AlertDialog.BUTTON_POSITIVE);

        popUp(web(dialog)); // a link of the page opens in a new window: the page still uploads
        upload(web(dialog), JPEG);
        // The dialog passes the uploaded file's name to the form through this preference.
        String name = prefs().getString("user_support_img_path1", "");
        synchronized (store) {
            assertTrue(store.uploads.containsKey("/SUPPORT/IMG/upload/" + name));
        }
        back(dialog, write);
        assertEquals(name, row1(write));
        // Filling the first attachment row reveals the second one.
        assertTrue(shown(write.get().getWindow().getDecorView(), R.id.imageName2));

        ((TextView) write.get().findViewById(R.id.title)).setText("Photos & map");
        ((TextView) write.get().findViewById(R.id.body)).setText("My photo does not show.");
        View send = write.get().findViewById(R.id.nextBtn);
        send.performClick();
        // With the box unticked, sending does nothing: the form stays open and the loading layer
        // stays hidden.
        assertFalse(write.get().isFinishing());
        assertEquals(View.GONE, write.get().findViewById(R.id.loadingLayout).getVisibility());

        write.get().findViewById(R.id.checkBox).performClick();
        send.performClick();
        waitFor(() -> write.get().isFinishing());
        synchronized (store) {
            Store.Question q = store.questions.get(0);
            assertEquals(me.id, q.userId);
            assertEquals("Photos & map", q.title);
            assertEquals("My photo does not show.", q.body);
            assertEquals(name, q.attachments[0]);
        }
        // Sending empties the preference so the next form starts with no attachment.
        assertEquals("", prefs().getString("user_support_img_path1", "x"));
        back(write, questions);
        // Resuming the list makes it load again, and it now shows the new question.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertNothingInCleartext();
    }

    /** Tapping a filled row again: a new image replaces the old file; closing the dialog instead drops it. */
    @Test
    public void reattachingReplacesTheOldFileAndClosingDropsIt() throws Exception {
        // The form is opened directly, with no list screen below it.
        ActivityController<SupportQuestionWriteActivity> write = open(SupportQuestionWriteActivity.class, new Intent(app(), SupportQuestionWriteActivity.class));
        ActivityController<SupportImgUpload> dialog = attach(write, R.id.imageName);
        upload(web(dialog), JPEG);
        back(dialog, write);
        String first = row1(write);

        dialog = attach(write, R.id.imageName);
        upload(web(dialog), JPEG);
        // The dialog is copied to a final local variable because the lambda needs one that does
        // not change.
        ActivityController<SupportImgUpload> replacing = dialog;
        // A second upload from a filled row finishes the dialog by itself and deletes the file it
        // replaces.
        waitFor(() -> replacing.get().isFinishing());
        back(dialog, write);
        String second = row1(write);
        assertFalse(second.equals(first));
        synchronized (store) {
            assertFalse(store.uploads.containsKey("/SUPPORT/IMG/upload/" + first));
            assertTrue(store.uploads.containsKey("/SUPPORT/IMG/upload/" + second));
        }

        dialog = attach(write, R.id.imageName);
        // Closing the dialog without uploading drops the row's current file.
        dialog.get().findViewById(R.id.closeBtn).performClick();
        back(dialog, write);
        // The drop happens after the dialog returns, so the test waits for the row to empty.
        waitFor(() -> row1(write).isEmpty());
        synchronized (store) {
            assertFalse(store.uploads.containsKey("/SUPPORT/IMG/upload/" + second));
        }
        // Dropping the file also empties the preference.
        assertEquals("", prefs().getString("user_support_img_path1", "x"));
    }
}
