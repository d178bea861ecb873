/*
 * Tests the support hub reached from the profile bell. It covers the count marks beside the hub's
 * entries, the notices list, the news list, the FAQ categories, and the mark on my questions.
 * mark() reads one badge: an expected null means the badge must be hidden, and any other value
 * means it must be visible with exactly that text. A list screen is opened by clicking in the hub,
 * pausing the hub and taking the started activity. back() then resumes the hub, which recounts its
 * marks. Expected titles and bodies are read from store.list(...) rather than written out.
 */
package com.velterix.web.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velterix.web.R;
import com.velterix.web.View.Profile.ProfileActivity;
import com.velterix.web.View.Support.SupportActivity;
import com.velterix.web.View.Support.SupportNotiActivity;
import com.velterix.web.View.Support.SupportPushActivity;
import com.velterix.web.View.Support.SupportQnaActivity;
import com.velterix.web.View.Support.SupportQuestionActivity;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** F1-F4: the support hub and its marks, notices, news and the FAQ. */
public class SupportHubTest extends SupportScreens {
    Store.User me;

    @Before
    public void user() {
        me = loggedIn("mina@test.example", "Mina", "01055550001");
    }

    /**
     * Opens the hub directly, without going through the profile bell.
     */
    ActivityController<SupportActivity> hub() {
        return open(SupportActivity.class, new Intent(app(), SupportActivity.class));
    }

    /**
     * Reads the badge with the given id: null text means it must be GONE, any other text means it
     * must be VISIBLE with that exact string.
     */
    static boolean mark(ActivityController<SupportActivity> hub, int id, String text) {
        TextView t = hub.get().findViewById(id);
        return text == null ? t.getVisibility() == View.GONE : t.getVisibility() == View.VISIBLE && t.getText().toString().equals(text);
    }

