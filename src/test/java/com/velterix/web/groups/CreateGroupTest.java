/*
 * Walks a user through creating a group and checks what the Store holds afterwards. The first test
 * goes from the name screen to the contact picker. An empty name is refused without a request and
 * a taken name brings an alert. Picks are counted and a contact the picker turns down is not. The
 * new group must hold me as owner, a registered contact linked by user id, and an unregistered one
 * by bare number, with an SMS invite sent to that number. The second test checks that removing
 * picks by their tags works while a search hides their rows.
 */
package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import co.lujun.androidtagview.TagView;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.View.Group.GroupAddActivity;
import com.velterix.web.View.Group.GroupAddNextPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** C1: create a group: the name check, members picked from the contacts, create. */
public class CreateGroupTest extends GroupJobTest {
    @Test
    public void createGroupFromContacts() {
        // Ann's account number matches one of the contacts below, so picking that contact must
        // make her a member by user id (checked at the end).
        Store.User ann = store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222");
        // A group named Hikers now exists, so typing that name later must be refused.
        group("Hikers", ann);
        // The clicks below rely on row 2 being Cho, the contact the picker turns down with a
        // toast; rows 0 and 1 are Bob and Ann.
        HostContacts.install().add("Bob", "010-3333-4444").add("Ann", "010-1111-2222").add("Cho", "+82 2-555-0000");
        // The picker reads the contacts provider, so READ_CONTACTS is granted before the screen
        // opens.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        GroupAddActivity add = Robolectric.buildActivity(GroupAddActivity.class, new Intent(app(), GroupAddActivity.class)).setup().get();
        EditText name = add.findViewById(R.id.groupEditText);
        tap(add.findViewById(R.id.nextBtn));
        // With an empty name, Next stays unclickable and no loading layout appears, so no request
        // went out.
        assertFalse(add.findViewById(R.id.nextBtn).isClickable());
        assertEquals(View.GONE, add.findViewById(R.id.loadingLayout).getVisibility());

        name.setText("Hikers");
        tap(add.findViewById(R.id.nextBtn));
        // The name check answers asynchronously, so the alert is polled for.
        waitFor(() -> "This group name is already in use.".equals(alert()));

        name.setText("Weekend");
        tap(add.findViewById(R.id.nextBtn));
        GroupAddNextPagerActivity pick = next(GroupAddNextPagerActivity.class);
        ListView list = contacts(pick);
        shadowOf(list).performItemClick(2);
        assertEquals("Cho has no phone number.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        // Cho's refused click adds nothing: two picks, Bob and Ann.
        assertEquals("2", text(pick, R.id.selectCountTextView));
        tap(pick.findViewById(R.id.nextBtn));

        waitFor(() -> pick.isFinishing() && add.isFinishing());
        synchronized (store) {
            Store.Group g = store.groupByName("Weekend");
            assertEquals(me.id, g.ownerId);
            // Three members: me as owner, Ann and Bob.
            assertEquals(3, g.members.size());
            assertTrue(Store.member(g, ann.id) != null);
            // Bob has no account, so he is kept with a null userId and his number stripped of
            // dashes: "010-3333-4444" becomes "01033334444".
            assertTrue(g.members.stream().anyMatch(m -> m.userId == null && m.phone.equals("01033334444")));
        }
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:01033334444", sms.getDataString());
        // The invite body carries the group name in brackets.
        assertTrue(sms.getStringExtra("sms_body").contains("[Weekend]"));
        assertNothingInCleartext();
    }

    @Test
    public void crossOnTagUnpicksThatContact() {
        HostContacts.install().add("Ann", "010-1111-2222").add("Bob", "010-3333-4444").add("Cho", "010-5555-6666");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The picker is opened on its own here, so the name the name screen would have stored in
        // GC is set by hand.
        GC.gSing().S_groupName = "Weekend";
        GroupAddNextPagerActivity pick = Robolectric.buildActivity(GroupAddNextPagerActivity.class).setup().get();
        ListView list = contacts(pick);
        // Tags are added in pick order: Ann, Bob, Cho.
        for (int i = 0; i < 3; i++) shadowOf(list).performItemClick(i);
        // a search hides Ann and Cho, whose tags still show
        ((SearchView) ((View) list.getParent()).findViewById(R.id.groupPeopleText)).setQuery("Bob", true);
        ViewGroup tags = pick.findViewById(R.id.tagView);

        ((TagView) tags.getChildAt(2)).performCrossClick();
        ((TagView) tags.getChildAt(0)).performCrossClick();
        // Cho's tag (index 2) is removed before Ann's (index 0), so the second index still points
        // at Ann. Only Bob's tag is left.
        assertEquals("Bob", ((TagView) tags.getChildAt(0)).getText().toString());
        // The count follows the remaining tags, not the rows the search left visible.
        assertEquals("1", text(pick, R.id.selectCountTextView));
        tap(pick.findViewById(R.id.nextBtn));

        waitFor(pick::isFinishing);
        synchronized (store) {
            Store.Group g = store.groupByName("Weekend");
            assertEquals(2, g.members.size());
            // Index 0 is me, so index 1 is the one pick left, Bob, by bare number.
            assertEquals("01033334444", g.members.get(1).phone);
        }
    }
}
