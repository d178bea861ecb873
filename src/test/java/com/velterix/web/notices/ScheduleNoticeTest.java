/*
 * Drives scheduled sending through the notice screen. dialog() takes the dialog activity the
 * screen started for a result, builds it, lets the test act on it, and hands its result back. The
 * test fills in a notice, picks a date three days ahead and a time of 09:30, and schedules it. It
 * then checks the list, the credits dropping from 30 to 27 and the stored notice, and finally
 * cancels the notice to get the credits back with nothing sent.
 */
package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.velterix.web.Dialog.Noti.PushLatterSetDate;
import com.velterix.web.Dialog.Noti.PushLatterSetTime;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Consumer;

import stubserver.Store;

/** G3: schedule a notice with the date and time dialogs, then cancel it. */
public class ScheduleNoticeTest extends NoticeTest {

    /** Opens the dialog the screen started for a result, lets the test act on it, and gives its result back. */
    private static <T extends Activity> void dialog(Activity from, Class<T> type, Consumer<T> act) {
        // Takes the pending started-for-result intent off the shadow, so each click that opens a
        // dialog needs exactly one dialog() call.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails early if the click started some other screen than the expected dialog.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T d = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(d);
        // Passes back the request code the screen chose, together with the code and data the
        // dialog set, so the screen's onActivityResult handles it as a real return.
        shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    @Test
    public void scheduledNoticeIsListedAndCancellingGivesTheCreditsBack() {
        ownerWithGroup(30);
        NotiSetActivity notices = openNotices().get();
        ((EditText) notices.findViewById(R.id.push_title)).setText("Picnic");
        ((EditText) notices.findViewById(R.id.push_body)).setText("Bring a blanket.");
        // Switches the notice to later sending. Going on with no date or time then gives the
        // missing-date toast and nothing is scheduled.
        notices.findViewById(R.id.enableCheck).performClick();
        notices.findViewById(R.id.nextBtn).performClick();
        assertEquals(notices.getString(R.string.TOAST_NOTI_LATTER_NOT_DATA_ERROR), ShadowToast.getTextOfLatestToast());

        // Three days ahead keeps the chosen day in the future. It is formatted yyyy-MM-dd, the way
        // the date field shows it.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(when.getTime());
        notices.findViewById(R.id.dateBtn).performClick();
        dialog(notices, PushLatterSetDate.class, d -> {
            tapDay(d.findViewById(R.id.calendarView), CalendarDay.from(when));
            d.findViewById(R.id.selectBtn).performClick();
        });
        assertEquals(date, text(notices, R.id.dateTextView));
        // selected as shown, the picker's time is taken
        String[] shown = new String[1];
        notices.findViewById(R.id.timeBtn).performClick();
        dialog(notices, PushLatterSetTime.class, d -> {
            TimePicker picker = d.findViewById(R.id.timePicker);
            // Formatted as the screen shows times: a picker at hour 7 and minute 5 gives
            // "07:05:00".
            shown[0] = String.format("%02d:%02d:00", picker.getHour(), picker.getMinute());
            d.findViewById(R.id.selectBtn).performClick();
        });
        assertEquals(shown[0], text(notices, R.id.timeTextView));
        // A second pick must replace the first time.
        notices.findViewById(R.id.timeBtn).performClick();
        dialog(notices, PushLatterSetTime.class, d -> {
            TimePicker picker = d.findViewById(R.id.timePicker);
            picker.setHour(9);
            picker.setMinute(30);
            d.findViewById(R.id.selectBtn).performClick();
        });
        assertEquals("09:30:00", text(notices, R.id.timeTextView));

        notices.findViewById(R.id.nextBtn).performClick();
        ListView list = notices.findViewById(R.id.listView);
        // Waits for the scheduled notice to appear in the screen's list.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // 30 credits minus one per member for 3 members leaves 27, charged when the notice is
        // scheduled.
        assertEquals("27 alerts", text(notices, R.id.notiCount));
        synchronized (store) {
            assertEquals(27, group.pushCount);
            Store.Scheduled p = group.scheduled.get(0);
            assertEquals("Picnic", p.title);
            // The server keeps the date and the time in separate fields.
            assertEquals(date + " 09:30:00", p.date + " " + p.time);
        }
        View row = row(list, 0);
        assertEquals("Picnic", text(row, R.id.notiTitle));

        // The row's button cancels the scheduled notice.
        row.findViewById(R.id.selectBtn).performClick();
        waitFor(() -> alert() != null);
        // The 3 credits returned are the 3 charged when scheduling.
        assertEquals("The notice was cancelled and 3 credits were returned.", alert());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("30 alerts", text(notices, R.id.notiCount));
        synchronized (store) {
            assertEquals(30, group.pushCount);
            assertEquals(0, group.scheduled.size());
            // No push was ever sent, neither at scheduling nor at cancelling.
            assertEquals(0, store.sentPushes.size());
        }
        assertNothingInCleartext();
    }
}