    @Test
    public void bellOpensTheHubWithItsMarksAndEachPart() {
        // An answered question is seeded so the hub shows "N" on my questions.
        question(me, "Where is my group?", "Open Home.", "");
        ActivityController<ProfileActivity> profile = open(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        TextView unread = profile.get().findViewById(R.id.pushTextView);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("2", unread.getText().toString());

        profile.get().findViewById(R.id.notiBtn).performClick();
        // Takes the hub activity that the bell click started.
        ActivityController<SupportActivity> hub = started(SupportActivity.class);
        // The news mark is already set when the hub opens. It is checked again after the notices
        // and questions marks load, to show that loading them leaves it as it was.
        assertTrue(mark(hub, R.id.pushNewText, "2"));
        waitFor(() -> mark(hub, R.id.notiNewText, "3") && mark(hub, R.id.questionNewText, "N"));
        assertTrue(mark(hub, R.id.pushNewText, "2"));

        // The buttons and screen classes are paired by index. Each click must start the matching
        // screen, and reading the next started intent uses it up before the next click.
        int[] buttons = {R.id.supportNotiBtn, R.id.supportPushBtn, R.id.supportQnaBtn, R.id.supportQuestionBtn};
        Class<?>[] parts = {SupportNotiActivity.class, SupportPushActivity.class, SupportQnaActivity.class, SupportQuestionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.get().findViewById(buttons[i]).performClick();
            assertEquals(parts[i].getName(), shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
        }
        assertNothingInCleartext();
    }

    @Test
    public void noticesNewestFirstOpenAndAreMarkedReadOnLeaving() {
        ActivityController<SupportActivity> hub = hub();
        waitFor(() -> mark(hub, R.id.notiNewText, "3"));
        hub.get().findViewById(R.id.supportNotiBtn).performClick();
        // The hub is paused as the system would pause it when a screen covers it, so the later
        // resume in back() makes it refresh.
        hub.pause();
        ActivityController<SupportNotiActivity> notices = started(SupportNotiActivity.class);
        ListView list = notices.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The newest notice is the one with the largest id, and the list must show it first.
        Map<String, Object> newest = store.list("notices").stream().max(Comparator.comparing(n -> ((Number) n.get("id")).longValue())).get();
        View first = row(list, 0);
        assertEquals(newest.get("title"), text(first, R.id.notiTitle));
        assertEquals(newest.get("date"), text(first, R.id.notiDate));
        // A notice's body stays collapsed until its row is tapped.
        assertFalse(shown(first, R.id.notiBodyLayout));

        // Row 0 is fetched again after the click because the adapter rebinds its views.
        list.performItemClick(null, 0, 0);
        first = row(list, 0);
        assertTrue(shown(first, R.id.notiBodyLayout));
        assertEquals(newest.get("body"), text(first, R.id.notiBody));

        notices.get().findViewById(R.id.closeBtn).performClick();
        back(notices, hub);
        // Closing the notices marks them read, so the hub's notices badge hides.
        waitFor(() -> mark(hub, R.id.notiNewText, null));
    }

    @Test
    public void newsShowsMyPushesAndBackMarksThemRead() {
        // A second user's notice must not appear in this user's news.
        Store.User other = store.addUser("E", "bob@test.example", "Bob", "secret1!", "01055550002");
        Store.Notice mine = new Store.Notice(), theirs = new Store.Notice();
        synchronized (store) {
            // The other user's notice is added first, so this user's notice gets the larger id; to
            // holds the one user each notice is addressed to.
            for (Store.Notice n : new Store.Notice[] {theirs, mine}) {
                n.id = store.nextId();
                n.title = n == mine ? "Hikers: meet at 9" : "Bikers: meet at 10";
                n.body = "Bring water.";
                n.img = "";
                n.date = store.date();
                n.time = store.time();
                n.to = Set.of((n == mine ? me : other).id);
                store.notices.add(n);
            }
        }
        ActivityController<SupportActivity> hub = hub();
        // The other user's notice is not counted, so the badge shows 3.
        waitFor(() -> mark(hub, R.id.pushNewText, "3"));
        hub.get().findViewById(R.id.supportPushBtn).performClick();
        hub.pause();
        ActivityController<SupportPushActivity> news = started(SupportPushActivity.class);
        ListView list = news.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("Hikers: meet at 9", text(first, R.id.pushTitle));
        // The date line joins the notice's date and time with a space.
        assertEquals(mine.date + " " + mine.time, text(first, R.id.pushDate));
        // The row after this user's notice shows the store's news at index 1.
        assertEquals(store.list("news").get(1).get("push_title"), text(row(list, 1), R.id.pushTitle));

        news.get().findViewById(R.id.backBtn).performClick();
        // Leaving news stores the newest shown id as the read index, which is this user's notice.
        assertEquals(String.valueOf(mine.id), prefs().getString("user_support_push_idx", ""));
        back(news, hub);
        waitFor(() -> mark(hub, R.id.pushNewText, null));
    }

    @Test
    public void faqOpensOnTheFirstCategoryAndSwitches() {
        ActivityController<SupportQnaActivity> faq = open(SupportQnaActivity.class, new Intent(app(), SupportQnaActivity.class));
        TextView menu1 = faq.get().findViewById(R.id.menu1), menu7 = faq.get().findViewById(R.id.menu7);
        ListView list = faq.get().findViewById(R.id.listView);
        List<Map<String, Object>> accounts = category(1);
        // The FAQ opens on category 1, so the row count must equal the number of entries of type
        // 1.
        waitFor(() -> list.getAdapter().getCount() == accounts.size());
        assertEquals(accounts.get(0).get("title"), text(row(list, 0), R.id.notiTitle));
        // FAQ rows use the same row layout as notices, with the date hidden.
        assertFalse(shown(row(list, 0), R.id.notiDate));
        int red = app().getColor(R.color.SUPPORT_QNA_RED);
        // The selected category tab has the SUPPORT_QNA_RED background; 384 checks that the tab
        // left behind turns white.
        assertEquals(red, ((ColorDrawable) menu1.getBackground()).getColor());

        assertEquals("Purchases", menu7.getText().toString());
        menu7.performClick();
        Map<String, Object> buying = category(7).get(0);
        // The wait also matches the first title, because category 7 could have as many entries as
        // category 1.
        waitFor(() -> list.getAdapter().getCount() == category(7).size() && text(row(list, 0), R.id.notiTitle).equals(buying.get("title")));
        assertEquals(red, ((ColorDrawable) menu7.getBackground()).getColor());
        assertEquals(app().getColor(R.color.WHITE), ((ColorDrawable) menu1.getBackground()).getColor());

        // Tapping the first row expands it to show that entry's body.
        list.performItemClick(null, 0, 0);
        assertEquals(buying.get("body"), text(row(list, 0), R.id.notiBody));
    }

    /**
     * Returns the store's FAQ entries whose numeric type equals the given category.
     */
    List<Map<String, Object>> category(int type) {
        return store.list("faq").stream().filter(f -> ((Number) f.get("type")).intValue() == type).collect(Collectors.toList());
    }

    /** The questions screen keeps the last answered question as seen; an answer to a newer one marks it again. */
    @Test
    public void anAnswerToANewerQuestionMarksMyQuestionsAgain() {
        question(me, "How do I leave a group?", "Tap Edit on Home.", "");
        ActivityController<SupportActivity> hub = hub();
        waitFor(() -> mark(hub, R.id.questionNewText, "N"));
        hub.get().findViewById(R.id.supportQuestionBtn).performClick();
        hub.pause();
        ActivityController<SupportQuestionActivity> questions = started(SupportQuestionActivity.class);
        ListView list = questions.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Closing the list records the answered question as seen, so the hub's mark hides.
        questions.get().findViewById(R.id.closeBtn).performClick();
        back(questions, hub);
        waitFor(() -> mark(hub, R.id.questionNewText, null));

        // A newer answered question is added while the hub is still open.
        question(me, "Can I rename a group?", "Yes, in the group's detail.", "");
        // Pausing and resuming the hub makes it recount; the newer answer shows "N" again.
        hub.pause();
        hub.resume();
        waitFor(() -> mark(hub, R.id.questionNewText, "N"));
    }
}
