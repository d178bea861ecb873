/*
 * Checks the credit history screen opened from the notice screen. Ledger entries are written
 * straight into the store, and the screen must list them newest first with a label for their kind,
 * or say the history is empty.
 */
package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;
import com.velterix.web.View.Noti.NotiSetUseListActivity;

import org.junit.Test;

/** G4: the group's credit history and counts. */
public class UsageHistoryTest extends NoticeTest {

    /**
     * Reads a text view of list row i.
     */
    private static String cell(ListView list, int i, int id) {
        return text(row(list, i), id);
    }

    @Test
    public void historyListsChargesSendsAndReturnsNewestFirst() {
        // 27 credits match the ledger below: 30 charged, minus 3 used, plus 3 returned, minus 3
        // used.
        ownerWithGroup(27);
        synchronized (store) {
            group.gname = "Kim & Lee";
            store.ledger(group, "C", "Welcome credits", 30);
            store.ledger(group, "U", "Picnic", 3);
            store.ledger(group, "B", "Picnic", 3);
            store.ledger(group, "U", "Dinner", 3);
        }
        NotiSetActivity notices = openNotices().get();
        notices.findViewById(R.id.useListBtn).performClick();
        NotiSetUseListActivity history = next(NotiSetUseListActivity.class);
        ListView list = history.findViewById(R.id.listView);
        // Waits for all four rows and for the loading view to be gone.
        waitFor(() -> list.getAdapter().getCount() == 4 && history.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertEquals("27 alerts", text(history, R.id.notiCount));
        assertEquals("3 people", text(history, R.id.groupCount));
        // "Dinner" was written last, so it is row 0. The return sits at row 1 and the first charge
        // at row 3.
        assertEquals("Dinner", cell(list, 0, R.id.title));
        assertEquals(history.getString(R.string.NOTI_SET_USE_COUNT_TEXT), cell(list, 0, R.id.use_type));
        assertEquals(history.getString(R.string.NOTI_SET_BACK_COUNT_TEXT), cell(list, 1, R.id.use_type));
        assertEquals("Welcome credits", cell(list, 3, R.id.title));
        assertEquals(history.getString(R.string.NOTI_SET_CHARGE_COUNT_TEXT), cell(list, 3, R.id.use_type));
        // A charge row shows its amount as a count of alerts.
        assertEquals("30 alerts", cell(list, 3, R.id.use_count));
        assertNothingInCleartext();
    }

    @Test
    public void emptyHistorySaysSo() {
        // With no ledger entries the screen shows the empty-history alert and an empty list.
        ownerWithGroup(0);
        NotiSetActivity notices = openNotices().get();
        notices.findViewById(R.id.useListBtn).performClick();
        NotiSetUseListActivity history = next(NotiSetUseListActivity.class);
        waitFor(() -> alert() != null);
        assertEquals("No credits have been used or charged yet.", alert());
        assertEquals(0, ((ListView) history.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
