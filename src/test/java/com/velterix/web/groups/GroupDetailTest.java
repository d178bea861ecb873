/*
 * Opens a group's detail screen for me as owner, with two registered members and one known only by
 * number, and works each control in turn. It waits for the list and the loading layout after every
 * step, then checks the change both on screen and on my member record in the Store. It covers the
 * push switch, the per-member share switch and removing the number-only member. Store reads take
 * the store's lock.
 */
package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.velterix.web.R;
import com.velterix.web.View.Group.GroupDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** C5: the group's detail: members, push on or off, sharing my position with a member or not, deleting a member. */
public class GroupDetailTest extends GroupJobTest {
    @Test
    public void groupDetail() {
        Store.User ann = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222");
        Store.User bob = store.addUser("E", "bob@mail.example", "Bob", "secret1!", "010-3333-4444");
        // Four members: me, Ann, Bob and "010-5555-6666", which belongs to no account.
        Store.Group g = group("Hikers", me, ann.phone, bob.phone, "010-5555-6666");
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, detailIntent(g, me)).setup().get();
        ListView list = detail.findViewById(R.id.listView);
        View loading = detail.findViewById(R.id.loadingLayout);
        waitFor(() -> list.getChildCount() == 4 && loading.getVisibility() == View.GONE);
        assertEquals("Hikers", text(detail, R.id.titleTextView));
        assertEquals("Me", name(list, 0));
        // A member without an account is listed by the digits of the number.
        assertEquals("01055556666", name(list, 3));
        // My own row offers no remove button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.peopleRemoveBtn).getVisibility());
        // Sharing cannot be set for the member who has no account.
        assertFalse(share(list, 3).isEnabled());
        Switch push = detail.findViewById(R.id.switchBtn);
        assertTrue(push.isChecked());

        push.performClick();
        // Turning push off stores "N" in my member's pushEnable.
        waitFor(() -> loading.getVisibility() == View.GONE && "N".equals(mine(g).pushEnable));
        assertFalse(push.isChecked());

        share(list, 1).performClick();
        // Turning sharing off for Ann records her email in my member's notShareSpace. Bob's switch
        // stays on.
        waitFor(() -> loading.getVisibility() == View.GONE && ann.email.equals(mine(g).notShareSpace));
        assertFalse(share(list, 1).isChecked());
        assertTrue(share(list, 2).isChecked());

        // Removes the number-only member (row 3), so the list drops to three rows and the Store to
        // three members.
        list.getChildAt(3).findViewById(R.id.peopleRemoveBtn).performClick();
        waitFor(() -> list.getChildCount() == 3 && loading.getVisibility() == View.GONE);
        synchronized (store) {
            assertEquals(3, g.members.size());
        }
        assertNothingInCleartext();
    }

    /**
     * My member record in the group, read under the store's lock.
     */
    private Store.Member mine(Store.Group g) {
        synchronized (store) {
            return Store.member(g, me.id);
        }
    }

    private static String name(ListView list, int i) {
        return text(list.getChildAt(i), R.id.peopleName);
    }

    private static Switch share(ListView list, int i) {
        return list.getChildAt(i).findViewById(R.id.mySpaceOnOff);
    }
}
