/*
 * Lets the user attach an optional deadline to a group goal, then posts the goal to the server.
 * The goal's title, address and coordinates arrive as intent extras. A calendar, a time picker and
 * two check boxes fill the shared fields selectDate and selectTime, and they switch the save
 * button's tag between 0 and 1; onClick reads that tag to decide whether saving may start. On
 * save, one task posts the goal. A separate chain runs only when a location permission, a last
 * known network location and a stored key are all present: it posts the user's coordinates,
 * fetches the group lists, and posts each listed goal whose distance value is at most 50.
 */
package com.velterix.web.View.Group;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, calendar selection, time changes and check box
 * toggles; each callback tells its source apart by comparing the view with the stored fields.
 */
public class GroupDetailSpaceSet2Activity extends AppCompatActivity implements View.OnClickListener, OnDateSelectedListener, TimePicker.OnTimeChangedListener, CompoundButton.OnCheckedChangeListener {

    private ImageButton backBtn = null;
    private ImageButton closeBtn = null;

    private TextView goalTitle = null;
    private TextView goalAddress = null;

    private Button dateBtn = null;
    private Button timeBtn = null;

    private ScrollView dateDataLayout = null;
    private ScrollView timeDataLayout = null;

    private MaterialCalendarView calendarView = null;
    private TimePicker timePicker = null;

    /**
     * When checked, the saved goal gets no deadline: the time tab is blocked and the posted
     * datetime is the empty string.
     */
    private CheckBox checkBox = null;
    /**
     * When checked, the chosen time is ignored and the deadline falls at 23:59 of the selected
     * day.
     */
    private CheckBox checkBox2 = null;

    private Button saveBtn = null;
    private ConstraintLayout loadingLayout = null;

    /**
     * Selected day as yyyy-MM-dd, set in onDateSelected; the empty string means no day has been
     * picked yet.
     */
    private String selectDate = "";
    /**
     * Selected time as zero-padded HH:mm, set in onTimeChanged; it stays empty until the picker is
     * first moved.
     */
    private String selectTime = "";

    /**
     * Last known network location captured on save; ToFromServerGetGroupList reads its coordinates
     * later, so it has to be set before that task runs.
     */
    private Location location = null;

