/*
 * Shows the members of one group named by the launching intent's extras, and lets the user change
 * per-member location sharing and push notification, delete members, and open the group's location
 * screen. Each onResume runs ToFromServerGetGroupMember, which rebuilds groupList (the adapter's
 * backing list) and GC.gSing().groupMemberList from the server reply. The delete, sharing and push
 * tasks each chain that same fetch on success, so the list is reloaded from the server after every
 * accepted change. Opening the location screen first needs fine and then coarse permission, then
 * GPS; the "user_gps_state" preference holds "N" while the user has been sent to system settings.
 */
package com.velterix.web.View.Group;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupDetail.GroupMemberNameList;
import com.velterix.web.List.GroupInPeopleAdapter;
import com.velterix.web.List.GroupInPeopleList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, switch and row-callback listener. SetObj must run in onCreate before
 * onResume's first fetch, because the tasks write into loadingLayout, switchBtn, groupList and
 * groupAdapter.
 */
public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        GroupInPeopleAdapter.GroupInPeopleAdapterInterface{

    private ImageButton backBtn;
    private Button friendShowBtn;
    private ConstraintLayout addMemberLayout;

    private ListView listView;
    /**
     * Backing list shared with groupAdapter; the member fetch clears and refills it in place, so
     * the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<GroupInPeopleList> groupList;
    private GroupInPeopleAdapter groupAdapter;
    /**
     * True only when the gorderEmail extra equals the stored user_email; set in SetObj and copied
     * into every row the member fetch builds.
     */
    private boolean isOrder = false;

    /**
     * Push-notification switch; its state comes from the member fetch, and each change is posted
     * to the server.
     */
    private Switch switchBtn;
    private TextView titleTextView;
    /**
     * Overlay shown by every task's onPreExecute; hidden on success or by ShowAlert on any
     * failure.
     */
    private ConstraintLayout loadingLayout;

    /**
     * The current user's not-share value from the last member fetch, copied into every
     * inside-member row; stays empty while the user's email is not among the members.
     */
    private String not_share_space = "";

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Reassigned from getIntent() before most uses; the tasks read it in onPostExecute to re-fetch
     * with the same gname and gorderEmail.
     */
    private Intent intent;
    /**
     * Non-null while a GPS dialog built in onResume or GPSSUC is on screen, so a second one is not
     * stacked; both dialog buttons reset it to null.
     */
    AlertDialog.Builder gsDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Paired with the AL.gSing().RA(this) call made before each finish() in this class.
        AL.gSing().AA(this);
        // Views and the adapter must exist before onResume starts the first member fetch.
        SetObj();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("A", "onResume");

        // user_gps_state is "N" only after the user was sent to location settings; the default
        // empty string skips this whole check.
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        Boolean state = pref.getString("user_gps_state", "").equals("N");
        if (state) {
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // GPS was turned on while the user was away, so the pending check is cleared.
                    editor.putString("user_gps_state", "Y");
                    editor.commit();
                }
                else{
                    // Keeps a second dialog off screen if onResume runs again while one is still
                    // showing.
                    if (gsDialog == null) {
                        gsDialog = new AlertDialog.Builder(this);
                        gsDialog.setTitle(getResources().getString(R.string.DIALOG_GPS_TITLE));
                        gsDialog.setMessage(getResources().getString(R.string.DIALOG_GPS_BODY));
                        gsDialog.setPositiveButton(getResources().getString(R.string.DIALOG_OK2), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(gpsOptionsIntent);
                                // Stays "N" so the next onResume checks GPS again when the user
                                // comes back from settings.
                                editor.putString("user_gps_state", "N");
                                editor.commit();

                                dialog.dismiss();
                                gsDialog = null;
                            }
                        }).setNegativeButton(getResources().getString(R.string.DIALOG_NO2), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                gsDialog = null;
                            }
                        }).setCancelable(false).create().show();
                    }

                }
            }
            else{
                // API 22 and lower use the alertCheckGPS dialog instead; its OK path also stores
                // "N".
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    alertCheckGPS();
                }
                else{
                    editor.putString("user_gps_state", "Y");
                    editor.commit();
                }
            }
        }

        // Group Member 가져오기
        intent = getIntent();
        // Runs on every resume, so coming back from the add-member or location screens reloads the
        // list. A missing extra reaches the request as the text "null" through encodeParam.
        new ToFromServerGetGroupMember().execute(intent.getStringExtra("gname"),
                intent.getStringExtra("gorderEmail"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Form-encodes one request value as UTF-8, for example "A B&C" becomes "A+B%26C".
     * String.valueOf turns null into "null" before encoding; the catch returns the raw text,
     * though UTF-8 is a charset every JVM must support.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Binds views to listeners and reads the launch extras; it sets the sharing button's state and
     * decides whether the add-member row is shown.
     */
    private void SetObj(){
        final Intent intent = getIntent();

        // 로딩화면
        loadingLayout = findViewById(R.id.loadingLayout);

        // 상단 제목, 백버튼
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        friendShowBtn = findViewById(R.id.friendShowBtn);
        friendShowBtn.setOnClickListener(this);

        // The tag records the sharing state that onClick reads: 1 when group_space_onoff is true
        // or absent, 0 otherwise, each with a matching background.
        if(intent.getBooleanExtra("group_space_onoff", true)){
            friendShowBtn.setTag(1);
            friendShowBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }
        else{
            friendShowBtn.setTag(0);
            friendShowBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }

        // gname serves as the title here and as the group key in every request this screen sends.
        String gname = intent.getStringExtra("gname");

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(gname);

        switchBtn = findViewById(R.id.switchBtn);
        switchBtn.setOnCheckedChangeListener(this);

        groupList = new ArrayList<GroupInPeopleList>();

        listView = findViewById(R.id.listView);
        // The adapter holds groupList itself, so later clear and add calls on that list appear
        // after notifyDataSetChanged.
        groupAdapter = new GroupInPeopleAdapter(GroupDetailActivity.this, R.layout.list_group_people, groupList);
        // Row delete buttons and sharing switches call back into onItemDeleteChanged and
        // onItemSpaceOnOffChanged.
        groupAdapter.setOnGroupInPeopleAdapterInterface(this);
        listView.setAdapter(groupAdapter);


        addMemberLayout = findViewById(R.id.addMemberLayout);
        addMemberLayout.setOnClickListener(this);

        final SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);

        // Only the group's owner, matched against the stored user_email, sees the add-member row;
        // isOrder is set here before any fetch reads it.
        if(intent.getStringExtra("gorderEmail").equals(pref.getString("user_email", ""))){
            isOrder = true;
            addMemberLayout.setVisibility(View.VISIBLE);
        }
        else{
            addMemberLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a server or network message, hiding the loading overlay first. Every call in this
     * class passes ActionType 3 and cancelButton false, so the dialog cannot be dismissed by back
     * or outside taps, and its OK runs AL.gSing().RA and finishes the screen.
     */
    private void ShowAlert(String title, String msg, String okbtn, String nobtn, final Boolean cancelButton, final int ActionType){
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (ActionType == 3) {
                    AL.gSing().RA(GroupDetailActivity.this);
                    finish();
                }
            }
        });

        // A cancelable dialog with a do-nothing negative button leaves the screen open.
        if (cancelButton) {
            builder.setNegativeButton(nobtn,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });
            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }

        // Skips the dialog once finish() has been called, so nothing is shown over a closing
        // screen.
        if(!isFinishing()){
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Back button: the same teardown as onBackPressed.
        if(view == backBtn){
            AL.gSing().RA(this);
            finish();
        }
        else if(view == addMemberLayout){
            intent = getIntent();

            // This local intent shadows the field; this.intent below is the launching intent just
            // re-read. CLEAR_TOP with SINGLE_TOP reuses an add screen already on the back stack
            // instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), GroupMoreAddPagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("gname", this.intent.getStringExtra("gname"));
            intent.putExtra("gorderEmail", this.intent.getStringExtra("gorderEmail"));

            startActivity(intent);
        }
        else if(view == friendShowBtn){
            // Acts only while group sharing is on (tag 1). The chain is fine permission (request
            // 771), then coarse (781), then GPSSUC; after each prompt, onRequestPermissionsResult
            // resumes it.
            if((int)friendShowBtn.getTag() == 1){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    // The request is asynchronous, so the toast shows while the system prompt
                    // opens; both rationale branches show the same text.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 771);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Fine location is already granted, so the coarse step runs at once.
                    checkCoarseLocationPermission();
                }

            }
        }
    }

    /**
     * Second permission step: asks for coarse location under code 781, or goes straight to GPSSUC
     * when it is already granted.
     */
    private void checkCoarseLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 781);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            }
        } else {
            GPSSUC();
        }
    }

    /**
     * Last step before opening GroupDetailSpaceActivity, which requires the GPS provider to be
     * enabled. On API 23 and up it stores "Y" and forwards the nine group extras, or shows the
     * guarded settings dialog; lower APIs use alertCheckGPS when GPS is off.
     */
    private void GPSSUC(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                final SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_gps_state", "Y");
                editor.commit();

                intent = getIntent();

                // Extras missing from the launching intent are forwarded as null.
                Intent intent = new Intent(getApplicationContext(), GroupDetailSpaceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("gid", this.intent.getStringExtra("gid"));
                intent.putExtra("gname", this.intent.getStringExtra("gname"));
                intent.putExtra("gcount", this.intent.getStringExtra("gcount"));
                intent.putExtra("gorderEmail", this.intent.getStringExtra("gorderEmail"));
                intent.putExtra("goal_space", this.intent.getStringExtra("goal_space"));
                intent.putExtra("goal_space_detail", this.intent.getStringExtra("goal_space_detail"));
                intent.putExtra("goal_datetime", this.intent.getStringExtra("goal_datetime"));
                intent.putExtra("goal_space_latitude", this.intent.getStringExtra("goal_space_latitude"));
                intent.putExtra("goal_space_longitude", this.intent.getStringExtra("goal_space_longitude"));

                startActivity(intent);
            }

            else{
                // Same guarded dialog as in onResume; choosing OK stores "N" so onResume checks
                // GPS when the user returns from settings.
                if (gsDialog == null) {
                    gsDialog = new AlertDialog.Builder(this);
                    gsDialog.setTitle(getResources().getString(R.string.DIALOG_GPS_TITLE));
                    gsDialog.setMessage(getResources().getString(R.string.DIALOG_GPS_BODY));
                    gsDialog.setPositiveButton(getResources().getString(R.string.DIALOG_OK2), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(gpsOptionsIntent);
                            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                            final SharedPreferences.Editor editor = pref.edit();
                            editor.putString("user_gps_state", "N");
                            editor.commit();

                            dialog.dismiss();
                            gsDialog = null;
                        }
                    }).setNegativeButton(getResources().getString(R.string.DIALOG_NO2), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gsDialog = null;
                        }
                    }).setCancelable(false).create().show();
                }
            }
        }
        else{
            // API 22 and lower: the same nine extras are forwarded when GPS is on, without writing
            // user_gps_state.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                alertCheckGPS();
            }
            else{

                intent = getIntent();

                Intent intent = new Intent(getApplicationContext(), GroupDetailSpaceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("gid", this.intent.getStringExtra("gid"));
                intent.putExtra("gname", this.intent.getStringExtra("gname"));
                intent.putExtra("gcount", this.intent.getStringExtra("gcount"));
                intent.putExtra("gorderEmail", this.intent.getStringExtra("gorderEmail"));
                intent.putExtra("goal_space", this.intent.getStringExtra("goal_space"));
                intent.putExtra("goal_space_detail", this.intent.getStringExtra("goal_space_detail"));
                intent.putExtra("goal_datetime", this.intent.getStringExtra("goal_datetime"));
                intent.putExtra("goal_space_latitude", this.intent.getStringExtra("goal_space_latitude"));
                intent.putExtra("goal_space_longitude", this.intent.getStringExtra("goal_space_longitude"));

                startActivity(intent);
            }
        }
    }

    /**
     * Resumes the permission chain started in onClick: 771 moves on to the coarse check, 781 to
     * GPSSUC. An empty grantResults, as when the prompt is interrupted, counts as denied and shows
     * the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 771:
                try {
                    // Fine location granted: continue with coarse, which may prompt again.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkCoarseLocationPermission();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED_SPACE), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                break;
            case 781:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        GPSSUC();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED_SPACE), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                break;

        }
    }

    /**
     * Non-cancelable GPS prompt without the gsDialog guard; OK goes through moveConfigGPS so
     * onResume rechecks later, and No only closes it.
     */
    private void alertCheckGPS() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.DIALOG_GPS_TITLE))
                .setMessage(getResources().getString(R.string.DIALOG_GPS_BODY))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.DIALOG_OK2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which){
                        moveConfigGPS();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.DIALOG_NO2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Opens location settings and stores "N", so the next onResume checks GPS and sets "Y" if it
     * was turned on.
     */
    private void moveConfigGPS() {
        Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);

        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_gps_state", "N");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Same teardown as the back button: RA, then finish.
        super.onBackPressed();
        AL.gSing().RA(this);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        intent = getIntent();
        if(isChecked){
            new ToFromServerSetGroupPushOnoff().execute(intent.getStringExtra("gname"),
                    intent.getStringExtra("gorderEmail"),
                    "Y");
        }
        else{
            new ToFromServerSetGroupPushOnoff().execute(intent.getStringExtra("gname"),
                    intent.getStringExtra("gorderEmail"),
                    "N");
        }
    }

    // 리스트 멤버 삭제 버튼 이벤트
    @Override
    public void onItemDeleteChanged(int position) {
        Log.e("A", "onItemDeleteChanged == "+ String.valueOf(position));
        intent = getIntent();
        // Deletes by the row's get_phone() value, which this class compares with user_email
        // elsewhere. The row stays on screen until a "0" reply triggers the reload.
        new ToFromServerSetGroupMemberDelete().execute(intent.getStringExtra("gname"),
                intent.getStringExtra("gorderEmail"),
                groupList.get(position).get_phone(),
                String.valueOf(position));
    }

    // 리스트 멤버 Switch 이벤트
    @Override
    public void onItemSpaceOnOffChanged(int position, boolean isChecked) {
        // With group sharing on, stores the new switch state and sends the full set of excluded
        // members; with it off, any toggled row is forced back to unchecked.
        intent = getIntent();
        if(intent.getBooleanExtra("group_space_onoff", true)){
            // Ignores positions past the end of groupList, whose size changes with each reload.
            if(position < groupList.size()){
                SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                // The user's own row cannot be excluded, so it is re-checked and redrawn without a
                // request.
                if(groupList.get(position).get_phone().equals(pref.getString("user_email", ""))){
                    groupList.get(position).set_check(true);
                    groupAdapter.notifyDataSetChanged();
                }
                else{
                    // The new state is stored in the row before the scan below, so the scan
                    // includes this change.
                    groupList.get(position).set_check(isChecked);

                    // Rebuilt from every row on each toggle, not just the one that changed; rows
                    // without "@" and the user's own row are skipped. Example: unchecked a@x and
                    // c@x with checked b@x give "a@x,c@x"; with all rows checked it is the empty
                    // string, meaning nobody is excluded.
                    String not_share_space_all = "";
                    for(int i=0; i<groupList.size(); i++){
                        if((!groupList.get(i).get_check())
                                && (groupList.get(i).get_phone().contains("@"))
                                && !(groupList.get(i).get_phone().equals(pref.getString("user_email", ""))))
                        {
                            if(not_share_space_all.equals("")){
                                not_share_space_all = groupList.get(i).get_phone();
                            }
                            else{
                                not_share_space_all = String.format("%s,%s", not_share_space_all, groupList.get(i).get_phone());
                            }
                        }
                    }

                    // The request is skipped while GC.gSing().G_SpaceNotCheckListener is true; the
                    // row state set above is kept either way.
                    if(!GC.gSing().G_SpaceNotCheckListener) {
                        Log.e("A", "not_share_space_all == " + not_share_space_all);
                        intent = getIntent();
                        new ToFromServerSetGroupShareSpace().execute(intent.getStringExtra("gname"),
                                intent.getStringExtra("gorderEmail"),
                                not_share_space_all);
                    }
                }
            }
        }
        else{
            // Group sharing is off, so no row may show as shared; nothing is sent to the server.
            groupList.get(position).set_check(false);
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the removal of one member; params are gname, gorderEmail and the member value. The
     * three write tasks share one reply shape: the result array's first object carries the code,
     * where "0" means success, "1000" shows the message and calls GC's LogOut, and anything else
     * shows the message.
     */
    private class ToFromServerSetGroupMemberDelete extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each value is form-encoded after the CommonParameter prefix, so an & or = inside a
            // name or email cannot split the fields.
            String param = GC.gSing().CommonParameter(
                    getApplicationContext()) +
                    String.format("&gname=%s&gorderemail=%s&selectemail=%s", encodeParam(params[0]), encodeParam(params[1]), encodeParam(params[2]));
            Log.e("A", "ToFromServerSetGroupMemberDelete Param == "+ param);

            // Blocking post on the AsyncTask worker thread, which is why no view is touched here.
            return Util.CommunicateServer.HttpPostData("https://server.example/GROUP/set_delete_group_member.php", param);
        }
        @Override
        protected void onPostExecute(String response) {
            // A null response is treated as a network failure.
            if(response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("A", "ToFromServerSetGroupMemberDelete jsonObject = " + jsonObject);

                    // The result value is parsed again as a JSON array; index 0 carries the code
                    // and message.
                    final String result = jsonObject.getString(getResources().getString(R.string.json_result));
                    final JSONArray jsonArray = new JSONArray(result);
                    final JSONObject jsonObject_result = jsonArray.getJSONObject(0);

                    final String result_code = jsonObject_result.getString(getResources().getString(R.string.json_result_code));

                    // Success hides the overlay and reloads members, whose task shows it again
                    // until the fresh list arrives.
                    if (result_code.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        new ToFromServerGetGroupMember().execute(intent.getStringExtra("gname"),
                                intent.getStringExtra("gorderEmail"));
                    } else if (result_code.equals("1000")) {
                        // The alert is shown before LogOut is called; its OK later finishes this
                        // screen.
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupDetailActivity.this);
                    } else {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    // Malformed or unexpected JSON reports the same network error as a missing
                    // response.
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }
            else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Posts the comma-separated exclusion list built in onItemSpaceOnOffChanged as not_space_name;
     * the reply is handled as in the delete task.
     */
    private class ToFromServerSetGroupShareSpace extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String param = GC.gSing().CommonParameter(
                    getApplicationContext()) +
                    String.format("&gname=%s&gorderemail=%s&not_space_name=%s", encodeParam(params[0]), encodeParam(params[1]), encodeParam(params[2]));
            Log.e("A", "ToFromServerSetGroupShareSpace Param == "+ param);

            // The posted list may be empty when every member is shared with.
            return Util.CommunicateServer.HttpPostData("https://server.example/GROUP/set_group_not_share_space.php", param);
        }
        @Override
        protected void onPostExecute(String response) {
            if(response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("A", "ToFromServerSetGroupShareSpace jsonObject = " + jsonObject);

                    final String result = jsonObject.getString(getResources().getString(R.string.json_result));
                    final JSONArray jsonArray = new JSONArray(result);
                    final JSONObject jsonObject_result = jsonArray.getJSONObject(0);

                    final String result_code = jsonObject_result.getString(getResources().getString(R.string.json_result_code));

                    if (result_code.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        // The reload rebuilds each row from the server reply, replacing the
                        // checked states set locally in onItemSpaceOnOffChanged.
                        new ToFromServerGetGroupMember().execute(intent.getStringExtra("gname"),
                                intent.getStringExtra("gorderEmail"));
                    } else if (result_code.equals("1000")) {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupDetailActivity.this);
                    } else {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }
            else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Posts the push setting Y or N under the space parameter; the reply is handled as in the
     * delete task.
     */
    private class ToFromServerSetGroupPushOnoff extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String param = GC.gSing().CommonParameter(
                    getApplicationContext()) +
                    String.format("&gname=%s&gorderemail=%s&space=%s", encodeParam(params[0]), encodeParam(params[1]), encodeParam(params[2]));
            Log.e("A", "ToFromServerSetGroupPushOnoff Param == "+ param);

            return Util.CommunicateServer.HttpPostData("https://server.example/GROUP/set_group_push_onoff.php", param);
        }
        @Override
        protected void onPostExecute(String response) {
            if(response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("A", "ToFromServerSetGroupPushOnoff jsonObject = " + jsonObject);

                    final String result = jsonObject.getString(getResources().getString(R.string.json_result));
                    final JSONArray jsonArray = new JSONArray(result);
                    final JSONObject jsonObject_result = jsonArray.getJSONObject(0);

                    final String result_code = jsonObject_result.getString(getResources().getString(R.string.json_result_code));

                    if (result_code.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        // The reload sets switchBtn from the server's push value again; when it
                        // already matches, no further callback follows.
                        new ToFromServerGetGroupMember().execute(intent.getStringExtra("gname"),
                                intent.getStringExtra("gorderEmail"));
                    } else if (result_code.equals("1000")) {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupDetailActivity.this);
                    } else {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }
            else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Loads the group's members and rebuilds both groupList and GC.gSing().groupMemberList. The
     * reply has separate inside and outside sections, each with an exist flag whose code "1" means
     * its member array is read; inside rows come first, then outside rows, each in server order.
     */
    private class ToFromServerGetGroupMember extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String param = GC.gSing().CommonParameter(
                    getApplicationContext()) +
                    String.format("&gname=%s&gorderemail=%s", encodeParam(params[0]), encodeParam(params[1]));

            return Util.CommunicateServer.HttpPostData("https://server.example/GROUP/get_group_member.php", param);
        }
        @Override
        protected void onPostExecute(String response) {
            if(response != null){
                try {
                    Log.e("A", "ToFromServerGetGroupMember = " + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // Same reply header as the write tasks: the code sits in the first object of
                    // the result array.
                    final String result = jsonObject.getString(getResources().getString(R.string.json_result));
                    final JSONArray jsonArray = new JSONArray(result);
                    final JSONObject jsonObject_result = jsonArray.getJSONObject(0);

                    final String result_code = jsonObject_result.getString(getResources().getString(R.string.json_result_code));

                    if (result_code.equals("0")) {

                        // The shared list is created on first use and cleared on later fetches, so
                        // it holds only this reply's members.
                        if(GC.gSing().groupMemberList == null)
                        {
                            GC.gSing().groupMemberList = new ArrayList<GroupMemberNameList>();
                        }
                        else{
                            GC.gSing().groupMemberList.clear();
                        }

                        // Rows are cleared before parsing; if parsing then fails, the partial list
                        // stays behind the error alert, whose OK closes the screen.
                        loadingLayout.setVisibility(View.GONE);
                        groupList.clear();

                        // 그룹 내 멤버 리스트 파싱 시작
                        final String result_member_inside = jsonObject.getString(getResources().getString(R.string.json_group_member_exist_inside));
                        final JSONArray jsonArray_member_inside = new JSONArray(result_member_inside);
                        final JSONObject jsonObject_member_inside = jsonArray_member_inside.getJSONObject(0);
                        final String result_member_inside_code = jsonObject_member_inside.getString(getResources().getString(R.string.json_result_code));

                        // True when the current user's own my_space value is anything but "Y"; it
                        // then makes every inside row start unchecked.
                        boolean isSpace = false;

                        // The exist flag must be "1" for the inside array to be read; otherwise
                        // isSpace stays false and only outside rows are added.
                        if(result_member_inside_code.equals("1")){
                            // 그룹 내 사용자 파싱
                            final String result_member = jsonObject.getString(getResources().getString(R.string.json_group_member_inside));
                            final JSONArray jsonArray2 = new JSONArray(result_member);

                            // 내 이메일 및 스페이스 확인
                            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                            // First pass finds the current user: it sets not_share_space and the
                            // push switch, and stops early only when my_space is not "Y". Example:
                            // my_space "N" gives isSpace true, so the second pass builds every
                            // inside row with check false.
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                final JSONObject jsonObject_member = jsonArray2.getJSONObject(i);

                                // Matches the current user by comparing the member's email with
                                // the stored user_email.
                                if(jsonObject_member.getString(getString(R.string.json_email)).equals(pref.getString("user_email", ""))){
                                    not_share_space = jsonObject_member.getString(getString(R.string.json_not_share_space));

                                    if(jsonObject_member.getString(getString(R.string.json_push_enable)).equals("Y")){
                                        switchBtn.setChecked(true);
                                    }
                                    else{
                                        switchBtn.setChecked(false);
                                    }


                                    if(!jsonObject_member.getString(getString(R.string.json_my_space)).equals("Y")){
                                        isSpace = true;
                                        break;
                                    }
                                }
                            }

                            // 그룹 멤버 리스트 생성
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                // Second pass builds the rows: the check flag is the inverse of
                                // isSpace, and every inside row carries the user's not_share_space
                                // rather than its own.
                                final JSONObject jsonObject_member = jsonArray2.getJSONObject(i);
                                Log.e("A", "not_share_space == "+ not_share_space);

                                // The user's own row is labelled with GROUP_ME_TEXT instead of the
                                // server's name.
                                if(jsonObject_member.getString(getString(R.string.json_email)).equals(pref.getString("user_email", ""))){
                                    if(isSpace){
                                        groupList.add(new GroupInPeopleList(
                                                getResources().getString(R.string.GROUP_ME_TEXT),
                                                false,
                                                jsonObject_member.getString(getString(R.string.json_email)),
                                                jsonObject_member.getString(getString(R.string.json_profie_image)),
                                                not_share_space,
                                                isOrder,
                                                isSpace
                                        ));
                                    }
                                    else{
                                        groupList.add(new GroupInPeopleList(
                                                getResources().getString(R.string.GROUP_ME_TEXT),
                                                true,
                                                jsonObject_member.getString(getString(R.string.json_email)),
                                                jsonObject_member.getString(getString(R.string.json_profie_image)),
                                                not_share_space,
                                                isOrder,
                                                isSpace
                                        ));
                                    }

                                    // Shared list entry flagged true as an inside member, carrying
                                    // the member's own my_space, not_share_space and phone values.
                                    GC.gSing().groupMemberList.add(new GroupMemberNameList(
                                            true,
                                            getResources().getString(R.string.GROUP_ME_TEXT),
                                            jsonObject_member.getString(getString(R.string.json_email)),
                                            jsonObject_member.getString(getString(R.string.json_profie_image)),
                                            false,
                                            jsonObject_member.getString(getString(R.string.json_my_space)),
                                            jsonObject_member.getString(getString(R.string.json_not_share_space)),
                                            jsonObject_member.getString(getString(R.string.json_phone))
                                    ));
                                }
                                else{
                                    if(isSpace){
                                        groupList.add(new GroupInPeopleList(
                                                jsonObject_member.getString(getString(R.string.json_name)),
                                                false,
                                                jsonObject_member.getString(getString(R.string.json_email)),
                                                jsonObject_member.getString(getString(R.string.json_profie_image)),
                                                not_share_space,
                                                isOrder,
                                                isSpace
                                        ));
                                    }
                                    else{
                                        groupList.add(new GroupInPeopleList(
                                                jsonObject_member.getString(getString(R.string.json_name)),
                                                true,
                                                jsonObject_member.getString(getString(R.string.json_email)),
                                                jsonObject_member.getString(getString(R.string.json_profie_image)),
                                                not_share_space,
                                                isOrder,
                                                isSpace
                                        ));
                                    }

                                    // Same shape as the user's entry, but labelled with the
                                    // server's name for this member.
                                    GC.gSing().groupMemberList.add(new GroupMemberNameList(
                                            true,
                                            jsonObject_member.getString(getString(R.string.json_name)),
                                            jsonObject_member.getString(getString(R.string.json_email)),
                                            jsonObject_member.getString(getString(R.string.json_profie_image)),
                                            false,
                                            jsonObject_member.getString(getString(R.string.json_my_space)),
                                            jsonObject_member.getString(getString(R.string.json_not_share_space)),
                                            jsonObject_member.getString(getString(R.string.json_phone))
                                    ));
                                }
                            }
                        }

                        // 그룹 외 멤버 리스트 파싱 시작
                        final String result_member_outside = jsonObject.getString(getResources().getString(R.string.json_group_member_exist_outside));
                        final JSONArray jsonArray_member_outside = new JSONArray(result_member_outside);
                        final JSONObject jsonObject_member_outside = jsonArray_member_outside.getJSONObject(0);
                        final String result_member_outside_code = jsonObject_member_outside.getString(getResources().getString(R.string.json_result_code));

                        // Outside members: each row starts unchecked, has no image and uses its
                        // own not_share_space; the shared entry is flagged false, with my_space
                        // "N" and empty image, not-share and phone values.
                        if(result_member_outside_code.equals("1")){
                            // 그룹 외 사용자 파싱
                            final String result_outside_member = jsonObject.getString(getResources().getString(R.string.json_group_member_outside));
                            final JSONArray jsonArray_outside_member = new JSONArray(result_outside_member);

                            // 그룹 멤버 리스트 생성
                            for (int j = 0; j < jsonArray_outside_member.length(); j++){
                                final JSONObject jsonObject_outside_member = jsonArray_outside_member.getJSONObject(j);

                                groupList.add(new GroupInPeopleList(
                                        jsonObject_outside_member.getString(getString(R.string.json_name)),
                                        false,
                                        jsonObject_outside_member.getString(getString(R.string.json_email)),
                                        "",
                                        jsonObject_outside_member.getString(getString(R.string.json_not_share_space)),
                                        isOrder,
                                        isSpace
                                ));

                                GC.gSing().groupMemberList.add(new GroupMemberNameList(
                                        false,
                                        jsonObject_outside_member.getString(getString(R.string.json_name)),
                                        jsonObject_outside_member.getString(getString(R.string.json_email)),
                                        "",
                                        false,
                                        "N",
                                        "",
                                        ""
                                ));
                            }
                        }

                        // One redraw after both sections are parsed.
                        groupAdapter.notifyDataSetChanged();


                    } else if (result_code.equals("1000")) {
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupDetailActivity.this);
                    } else {
                        // Any other code shows the server's own message; the list is left as it
                        // was, since only the success branch clears it.
                        ShowAlert("", jsonObject_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    // Parse failures here include a missing section key, because org.json's
                    // getString throws JSONException for an absent name.
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }
            else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(response);
        }
    }
}
