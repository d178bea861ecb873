package com.velterix.web.support;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velterix.web.AppTest;

import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** The support screens as the system runs them: returned from, and the questions the server holds. */
abstract class SupportScreens extends AppTest {

    /** The screen on top has finished: the one below comes back, then the finished one goes. */
    static void back(ActivityController<?> top, ActivityController<?> below) {
        assertTrue(top.get().isFinishing());
        top.pause();
        below.resume();
        top.stop().destroy();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A question the user asked, with the operator's answer (none when empty) and an attached file on the server. */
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
}
