package com.velterix.web.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velterix.web.R;
import com.velterix.web.View.Group.GroupRenameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** C3: the owner renames a group (from Home's edit menu). */
public class RenameGroupTest extends GroupJobTest {
    @Test
    public void renameGroup() {
        // Ann owns a group named Hikers, so that name is taken.
        group("Hikers", store.addUser("E", "ann@mail.example", "Ann", "secret1!", "010-1111-2222"));
        Store.Group g = group("Walkers", me);
        // The screen gets the current name and the owner's name and email as extras.
        Intent intent = new Intent(app(), GroupRenameActivity.class)
                .putExtra("gname", g.gname).putExtra("gorderName", me.name).putExtra("gorderEmail", me.email);
        GroupRenameActivity rename = Robolectric.buildActivity(GroupRenameActivity.class, intent).setup().get();
        EditText name = rename.findViewById(R.id.groupEditText);
        View nextBtn = rename.findViewById(R.id.nextBtn);
        assertEquals("Walkers", name.getText().toString());
        // "Walkers" is 7 characters, shown against the 20 of the label.
        assertEquals("7/20", text(rename, R.id.howMuchTextView));

        // The clear button empties the field, so the next tap meets an empty name.
        tap(rename.findViewById(R.id.groupClearBtn));
        tap(nextBtn);
        assertFalse(nextBtn.isClickable());
        assertEquals(View.GONE, rename.findViewById(R.id.loadingLayout).getVisibility());

        name.setText("Hikers");
        tap(nextBtn);
        waitFor(() -> "This group name is already in use.".equals(alert()));

        name.setText("Trail club");
        tap(nextBtn);
        waitFor(rename::isFinishing);
        synchronized (store) {
            // The Store's group object is renamed in place, so the reference taken before still
            // shows the new name.
            assertEquals("Trail club", g.gname);
        }
        assertNothingInCleartext();
    }
}
