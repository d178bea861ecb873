/*
 * Covers adding members to an existing group. It tests picks from the phone's contacts, a number
 * typed on the pager's second page, and deselecting a contact through its tag while a search hides
 * its row. Numbers already in the group are refused with a toast. New numbers without an account
 * are stored with a null user id and their digits without dashes, and an SMS invitation is started
 * for them. Results are read from the store once the add screen finishes.
 */
package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.viewpager.widget.ViewPager;

import co.lujun.androidtagview.TagView;

import com.velterix.web.R;
import com.velterix.web.View.Group.GroupDetailActivity;
import com.velterix.web.View.Group.GroupMoreAddPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** C2: the owner adds members to a group, from the contacts or as a typed number. */
public class AddMembersTest extends GroupJobTest {
    @Test
    public void addMembersFromContacts() {
        // Ann's number is already a member, Bob has an account but is not yet a member, and Dan's
        // number is unknown to the server.
        Store.User ann = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222");
        Store.User bob = store.addUser("E", "bob@mail.example", "Bob", "secret1!", "010-3333-4444");
        Store.Group g = group("Hikers", me, ann.phone);
        // The contacts are added as Dan, Bob, Ann, yet row 0 turns out to be Ann, so the list is
        // not in insertion order.
        HostContacts.install().add("Dan", "010-5555-6666").add("Bob", "010-3333-4444").add("Ann", "010-1111-2222");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, detailIntent(g, me)).setup().get();
        tap(detail.findViewById(R.id.addMemberLayout));
        GroupMoreAddPagerActivity more = next(GroupMoreAddPagerActivity.class);
        ListView list = contacts(more);
        shadowOf(list).performItemClick(0);
        // Tapping Ann only gives the already-member toast; she is not picked.
        assertEquals("Ann is already in this group.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        // Bob and Dan are picked, and next submits them.
        tap(more.findViewById(R.id.nextBtn));

        waitFor(more::isFinishing);
        synchronized (store) {
            // Four members: me, Ann, Bob and Dan.
            assertEquals(4, g.members.size());
            assertNotNull(Store.member(g, bob.id));
            // Dan is stored without a user id, and his number keeps only its digits.
            assertEquals(1, g.members.stream().filter(m -> m.userId == null && m.phone.equals("01055556666")).count());
        }
        // The started intent is an SMS invitation to Dan's digits.
        assertEquals("smsto:01055556666", shadowOf(app()).getNextStartedActivity().getDataString());
        assertNothingInCleartext();
    }

    @Test
    public void addTypedNumber() {
        Store.Group g = group("Hikers", me, "010-1111-2222");
        HostContacts.install();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(app(), GroupMoreAddPagerActivity.class).putExtra("gname", g.gname).putExtra("gorderEmail", me.email);
        GroupMoreAddPagerActivity more = Robolectric.buildActivity(GroupMoreAddPagerActivity.class, intent).setup().get();

        // the tab is tapped before the contacts are in: nothing happens yet
        tap(more.findViewById(R.id.directBtn));
        // contacts waits for the contact list, after which the same tab tap switches the pager to
        // its second page.
        contacts(more);
        tap(more.findViewById(R.id.directBtn));
        ViewPager pager = more.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        SearchView typed = null;
        // The typed-number page is found as the page without a group list, and its SearchView is
        // taken from it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.groupListView) == null) typed = page.findViewById(R.id.groupPeopleText);
        }

        typed.setQuery("01011112222", true);
        // A number already in the group is refused with a toast and opens no confirmation.
        assertEquals("01011112222 is already in this group.", ShadowToast.getTextOfLatestToast());
        assertNull(alert());
        typed.setQuery("01077778888", true);
        // A new number asks for confirmation; the positive answer adds it.
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        waitFor(more::isFinishing);
        synchronized (store) {
            assertEquals(1, g.members.stream().filter(m -> m.userId == null && m.phone.equals("01077778888")).count());
        }
        assertEquals("smsto:01077778888", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void crossOnTagOfContactHiddenBySearch() {
        // A group with only me as member, so a single addition gives two members.
        Store.Group g = group("Tom & Jerry", me); // the "&" must travel encoded
        // Dan has two numbers, so picking him opens a choice of number.
        HostContacts.install().add("Bob", "010-3333-4444").add("Dan", "010-5555-6666", "010-7777-8888");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(app(), GroupMoreAddPagerActivity.class).putExtra("gname", g.gname).putExtra("gorderEmail", me.email);
        GroupMoreAddPagerActivity more = open(GroupMoreAddPagerActivity.class, intent).get();
        ListView list = contacts(more);
        shadowOf(list).performItemClick(0);

        // Bob is picked, then hidden by a search; Dan is picked with the second of his numbers
        ((SearchView) ((View) list.getParent()).findViewById(R.id.groupPeopleText)).setQuery("Dan", true);
        // After the search, row 0 is Dan; tapping him opens a list dialog, and its item 1 is his
        // second number.
        shadowOf(list).performItemClick(0);
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // The count stays at 2 because Bob stays picked while his row is hidden by the search.
        assertEquals("2", text(more, R.id.selectCountTextView));
        ViewGroup tags = more.findViewById(R.id.tagView);
        assertEquals("Bob", ((TagView) tags.getChildAt(0)).getText().toString());
        ((TagView) tags.getChildAt(0)).performCrossClick();
        assertEquals("1", text(more, R.id.selectCountTextView));
        tap(more.findViewById(R.id.nextBtn));

        waitFor(more::isFinishing);
        synchronized (store) {
            // Only Dan is added, with his second number as digits, after me as the first member.
            assertEquals(2, g.members.size());
            assertEquals("01077778888", g.members.get(1).phone);
        }
    }
}
