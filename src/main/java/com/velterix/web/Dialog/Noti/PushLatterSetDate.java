/*
 * Shows a dimmed calendar dialog for picking a day no earlier than today and returns it to the
 * caller with result code 6 in the SelectDate extra. Close, cancel and back return an empty
 * string. The select button returns the last date picked in onDateSelected, in yyyy-MM-dd form,
 * only if it is today or later; otherwise it shows a toast and the dialog stays open.
 */
package com.velterix.web.Dialog.Noti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushLatterSetDate extends Activity implements View.OnClickListener, OnDateSelectedListener {

    private ImageButton closeBtn;
    private Button cancelBtn;
    private Button selectBtn;

    private MaterialCalendarView calendarView;

    /**
     * Empty until the user taps a day, so select with no pick fails the isEmpty check.
     */
    private String selectDate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_push_date_set);
        AL.gSing().AA(this);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        selectBtn = (Button) findViewById(R.id.selectBtn);
        selectBtn.setOnClickListener(this);

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);

        long now = System.currentTimeMillis();
        Date date = new Date(now);

        // Sets today as the minimum date, so earlier days can't be tapped in the calendar.
        calendarView.state().edit().setMinimumDate(date).commit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SelectDate", "");
        setResult(6, intent);
        super.onBackPressed();
        AL.gSing().RA(PushLatterSetDate.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn || v == cancelBtn) {
            Intent intent = new Intent();
            intent.putExtra("SelectDate", "");
            setResult(6, intent);
            AL.gSing().RA(PushLatterSetDate.this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.fadel);
        } else if (v == selectBtn) {

            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Both dates become yyyyMMdd digit strings compared as integers. Fixed-width year,
            // month and day digits sort in calendar order, so a pick of today gives equal numbers
            // and passes, while yesterday gives a smaller number and fails.
            String nowDay = sdf.format(date).replaceAll("-", "");

            // 날짜를 선택하지 않은 경우도 오류로 처리
            if (!selectDate.isEmpty() && Integer.parseInt(nowDay) <= Integer.parseInt(selectDate.replaceAll("-", "") )  ) {
                Intent intent = new Intent();
                intent.putExtra("SelectDate", selectDate);
                setResult(6, intent);
                AL.gSing().RA(PushLatterSetDate.this);
                finish();
                overridePendingTransition(R.anim.fadel, R.anim.fadel);
            } else {
                Toast.makeText(PushLatterSetDate.this, getString(R.string.TOAST_NOTI_LATTER_DATE_ERROR), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Each call overwrites selectDate whatever the selected flag says, so the last tapped day
        // is what select returns.
        selectDate = sdf.format(date.getDate());

        Log.e("A","선택 날짜 == " +selectDate);
    }
}
