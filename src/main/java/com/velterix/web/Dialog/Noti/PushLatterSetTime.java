/*
 * Shows a dimmed time-picker dialog that returns the chosen time to its caller as a zero-padded
 * "HH:mm:00" string in the "SelectTime" extra, always with result code 7. onTimeChanged keeps
 * selectTime in step with the picker, and onCreate calls it once so an untouched picker still
 * yields a value. On select, onClick checks the caller's "SelectDate" extra (yyyy-MM-dd) against
 * today and, for today, the picked time against the clock. Only a strictly later moment is
 * returned; otherwise a toast is shown and the dialog stays open. Close, cancel and back all
 * return an empty "SelectTime".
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.velterix.web.R;
import com.velterix.web.Utils.AL;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushLatterSetTime extends Activity implements View.OnClickListener, TimePicker.OnTimeChangedListener  {
    private ImageButton closeBtn;
    private Button cancelBtn;
    private Button selectBtn;

    private TimePicker timePicker;
    /**
     * Chosen time as "HH:mm:00"; it is empty only until the first onTimeChanged call made at the
     * end of onCreate.
     */
    private String selectTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims whatever lies behind this activity to 0.8, so it appears as a dialog over the
        // caller.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_push_time_set);
        AL.gSing().AA(this);
        closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        cancelBtn = (Button)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        selectBtn = (Button)findViewById(R.id.selectBtn);
        selectBtn.setOnClickListener(this);

        timePicker  = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // 시간을 돌리지 않고 선택해도 보이는 시간을 쓴다
        onTimeChanged(timePicker, timePicker.getHour(), timePicker.getMinute());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // An empty SelectTime, with the same result code 7 as a real choice, is how the caller
        // learns nothing was picked; close and cancel send the same.
        intent.putExtra("SelectTime", "");
        setResult(7, intent);
        super.onBackPressed();
        AL.gSing().RA(this);
        finish();
        this.overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }


    @Override
    public void onClick(View v) {
        if(v == closeBtn || v == cancelBtn){
            Intent intent = new Intent();
            intent.putExtra("SelectTime", "");
            setResult(7, intent);
            AL.gSing().RA(this);
            finish();
            this.overridePendingTransition(R.anim.fadel, R.anim.fadel);
        } else if(v == selectBtn){
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String today = dateFormat.format(date);

            // Both dates become yyyyMMdd integers, so numeric order matches calendar order because
            // every field has a fixed zero-padded width.
            int nowD = Integer.parseInt(today.replaceAll("-", ""));
            int sendD = Integer.parseInt(getIntent().getStringExtra("SelectDate").replaceAll("-", ""));

            // A later day accepts any picked time without looking at the clock.
            if(nowD < sendD){
                Intent intent = new Intent();
                intent.putExtra("SelectTime", selectTime);

                setResult(7, intent);
                AL.gSing().RA(this);
                finish();
                this.overridePendingTransition(R.anim.fadel, R.anim.fadel);
            } else{
                if(nowD == sendD){
                    long now2 = System.currentTimeMillis();
                    Date date2 = new Date(now2);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    String nowTime = timeFormat.format(date2);

                    // Both times become HHmmss integers, e.g. now 14:05:00 -> 140500 against a
                    // picked 14:30:00 -> 143000, so the pick is later and accepted.
                    int nowT = Integer.parseInt(nowTime.replaceAll(":", ""));
                    // no time picked yet counts as not later than now
                    int sendT = selectTime.isEmpty() ? 0 : Integer.parseInt(selectTime.replaceAll(":", ""));

                    // Strictly later only: with now 143012 and a picked 143000 the pick is
                    // rejected, because seconds are always 00 in selectTime.
                    if(nowT < sendT){
                        Intent intent = new Intent();
                        intent.putExtra("SelectTime", selectTime);

                        setResult(7, intent);
                        AL.gSing().RA(this);
                        finish();
                        this.overridePendingTransition(R.anim.fadel, R.anim.fadel);
                    } else{
                        Toast.makeText(this, getString(R.string.TOAST_NOTI_LATTER_TIME_ERROR), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    // Reached when SelectDate is before today.
                    Toast.makeText(this, getString(R.string.TOAST_NOTI_LATTER_TIME_ERROR), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        Log.e("A", "선택 시간1 == " + view.getHour() + ":" + view.getMinute());
        String hourTmp = String.valueOf(view.getHour());
        // Pads single digits, e.g. hour 7 -> "07", so the string keeps a fixed width for the
        // integer comparison in onClick.
        if(view.getHour() < 10){
            hourTmp = String.format("0%d", view.getHour());
        }

        String minTmp = String.valueOf(view.getMinute());
        if(view.getMinute() < 10){
            minTmp = String.format("0%d", view.getMinute());
        }

        selectTime = hourTmp + ":" + minTmp + ":00";
    }
}
