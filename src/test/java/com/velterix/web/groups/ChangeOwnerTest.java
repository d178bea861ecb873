package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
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
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Mina", text(list.getChildAt(0), R.id.peopleName));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.peopleCheck)).isChecked());

        shadowOf(list).performItemClick(2);
        assertEquals("01055556666 has not installed the app and cannot become the owner.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(1);
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.peopleCheck)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.peopleCheck)).isChecked());
        tap(change.findViewById(R.id.nextBtn));

        waitFor(change::isFinishing);
        synchronized (store) {
            assertEquals(ann.id, g.ownerId);
        }
        assertNothingInCleartext();
    }
}
