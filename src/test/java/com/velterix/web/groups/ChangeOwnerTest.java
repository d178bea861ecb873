/*
 * Tests the screen where the owner hands the group to another member. The first test checks that
 * the list opens with the current owner checked, and that a number without the app is refused with
 * a toast. Checking another member unchecks the owner, and next writes the new owner id to the
 * store. The second test fills the list with enough invited numbers to scroll. It checks that a
 * row reused after scrolling shows the default picture rather than the picture of the member it
 * held before.
 */
package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.velterix.web.R;
import com.velterix.web.View.Group.GroupChangeOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** C4: the owner hands the group over to another member (from Home's edit menu). */
public class ChangeOwnerTest extends GroupJobTest {
    @Test
    public void handOverOwnership() {
        Store.User ann = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222");
        Store.Group g = group("Hikers", me, ann.phone, "010-5555-6666");
        Intent intent = new Intent(app(), GroupChangeOrderActivity.class)
                .putExtra("gname", g.gname).putExtra("gorderName", me.name).putExtra("gorderEmail", me.email);
        GroupChangeOrderActivity change = Robolectric.buildActivity(GroupChangeOrderActivity.class, intent).setup().get();
        ListView list = change.findViewById(R.id.groupListView);
        // Three rows are expected: me, Ann and the invited number.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Mina", text(list.getChildAt(0), R.id.peopleName));
        // The current owner's row starts checked.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.peopleCheck)).isChecked());

        shadowOf(list).performItemClick(2);
        // The invited number has no account, so it is refused with a toast and stays unchecked.
        assertEquals("01055556666 has not installed the app and cannot become the owner.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(1);
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.peopleCheck)).isChecked());
        // Only one row can be checked: checking Ann clears mine.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.peopleCheck)).isChecked());
        tap(change.findViewById(R.id.nextBtn));

        waitFor(change::isFinishing);
        synchronized (store) {
            // After next, the group's owner id is Ann's.
            assertEquals(ann.id, g.ownerId);
        }
        assertNothingInCleartext();
    }

    /** Scrolled down, Ann's row is used again for an invited number: it shows the default picture, not hers. */
    @Test
    public void aReusedRowDoesNotKeepAnotherMembersPicture() {
        Store.User ann = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222");
        // Ann plus 20 invited numbers give enough rows to scroll; for example, i = 1 gives
        // "010-5555-0001".
        String[] phones = new String[21];
        phones[0] = ann.phone;
        for (int i = 1; i < phones.length; i++) phones[i] = String.format("010-5555-%04d", i);
        synchronized (store) {
            // Ann gets a profile picture before the group is built, so her row loads it.
            ann.profileImage = "http://app-server.example/BANNER/IMG/home_family.png";
        }
        Store.Group g = group("Hikers", me, phones);
        Intent intent = new Intent(app(), GroupChangeOrderActivity.class)
                .putExtra("gname", g.gname).putExtra("gorderName", me.name).putExtra("gorderEmail", me.email);
        ListView list = open(GroupChangeOrderActivity.class, intent).get().findViewById(R.id.groupListView);
        waitFor(() -> list.getChildCount() > 1 && "Ann".equals(text(list.getChildAt(1), R.id.peopleName)));
        ImageView anns = list.getChildAt(1).findViewById(R.id.profileImageView);
        // Waits until Ann's row shows a loaded picture instead of the default mipmap.one.
        waitFor(() -> anns.getDrawable() != null && shadowOf(anns.getDrawable()).getCreatedFromResId() != R.mipmap.one);

        list.scrollListBy(list.getHeight());
        // Scrolling by one list height and idling the main looper lets the list lay out and rebind
        // the rows it reuses.
        shadowOf(Looper.getMainLooper()).idle();
        // Ann's row has left the screen, so its view may now be reused for an invited number.
        assertTrue(list.getFirstVisiblePosition() > 1);
        // Every visible row is an invited number and must show the default picture.
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.profileImageView)).getDrawable();
            assertEquals(R.mipmap.one, shadowOf(shown).getCreatedFromResId());
        }
    }
}