    /**
     * Prepares a value for the form-encoded post bodies. String.valueOf turns a null extra into
     * the four letters null, so a missing intent extra is sent as that text rather than dropped.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; wrapping it keeps the method free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_space_set2);

        AL.gSing().AA(this);

        SetObj();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void SetObj() {
        loadingLayout = findViewById(R.id.loadingLayout);
        backBtn = findViewById(R.id.backBtn); backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn); closeBtn.setOnClickListener(this);

        Intent intent = getIntent();

        goalTitle = findViewById(R.id.goalTitle);
        goalAddress = findViewById(R.id.goalAddress);
        goalTitle.setText(intent.getStringExtra("goalTitle"));
        goalAddress.setText(intent.getStringExtra("goalAddress"));

        dateBtn = findViewById(R.id.dateBtn);
        timeBtn = findViewById(R.id.timeBtn);
        dateBtn.setOnClickListener(this);
        timeBtn.setOnClickListener(this);

        dateDataLayout = findViewById(R.id.dateDataLayout);
        timeDataLayout = findViewById(R.id.timeDataLayout);

        calendarView = findViewById(R.id.calendarView);  calendarView.setOnDateChangedListener(this);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The minimum date is taken when the activity is created, so days before today cannot be
        // selected in the calendar.
        calendarView.state().edit().setMinimumDate(date).commit();

        timePicker = findViewById(R.id.timePicker);  timePicker.setOnTimeChangedListener(this);

        checkBox = findViewById(R.id.checkBox); checkBox.setOnCheckedChangeListener(this);
        checkBox2 = findViewById(R.id.checkBox2); checkBox2.setOnCheckedChangeListener(this);

        // Tag 0 marks the save button as not ready. onClick acts only when the tag is 1, and the
        // selection callbacks change the tag together with the button's background.
        saveBtn = findViewById(R.id.saveBtn); saveBtn.setTag(0); saveBtn.setOnClickListener(this);
    }

    /**
     * Hides the loading overlay first so the dialog is not left under a spinner. Every caller in
     * this class passes cancelFlag false, so the dialog has only the OK button and cannot be
     * dismissed by back or by a touch outside.
     */
    private void ShowAlert(String title, String msg, String okStr, String cancelStr, Boolean cancelFlag, final int actionFlag){
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (actionFlag){
                }
            }
        });

        if(cancelFlag){
            alert.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (actionFlag){
                    }
                }
            });

            alert.setCancelable(true);
        }else{
            alert.setCancelable(false);
        }

        // The dialog is skipped while the activity is finishing, since its window may already be
        // going away.
        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            AL.gSing().RA(this);
            finish();
        }else if(v == closeBtn){
            // These four calls pass activity names to AL.gSing().PRA; unlike the back button, this
            // branch calls neither RA nor finish directly.
            AL.gSing().PRA("View.Group.GroupDetailSpaceSet2Activity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceSetActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }else if(v == dateBtn){
            dateBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            timeBtn.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
            dateBtn.setBackgroundColor(getResources().getColor(R.color.WHITE));
            timeBtn.setBackgroundColor(getResources().getColor(R.color.GROUP_ADD_BG_LIGHT_GRAY));

            dateDataLayout.setVisibility(View.VISIBLE);
            timeDataLayout.setVisibility(View.GONE);
        }else if(v == timeBtn){

            // With no-deadline checked there is no time to set, so the time tab stays hidden and a
            // toast explains why.
            if(!checkBox.isChecked()){
                dateBtn.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                timeBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                dateBtn.setBackgroundColor(getResources().getColor(R.color.GROUP_ADD_BG_LIGHT_GRAY));
                timeBtn.setBackgroundColor(getResources().getColor(R.color.WHITE));

                dateDataLayout.setVisibility(View.GONE);
                timeDataLayout.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(this, getResources().getString(R.string.TOAST_GROUP_GOAL_NOT_ENABLE_TIME), Toast.LENGTH_SHORT).show();
            }

        }else if(v == saveBtn){
            // Tag 1 is set only when the inputs form a savable state; with tag 0 a tap does
            // nothing.
            if((int)saveBtn.getTag() == 1){
                Intent intent = getIntent();
                Log.e("A", "도착지 == " + intent.getStringExtra("goalAddress"));
                Log.e("A", "도착지 날짜 == " + String.format("%s %s", selectDate, selectTime));

                Log.e("A", "도착지 goal_space_latitude == " + intent.getStringExtra("goal_space_latitude"));
                Log.e("A", "도착지 goal_space_longitude == " + intent.getStringExtra("goal_space_longitude"));

                String dateStr = "";
                // Builds the posted deadline. If no-deadline is checked or no day is picked, it is
                // the empty string. If a time was picked and the all-day box is clear, it is the
                // day and the time. Otherwise it is the day with 23:59, so a day sent with no time
                // moved, or with all-day checked, reads yyyy-MM-dd 23:59.
                if(checkBox.isChecked() || selectDate.equals("")){
                    dateStr = "";
                }else if(!selectTime.equals("") && !checkBox2.isChecked()){
                    dateStr = String.format("%s %s", selectDate, selectTime);
                }else{
                    dateStr = String.format("%s 23:59", selectDate);
                }
                // Argument order must match ToFromServerSetGoal's params: group name, gorderEmail,
                // title, address, deadline, latitude, longitude.
                new ToFromServerSetGoal().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"), intent.getStringExtra("goalTitle"), intent.getStringExtra("goalAddress"), dateStr, intent.getStringExtra("goal_space_latitude"), intent.getStringExtra("goal_space_longitude"));

                @SuppressLint("MissingPermission") LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Either fine or coarse permission is enough to read the last network fix; without
                // one, only the goal is posted and the location chain does not start for this tap.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    // getLastKnownLocation returns a cached fix without starting a new request,
                    // and it can return null when the provider has none; the next check handles
                    // that case.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER ) ;  //마지막으로 측정한 정보를 가져온다.

                    if (location != null) {
                        Log.e("A", "위도 : " +  location.getLatitude() +  "\t 경도 : " + location.getLongitude());
                        SharedPreferences pref_information = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                        String ef_key = pref_information.getString("user_ae_k", "");

                        if(!ef_key.equals("")){
                            // Only the first 32 characters of the stored value are used as the key
                            // passed to AE.
                            ef_key = ef_key.substring(0, 32);

                            try {
                                Log.e("A", "onLocationChanged 위도 AE: " +  AE.AES_Encode(String.valueOf(location.getLatitude()), ef_key) +  "\t 경도 : " + AE.AES_Encode(String.valueOf(location.getLongitude()), ef_key));
                                Log.e("A", "onLocationChanged 위도 DE : " +  AE.AES_Decode( AE.AES_Encode(String.valueOf(location.getLatitude()), ef_key), ef_key) +  "\t 경도 : " +  AE.AES_Decode( AE.AES_Encode(String.valueOf(location.getLongitude()), ef_key), ef_key));

                                // Runs independently of the goal task started above; the two
                                // requests may finish in either order.
                                new ToFromServerSetMyLocations().execute(AE.AES_Encode(String.valueOf(location.getLatitude()), ef_key), AE.AES_Encode(String.valueOf(location.getLongitude()), ef_key));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Picking any day makes saving possible at once, even before a time is chosen; if no time
        // is chosen, the deadline becomes 23:59 at save.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        selectDate = df.format(date.getDate());
        Log.e("A", "선택 날짜 == " + selectDate);
        saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        Log.e("A", "선택 시간1 == " + view.getHour() + ":" + view.getMinute());
        // Reads hour and minute from the picker itself rather than from the parameters; values
        // under 10 get a leading zero, so hour 9 and minute 5 become 09:05.
        String h= ""+view.getHour(), m=""+view.getMinute();
        h = view.getHour() < 10 ? String.format("0%d", view.getHour()) : h;
        m = view.getMinute() < 10 ? String.format("0%d", view.getMinute()) : m;
        selectTime = h+":"+m;

        // A time alone is not savable; the button becomes ready only once a day has also been
        // picked.
        if(!selectDate.equals("")){
            saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
        }else{
            saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready)); saveBtn.setTag(0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Toggles re-evaluate readiness. Checking no-deadline readies save because no day is
        // needed; clearing it requires a picked day again.
        if(buttonView == checkBox){
            if(buttonView.isChecked()){
                // Dimming is visual only; the calendar still accepts taps and can still change
                // selectDate.
                calendarView.setAlpha(0.2f);
                saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
            }else{
                calendarView.setAlpha(1.0f);
                if(selectDate.equals("")){
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready)); saveBtn.setTag(0);
                }else{
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
                }
            }
        }else if(buttonView == checkBox2){
            // With all-day checked, only a day is required. Clearing it requires both a day and a
            // time, so a cleared all-day box with no time set turns saving off.
            if(buttonView.isChecked()){
                timePicker.setAlpha(0.2f);
                if(!selectDate.equals("")){
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
                }else{
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready)); saveBtn.setTag(0);
                }
            }else{
                timePicker.setAlpha(1.0f);

                if(!selectTime.equals("") && !selectDate.equals("")){
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready)); saveBtn.setTag(1);
                }else{
                    saveBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready)); saveBtn.setTag(0);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, RA is called on AL's singleton with this activity and
        // finish is called, the same as the back button.
        super.onBackPressed();
        AL.gSing().RA(this);
        finish();
    }

    /**
     * Posts the goal, with params holding the seven values in the order built in onClick. The
     * loading overlay shown in onPreExecute is hidden explicitly on success, and by ShowAlert on
     * every other outcome.
     */
    private class ToFromServerSetGoal extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params){
            // Each value is form encoded, while the common parameter string from GC is inserted as
            // returned.
            String postdata = String.format("%s&gname=%s&gorderemail=%s&goalSpace=%s&goalSpaceDetail=%s&goalDatetime=%s&goal_space_latitude=%s&goal_space_longitude=%s",
                    GC.gSing().CommonParameter( getApplicationContext() ),
                    formValue(params[0]), formValue(params[1]), formValue(params[2]), formValue(params[3]), formValue(params[4]), formValue(params[5]), formValue(params[6]));

            Log.e("A" , "ToFromServerSetGoal Param == " + postdata );

            return  Util.CommunicateServer.HttpPostData("https://service.example/GROUP/set_group_goal.php", postdata);
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A" , "ToFromServerSetGoal jsonObject = " + jsonObject );
                    // The response wraps its status in an array stored as a string under the
                    // json_result key, and only element 0 is read. A missing key or an empty array
                    // lands in the catch blocks as a network error alert.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    jsonObject = jsonArray.getJSONObject(0);

                    // Code 0 is success. Code 1000 shows the server message and then calls GC's
                    // LogOut; any other code shows the server message only.
                    if( jsonObject.getString( getResources().getString(R.string.json_result_code) ).equals("0") ){
                        // On success the activity does not call finish itself; these two PRA calls
                        // receive its own name and the previous step's name.
                        AL.gSing().PRA("View.Group.GroupDetailSpaceSet2Activity");
                        AL.gSing().PRA("View.Group.GroupDetailSpaceSetActivity");

                        loadingLayout.setVisibility(View.GONE);
                    }else if( jsonObject.getString( getResources().getString(R.string.json_result_code) ).equals("1000") ){
                        ShowAlert("", jsonObject.getString( getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK), "", false, 3);

                        GC.gSing().LogOut(GroupDetailSpaceSet2Activity.this);
                    }else{
                        ShowAlert("", jsonObject.getString( getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);
                }

            }else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Runs after the location post succeeds and fetches the user's group lists. For each group
     * with a deadline whose distance from the stored location is at most 50 in meter units, it
     * starts ToFromServerSetLocationGoal. Errors are only logged, and nothing is shown to the
     * user.
     */
    private class ToFromServerGetGroupList extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String postdata = String.format("%s",
                    GC.gSing().CommonParameter( getApplicationContext() ) );

            return  Util.CommunicateServer.HttpPostData("https://service.example/GROUP/get_group_list.php", postdata);
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null) {
                try {

                    JSONObject responseObject = new JSONObject(result);

                    JSONArray jsonArray = new JSONArray(responseObject.getString(getResources().getString(R.string.json_result)));

                    // Both lists are read only when the top-level result code is 0.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if( jsonObject.getString( getResources().getString(R.string.json_result_code) ).equals("0") ){
                        jsonArray = new JSONArray( responseObject.getString(getResources().getString(R.string.json_group_my)));
                        Log.e("A", "json_group_my count == " + jsonArray.length() );

                        // Element 0 of each list is a header whose Code of 1 means entries follow.
                        // Entries start at index 1, so a list of length 1 yields none.
                        jsonObject = jsonArray.getJSONObject(0);
                        if( jsonObject.getString( "Code" ).equals("1") ){
                            for(int i=1; i< jsonArray.length(); i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                Log.e("A", "json_group_my gname == " + jsonObject.getString( "gname" ));

                                // Groups with an empty goal_datetime have no deadline and are
                                // skipped. Coordinates are parsed with Double.parseDouble; a
                                // non-numeric value throws, and the generic catch then stops the
                                // remaining entries and the second list.
                                if(!jsonObject.getString( "goal_datetime" ).equals("")){
                                    Log.e("A", "distance == " + GC.gSing().distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonObject.getString( "goal_space_latitude" )), Double.parseDouble(jsonObject.getString( "goal_space_longitude" )), "meter"));

                                    // One task is started for each qualifying group, so several
                                    // may run at once.
                                    if(GC.gSing().distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonObject.getString( "goal_space_latitude" )), Double.parseDouble(jsonObject.getString( "goal_space_longitude" )), "meter" ) <= 50){

                                        new ToFromServerSetLocationGoal().execute(jsonObject.getString( "gid" ), jsonObject.getString( "goal_space" ), jsonObject.getString( "goal_datetime" ), jsonObject.getString( "gcount" ) );
                                    }
                                }

                            }
                        }

                        // The second list, under the json_group_you key, is processed the same way
                        // as the first; an exception in the first list means this one is not
                        // reached.
                        jsonArray = new JSONArray( responseObject.getString(getResources().getString(R.string.json_group_you)));
                        Log.e("A", "json_group_you count == " + jsonArray.length() );

                        jsonObject = jsonArray.getJSONObject(0);
                        if( jsonObject.getString( "Code" ).equals("1") ){
                            for(int i=1; i< jsonArray.length(); i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                Log.e("A", "json_group_you gname == " + jsonObject.getString( "gname" ));

                                if(!jsonObject.getString( "goal_datetime" ).equals("")){
                                    Log.e("A", "distance == " + GC.gSing().distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonObject.getString( "goal_space_latitude" )), Double.parseDouble(jsonObject.getString( "goal_space_longitude" )), "meter"));

                                    if(GC.gSing().distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonObject.getString( "goal_space_latitude" )), Double.parseDouble(jsonObject.getString( "goal_space_longitude" )), "meter" ) <= 50){

                                        new ToFromServerSetLocationGoal().execute(jsonObject.getString( "gid" ), jsonObject.getString( "goal_space" ), jsonObject.getString( "goal_datetime" ), jsonObject.getString( "gcount" ) );
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                }

            }

            super.onPostExecute(result);
        }
    }

    /**
     * Posts the user's coordinates after they have passed through AE, and starts
     * ToFromServerGetGroupList on result code 0. Any other code or a null reply ends the chain
     * silently.
     */
    private class ToFromServerSetMyLocations extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params){
            String postdata = String.format("%s&space_latitude=%s&space_longitude=%s",
                    GC.gSing().CommonParameter( getApplicationContext() ), formValue(params[0]), formValue(params[1]));

            Log.e("A" , "ToFromServerSetMyLocations Param == " + postdata );
            return  Util.CommunicateServer.HttpPostData("https://service.example/USER/LOCATION/set_my_location.php", postdata);
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetMyLocations jsonObject = " + jsonObject);

                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    jsonObject = jsonArray.getJSONObject(0);
                    if( jsonObject.getString( getResources().getString(R.string.json_result_code) ).equals("0") ){
                        new ToFromServerGetGroupList().execute();
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                }

            }

            super.onPostExecute(result);
        }
    }

    /**
     * Posts one group's id, goal space, deadline and gcount. The reply is parsed and its code
     * checked, but nothing on the device changes afterwards.
     */
    private class ToFromServerSetLocationGoal extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params){
            String postdata = String.format("%s&gid=%s&goalSpace=%s&goalDatetime=%s&gcount=%s",
                    GC.gSing().CommonParameter( getApplicationContext() ), formValue(params[0]), formValue(params[1]), formValue(params[2]), formValue(params[3]));

            // The logged text joins the endpoint and body in query form for reading only; the
            // request itself is sent as a POST.
            Log.e("A" , "ToFromServerSetLocationGoal = https://service.example/USER/LOCATION/set_my_goal.php/?" + postdata);

            return  Util.CommunicateServer.HttpPostData("https://service.example/USER/LOCATION/set_my_goal.php", postdata);
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    jsonObject = jsonArray.getJSONObject(0);
                    if( jsonObject.getString( getResources().getString(R.string.json_result_code) ).equals("0") ){

                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                }

            }

            super.onPostExecute(result);
        }
    }
}
