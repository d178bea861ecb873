/*
 * Runs the home screen: it loads the user profile and the group list from the server, shows the
 * groups in a list with an edit mode for exiting, reordering and renaming, rotates a banner pager,
 * and starts location tracking. onCreate binds the views and starts ToFromServerGetExistUser, and
 * onResume refetches the list through ToFromServerGetGroupList. The server tasks share state
 * through GC.gSing(), where G_allGroupList holds the last group response that SetGroupList
 * rebuilds the list from. Location permissions are requested fine first and coarse second before
 * updates start or a location is shared, and the confirmation dialogs in ShowAlert act according
 * to an integer action type.
 */
package com.velterix.web.View;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.makeramen.roundedimageview.RoundedImageView;
import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupList;
import com.velterix.web.List.GroupListAdapter;
import com.velterix.web.R;
import com.velterix.web.Service.LocationUpdatesBroadcastReceiver;
import com.velterix.web.Service.MyLocationService;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.BottomMenu.MySpaceActivity;
import com.velterix.web.View.Chat.GroupChatActivity;
import com.velterix.web.View.Group.GroupAddActivity;
import com.velterix.web.View.Group.GroupChangeOrderActivity;
import com.velterix.web.View.Group.GroupDetailActivity;
import com.velterix.web.View.Group.GroupRenameActivity;
import com.velterix.web.View.Noti.NotiActivity;
import com.velterix.web.View.Profile.ProfileActivity;
import com.velterix.web.View.Support.SupportActivity;
import com.velterix.web.View.Support.SupportPushActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view wired in SetObj and as the callback target
 * of GroupListAdapter, so onClick tells views apart by comparing the clicked view against these
 * fields.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, GroupListAdapter.GroupListAdapterInterface {
    private ConstraintLayout profileLayout;
    private Button groupAdd;
    private Button plusBtn;
    /**
     * plusdate shows "~" followed by the finish date from the plus block of the user-info
     * response; plusBtn is shown or hidden together with it.
     */
    private TextView username, plusdate;
    private ConstraintLayout addGroupLayout;
    private ListView listView;
    private GroupListAdapter groupAdapter;
    /**
     * Backing list of the adapter, which receives this same instance. SetGroupList clears and
     * refills it in place, so the adapter only needs notifyDataSetChanged to show the new rows.
     */
    private ArrayList<GroupList> groupList;

    private Button groupEdit;
    private LinearLayout editLayout;
    private LinearLayout editBottomMenu1;
    private LinearLayout editBottomMenu2;
    private LinearLayout editBottomMenu3;
    private LinearLayout editBottomMenu4;
    private TextView editBottomMenuText1;
    private TextView editBottomMenuText2;
    private TextView editBottomMenuText3;
    /**
     * True only while exactly one group is checked and its orderName equals S_name. Case 5 of
     * ShowAlert reads it to ask for a second, delete confirmation instead of sending the exit
     * request straight away.
     */
    private boolean editBottomMenu1_Click_bangjang = false;
    /**
     * Comma-joined names of the checked groups, rebuilt on every checkbox change; the field below
     * holds their orderName values in the same order. Both become the two arguments of
     * ToFromServerSetDeleteGroup, so checking groups A and C gives "A,C".
     */
    private String editBottomMenu1_Click_bang_name = "";
    private String editBottomMenu1_Click_bangjang_name = "";
    /**
     * Index of the first checked row, read by the reorder and rename menus when they open their
     * screens.
     */
    private int selectedIndex = 0;

    private LinearLayout homeBottomMenu1;
    private LinearLayout homeBottomMenu2;
    private LinearLayout homeBottomMenu3;
    private LinearLayout homeBottomMenu4;

    private ConstraintLayout loadingLayout;

    private RoundedImageView profileImageView;

    private TextView myNewsNoti;
    private ImageView top_logo;

    private boolean isPermissionShow = false;

    private ImageButton notiBtn;
    private TextView pushTextView;

    private ConstraintLayout mainBannerLayout;
    /**
     * Banner entries from the group-list response. The pager adapter's getCount and the rotation
     * task both read its length, so it must be assigned before the adapter is attached.
     */
    private JSONArray result_banner;
    private CustomViewPager mPager;
    /**
     * Both are created the first time banners arrive, and onStop and onDestroy cancel them and set
     * them back to null so that the next successful group-list load builds a fresh pair.
     */
    private TimerTask bannerTask = null;
    private Timer bannerTimer = null;
    /**
     * Position of the banner last tapped. It is kept here because ToFromServerSetBannerCount
     * receives only the b_key and reads this index to find the action to open.
     */
    private int result_banner_idx = 0;

    AlertDialog.Builder gsDialog = null;

    private static final long MAX_WAIT_TIME = 1000 * 25L; // 25초
    /**
     * Values are in milliseconds: 1000 * 5L is 5000 ms between requested updates, and the fastest
     * interval below is 1000 ms.
     */
    private static final long UPDATE_INTERVAL = 1000 * 5L; // 5초마다
    private static final long FASTEST_UPDATE_INTERVAL = 1000L; // 1초마다
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AL.gSing().AA(this);

        // The fused client is created before any permission check because onResume and
        // startLocationUpdates use it without checking it for null.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        createLocationRequest();

        // Views must be bound before any server task starts, since the tasks' onPreExecute and
        // onPostExecute touch loadingLayout, the list and the banner views.
        SetObj();

        Intent intent = getIntent();
        // A launch carrying type "C" goes straight to the group chat with the gid, gname and
        // gcount extras and skips the user-info request. Any other type, or no type, loads the
        // profile and groups first. onResume still refetches the group list in both cases.
        if (intent.getStringExtra("type") != null) {
            if (intent.getStringExtra("type").equals("C")) {
                Intent cIntent = new Intent(getApplicationContext(), GroupChatActivity.class);
                cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cIntent.putExtra("gid", intent.getStringExtra("gid"));
                cIntent.putExtra("gname", intent.getStringExtra("gname"));
                cIntent.putExtra("gcount", intent.getStringExtra("gcount"));
                startActivity(cIntent);
            } else {
                new ToFromServerGetExistUser().execute();
            }
        } else {
            new ToFromServerGetExistUser().execute();
        }

        // Fine location is requested first with code 770. When it is granted,
        // onRequestPermissionsResult continues with the coarse check, so updates start only after
        // both permissions are held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 770);

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Fine location is already granted, so go on to the coarse check, which ends in
            // startLocationUpdates.
            checkCoarseLocationForUpdates();
        }
    }

    /**
     * Builds the request used by onResume and startLocationUpdates: high accuracy, an update about
     * every 5 seconds, and no faster than once a second.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each call builds a broadcast PendingIntent with request code 0, the same receiver and the
     * same action, so the platform treats the results as one intent. This is why
     * removeLocationUpdates with a freshly built one cancels an earlier registration.
     * FLAG_UPDATE_CURRENT keeps the existing intent and refreshes its extras.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("com.velterix.web.Service.locationupdatespendingintent.action.PROCESS_UPDATES");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the shared S_groupCreateFini flag whenever the screen comes back with it set.
        if (GC.gSing().S_groupCreateFini) {
            GC.gSing().S_groupCreateFini = false;
        }

        // Shows the cached name and image from GC.gSing() at once; ToFromServerGetExistUser
        // overwrites them when its response arrives. The image is loaded only when it is neither
        // null nor empty.
        username.setText(GC.gSing().S_name);
        if (GC.gSing().S_image != null && !GC.gSing().S_image.equals("")) {
            Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(profileImageView);
        }

        // Refetches the group list on every resume, which also refreshes the unread badge and the
        // banners in ToFromServerGetGroupList.
        new ToFromServerGetGroupList().execute();
        try {
            // Updates are removed and then requested again, so only one registration exists for
            // the shared PendingIntent. Without location permission these calls throw
            // SecurityException, which is caught and printed.
            mFusedLocationClient.removeLocationUpdates(getPendingIntent());
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Fetches the Firebase instance ID token asynchronously and stores it under user_token in
        // the group.com.whereis.web preferences. A failed task or an empty token leaves the stored
        // value as it was.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                if (!token.equals("")) {
                    SharedPreferences sff = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sff.edit();
                    editor.putString("user_token", token);
                    editor.commit();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 배너타이머 작동중지
        if (bannerTimer != null) {
            // Stops banner rotation while the screen is hidden. Both fields are set to null
            // because a cancelled TimerTask cannot be scheduled again; the null checks in
            // ToFromServerGetGroupList then create a new task and a new timer.
            bannerTimer.cancel();
            bannerTimer = null;
        }

        // 배너타이머 Task 제거
        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 배너타이머 작동중지
        if (bannerTimer != null) {
            // Repeats the onStop cleanup. After onStop has run, both fields are already null and
            // these checks skip.
            bannerTimer.cancel();
            bannerTimer = null;
        }

        // 배너타이머 Task 제거
        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }


    /**
     * Binds every view, registers this activity as their click listener and sets the starting
     * state: the edit menus are disabled and gray, and groupEdit is tagged 0 for normal mode.
     */
    private void SetObj() {
        top_logo = (ImageView) findViewById(R.id.top_logo);

        Locale systemLocale = getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();
        // The logo follows the system language: "ko" shows logo, and any other language shows
        // logo_en.
        if (strLanguage.equals("ko")) {
            top_logo.setImageDrawable(getResources().getDrawable(R.mipmap.logo));
        } else {
            top_logo.setImageDrawable(getResources().getDrawable(R.mipmap.logo_en));
        }

        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);
        this.profileImageView = findViewById(R.id.profileImageView);
        this.username = findViewById(R.id.username);
        this.plusdate = findViewById(R.id.plusdate);
        this.plusBtn = findViewById(R.id.plusBtn);
        this.plusBtn.setOnClickListener(this);

        this.groupAdd = findViewById(R.id.groupAdd);
        this.groupAdd.setOnClickListener(this);

        this.addGroupLayout = findViewById(R.id.constraintLayout6);
        this.addGroupLayout.setOnClickListener(this);

        this.listView = (ListView)findViewById(R.id.listView);
        // The adapter is given groupList itself, so the clear and add calls in SetGroupList change
        // what it shows. myCreateGroupList on GC.gSing() is reset to an empty list here and filled
        // with the user's own groups in SetGroupList.
        this.groupList = new ArrayList<GroupList>();
        GC.gSing().myCreateGroupList = new ArrayList<GroupList>();
        this.groupAdapter = new GroupListAdapter(this, R.layout.list_group, groupList);
        this.groupAdapter.setOnGroupListAdapterInterface(this);
        this.listView.setAdapter(groupAdapter);

        this.groupEdit = (Button) findViewById(R.id.groupEdit);
        this.groupEdit.setOnClickListener(this);
        // The tag holds the mode as an Integer, 0 for normal and 1 for edit. onClick casts it back
        // with (Integer), so it must stay an Integer.
        this.groupEdit.setTag(0);

        this.editLayout = (LinearLayout) findViewById(R.id.editLayout);

        this.editBottomMenu1 = (LinearLayout) findViewById(R.id.editBottomMenu1);
        this.editBottomMenuText1 = findViewById(R.id.editBottomMenuText1);
        // The exit, reorder and rename menus start disabled and gray until onItemCheckedChanged
        // sees a selection. The cancel menu, editBottomMenu4, is never disabled here.
        this.editBottomMenu1.setEnabled(false);
        this.editBottomMenu1.setOnClickListener(this);
        this.editBottomMenuText1.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
        this.editBottomMenu3 = (LinearLayout) findViewById(R.id.editBottomMenu3);
        this.editBottomMenu2 = (LinearLayout) findViewById(R.id.editBottomMenu2);
        this.editBottomMenuText2 = findViewById(R.id.editBottomMenuText2);
        this.editBottomMenu2.setEnabled(false);
        this.editBottomMenu2.setOnClickListener(this);
        this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
        this.editBottomMenu3 = (LinearLayout) findViewById(R.id.editBottomMenu3);
        this.editBottomMenuText3 = findViewById(R.id.editBottomMenuText3);
        this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
        this.editBottomMenu3.setEnabled(false);
        this.editBottomMenu3.setOnClickListener(this);

        this.editBottomMenu4 = (LinearLayout) findViewById(R.id.editBottomMenu4);
        this.editBottomMenu4.setOnClickListener(this);

        this.homeBottomMenu1 = (LinearLayout) findViewById(R.id.homeBottomMenu1);
        this.homeBottomMenu2 = (LinearLayout) findViewById(R.id.homeBottomMenu2);
        this.homeBottomMenu3 = (LinearLayout) findViewById(R.id.homeBottomMenu3);
        this.homeBottomMenu4 = (LinearLayout) findViewById(R.id.homeBottomMenu4);
        this.homeBottomMenu1.setOnClickListener(this);
        this.homeBottomMenu2.setOnClickListener(this);
        this.homeBottomMenu3.setOnClickListener(this);
        this.homeBottomMenu4.setOnClickListener(this);

        this.profileLayout = (ConstraintLayout) findViewById(R.id.constraintLayout3);
        this.profileLayout.setOnClickListener(this);

        this.notiBtn = (ImageButton) findViewById(R.id.notiBtn);
        this.notiBtn.setOnClickListener(this);

        this.myNewsNoti = (TextView) findViewById(R.id.myNewsNoti);
        this.pushTextView = (TextView) findViewById(R.id.pushTextView);

        this.mainBannerLayout = (ConstraintLayout) findViewById(R.id.constraintLayout4);
        this.mPager = findViewById(R.id.pager);

    }

    /**
     * Rebuilds both lists from GC.gSing().G_allGroupList, which must hold JSON-array strings under
     * the json_group_my and json_group_you keys. In each array, element 0 carries a Code, and
     * elements 1 onward are read as groups only when that Code is "1".
     */
    private void SetGroupList() {
        try {
            String JsonResult = "";

            // Both lists are cleared first, so a response that has no groups leaves the list
            // empty.
            groupList.clear();
            GC.gSing().myCreateGroupList.clear();

            JsonResult = GC.gSing().G_allGroupList.getString(getResources().getString(R.string.json_group_my));
            JSONArray jsonArray = new JSONArray(JsonResult);
            Log.e("A", "json_group_my count == " + jsonArray.length());

            // getJSONObject(0) throws JSONException on an empty array. The catch at the end then
            // logs it, and the later steps, including the adapter refresh and the service check,
            // do not run.
            boolean is_json_group_my_result = jsonArray.getJSONObject(0).getString("Code").equals("1");

            // 내 위치 공유가 켜진 그룹이 하나라도 있는지
            boolean isMySpaceUse = false;

            if (is_json_group_my_result) {
                // The loop starts at 1 because element 0 is the status entry, so an array of
                // length 4 yields three groups.
                for (int i = 1; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Log.e("A", "json_group_my gname == " + jsonObject.getString("gname"));

                    boolean mySpaceOnOff = false;
                    // Only the exact value "N" turns sharing off. Any other value, including an
                    // empty one, counts as on and sets isMySpaceUse.
                    if (jsonObject.getString("my_space").equals("N")) {
                        mySpaceOnOff = false;
                    } else {
                        mySpaceOnOff = true;
                        isMySpaceUse = true;
                    }
                    groupList.add(new GroupList(false, false, jsonObject.getString("gid"), jsonObject.getString("gname"), jsonObject.getString("gcount"), jsonObject.getString("not_read_count"), jsonObject.getString("name"), jsonObject.getString("gorderemail"), jsonObject.getString("create_date"), mySpaceOnOff, jsonObject.getString("goal_space"), jsonObject.getString("goal_space_detail"), jsonObject.getString("goal_datetime"), jsonObject.getString("goal_space_latitude"), jsonObject.getString("goal_space_longitude"), jsonObject.getInt("push_count")));

                    // The user's own groups are also copied into GC.gSing().myCreateGroupList.
                    // Groups from json_group_you go into the visible list only, after all of the
                    // own groups.
                    GC.gSing().myCreateGroupList.add(new GroupList(false, false, jsonObject.getString("gid"), jsonObject.getString("gname"), jsonObject.getString("gcount"), jsonObject.getString("not_read_count"), jsonObject.getString("name"), jsonObject.getString("gorderemail"), jsonObject.getString("create_date"), mySpaceOnOff, jsonObject.getString("goal_space"), jsonObject.getString("goal_space_detail"), jsonObject.getString("goal_datetime"), jsonObject.getString("goal_space_latitude"), jsonObject.getString("goal_space_longitude"), jsonObject.getInt("push_count")));
                }
            }

            JsonResult = GC.gSing().G_allGroupList.getString(getResources().getString(R.string.json_group_you));
            jsonArray = new JSONArray(JsonResult);
            Log.e("A", "json_group_you count == " + jsonArray.length());
            boolean is_json_group_you_result = jsonArray.getJSONObject(0).getString("Code").equals("1");

            if (is_json_group_you_result) {
                for (int i = 1; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Log.e("A", "json_group_you gname == " + jsonObject.getString("gname"));

                    boolean mySpaceOnOff = false;
                    if (jsonObject.getString("my_space").equals("N")) {
                        mySpaceOnOff = false;
                    } else {
                        mySpaceOnOff = true;
                        isMySpaceUse = true;
                    }
                    groupList.add(new GroupList(false, false, jsonObject.getString("gid"), jsonObject.getString("gname"), jsonObject.getString("gcount"), jsonObject.getString("not_read_count"), jsonObject.getString("name"), jsonObject.getString("gorderemail"), jsonObject.getString("create_date"), mySpaceOnOff, jsonObject.getString("goal_space"), jsonObject.getString("goal_space_detail"), jsonObject.getString("goal_datetime"), jsonObject.getString("goal_space_latitude"), jsonObject.getString("goal_space_longitude"), jsonObject.getInt("push_count")));
                }
            }

            // Leaves edit mode after each rebuild: every row's selection and edit flags are
            // cleared, the tag goes back to 0, the edit bar is hidden, and the reorder and rename
            // menus turn gray.
            this.groupEdit.setTag(0);
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).set_selectCheck(false);
                groupList.get(i).set_editMode(false);
            }
            groupAdapter.notifyDataSetChanged();

            this.editLayout.setVisibility(View.GONE);
            this.editBottomMenu1_Click_bangjang = false;
            this.editBottomMenu2.setEnabled(false);
            this.editBottomMenu3.setEnabled(false);
            this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));

            // MyLocationService is stopped when no group has sharing on. Otherwise it is started,
            // if it is not already running, and only while coarse location is not denied.
            if (!isMySpaceUse) {
                FinishLocationService();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                RunningLocationService();
            }

            // 리스트뷰 높이를 아이템 전체 높이에 맞춤
            int totalHeight = 0;
            // Sets the list height to the sum of all item heights plus the dividers, so the list
            // is laid out at full length inside the ScrollView. For three 100 px items with a 2 px
            // divider the height is 300 + 2 * (3 - 1) = 304.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                // Each row is built with a null convertView only so it can be measured. The width
                // is capped at the list's current width and the height is left unbounded.
                View listItem = groupAdapter.getView(i, null, listView);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (groupAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();

            // The scroll is posted so it runs after the new list height has been laid out; the
            // three calls bring the ScrollView back to the top.
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                    scrollView.pageScroll(View.FOCUS_UP);
                    scrollView.smoothScrollTo(0, 0);
                }
            });

        } catch (JSONException e) {
            Log.e("A", String.valueOf(e));
        }
    }

    /**
     * Calls startService only if getRunningServices lists no service whose class name matches
     * MyLocationService, so rebuilding the list while the service runs does not start it again.
     */
    private void RunningLocationService() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyLocationService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        if (!isRunning) {
            Intent intent = new Intent(this, MyLocationService.class);
            this.startService(intent);
        }
    }

    /**
     * Mirror of RunningLocationService: stopService is called only when a running
     * MyLocationService is found.
     */
    private void FinishLocationService() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyLocationService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        if (isRunning) {
            Intent intent = new Intent(this, MyLocationService.class);
            this.stopService(intent);
        }
    }


    /**
     * Hides the loading overlay and shows a dialog whose positive button acts by actionType: 3
     * does nothing, 5 confirms exit, 6 confirms delete, and 8 confirms the goal finish. With
     * xButtonMethod true a negative button that does nothing is added and the dialog can be
     * cancelled. With false there is one button and back or an outside touch does not dismiss it.
     */
    private void ShowAlert(String title, String msg, String positive, String negative, Boolean xButtonMethod, final int actionType) {
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (actionType) {
                    case 3: {

                        break;
                    }
                    case 5: {
                        // For the leader of the single checked group, exit becomes a second,
                        // delete confirmation handled by case 6. Its message includes the group's
                        // push_count when that count is above zero. For anyone else, or when
                        // several groups are checked, the exit request is sent at once.
                        if (editBottomMenu1_Click_bangjang == true) {
                            if (groupList.get(list_index).get_push_count() > 0) {
                                ShowAlert(getResources().getString(R.string.DIALOG_TITLE_GROUP_DELETE), getResources().getString(R.string.DIALOG_GROUP_DELETE2) + groupList.get(list_index).get_push_count() + getResources().getString(R.string.DIALOG_GROUP_DELETE2_2), getResources().getString(R.string.DIALOG_OK2), getResources().getString(R.string.DIALOG_NO2), true, 6);
                            } else {
                                ShowAlert(getResources().getString(R.string.DIALOG_TITLE_GROUP_DELETE), getResources().getString(R.string.DIALOG_GROUP_DELETE), getResources().getString(R.string.DIALOG_OK2), getResources().getString(R.string.DIALOG_NO2), true, 6);
                            }
                        } else {
                            // Sends the comma-joined group names and orderName values built in
                            // onItemCheckedChanged.
                            new ToFromServerSetDeleteGroup().execute(editBottomMenu1_Click_bang_name, editBottomMenu1_Click_bangjang_name);
                        }
                        break;
                    }

                    case 6: {
                        new ToFromServerSetDeleteGroup().execute(editBottomMenu1_Click_bang_name, editBottomMenu1_Click_bangjang_name);
                        break;
                    }
                    case 8: {
                        // Uses list_index, which onGoalFinishClicked sets just before showing this
                        // dialog, to send the row's gid, goal space, goal time and member count.
                        new ToFromServerSetGroupGoalFinish().execute(groupList.get(list_index).get_gid(), groupList.get(list_index).get_goalSpace(), groupList.get(list_index).get_goalDateTime(), groupList.get(list_index).get_groupCount());
                        break;
                    }

                }
            }
        });
        if (xButtonMethod) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setCancelable(true);

        } else {
            builder.setCancelable(false);
        }

        // Skips the dialog while the activity is finishing, so a server response that arrives as
        // the screen closes does not try to show a window.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /** ListVIew Click **/
    private int list_index = 0;

    /**
     * Works out the tapped view by comparing it to the fields bound in SetObj. The screens opened
     * here use CLEAR_TOP with SINGLE_TOP, so an instance already in the back stack is brought
     * forward rather than stacked again.
     */
    @Override
    public void onClick(View view) {
        if (view == this.addGroupLayout || view == this.groupAdd) {
            // Edit mode is left before the add screen opens, so the list is in normal mode on
            // return.
            if ((Integer)this.groupEdit.getTag() == 1) { // 수정모드
                this.groupEdit.setTag(0);
                for (int i = 0; i < groupList.size(); i++) {
                    groupList.get(i).set_selectCheck(false);
                    groupList.get(i).set_editMode(false);
                }
                groupAdapter.notifyDataSetChanged();

                this.editLayout.setVisibility(View.GONE);
            }

            Intent intent = new Intent(getApplicationContext(), GroupAddActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (view == this.groupEdit) {
            Log.e("A", "groupEdit Click");
            Log.e("A", "groupEdit.getTag() = " + this.groupEdit.getTag());

            // Edit mode is entered only when there are groups and the list is in normal mode;
            // tapping again while already in edit mode does nothing.
            if (groupList.size() != 0 && (Integer)this.groupEdit.getTag() == 0) { // 일반모드
                this.groupEdit.setTag(1);
                for (int i = 0; i < groupList.size(); i++) {
                    groupList.get(i).set_selectCheck(false);
                    groupList.get(i).set_editMode(true);
                }
                groupAdapter.notifyDataSetChanged();

                this.editLayout.setVisibility(View.VISIBLE);
            }
        } else if (view == this.editBottomMenu4) {
            // editBottomMenu4 cancels edit mode with the same reset used by the add branch.
            this.groupEdit.setTag(0);
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).set_selectCheck(false);
                groupList.get(i).set_editMode(false);
            }
            groupAdapter.notifyDataSetChanged();

            this.editLayout.setVisibility(View.GONE);
        } else if (view == this.editBottomMenu1) {
            // Opens the exit confirmation; its positive button is handled by case 5 in ShowAlert.
            ShowAlert(getString(R.string.GROUP_EDIT_BOTTOM_MENU1), getString(R.string.DIALOG_GROUP_EXIT), getString(R.string.DIALOG_OK2), getString(R.string.DIALOG_NO2), true, 5);
        } else if (view == this.editBottomMenu2) {
            Intent intent = new Intent(getApplicationContext(), GroupChangeOrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // selectedIndex points at the single checked group whenever this menu is enabled,
            // because onItemCheckedChanged enables it only for exactly one selection.
            intent.putExtra("gname", groupList.get(selectedIndex).get_groupName());
            intent.putExtra("gorderName", groupList.get(selectedIndex).get_orderName());
            intent.putExtra("gorderEmail", groupList.get(selectedIndex).get_orderEmail());
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);

        } else if (view == this.editBottomMenu3) {
            Intent intent = new Intent(getApplicationContext(), GroupRenameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("gname", groupList.get(selectedIndex).get_groupName());
            intent.putExtra("gorderName", groupList.get(selectedIndex).get_orderName());
            intent.putExtra("gorderEmail", groupList.get(selectedIndex).get_orderEmail());
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);

        } else if (view == this.homeBottomMenu1) {
            Intent intent = new Intent(getApplicationContext(), MySpaceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (view == this.homeBottomMenu2) {
            // Sharing uses the same two-step check as onCreate but with request codes 771 and 781,
            // whose granted results lead to shareMyLocation.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 771);

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                }
            } else {
                checkCoarseLocationForShare();
            }
        } else if (view == this.homeBottomMenu3) {
            Intent intent = new Intent(getApplicationContext(), SupportPushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (view == this.homeBottomMenu4) {
            Intent intent = new Intent(getApplicationContext(), NotiActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (view == this.profileLayout) {
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fadel, R.anim.hold);

        } else if (view == this.notiBtn) {
            // Copies the unread count shown in pushTextView into G_MyNotiCount as a number before
            // opening the support screen. The text is the integer count written by
            // ToFromServerGetGroupList.
            GC.gSing().G_MyNotiCount = Double.parseDouble(pushTextView.getText().toString());

            Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);

        }
    }

    /**
     * Second step of the update chain: if coarse location is denied, it is requested with code
     * 780, and otherwise updates start immediately.
     */
    private void checkCoarseLocationForUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 780);

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Second step of the share chain: code 781 brings a granted result back to shareMyLocation.
     */
    private void checkCoarseLocationForShare() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 781);

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
            }
        } else {
            shareMyLocation();
        }
    }

    /**
     * Starts MyLocationService directly, without the running check in RunningLocationService. It
     * also removes and re-adds fused updates on the shared PendingIntent, so repeated calls leave
     * a single registration.
     */
    private void startLocationUpdates() {

        this.isPermissionShow = false;

        this.startService(new Intent(this, MyLocationService.class));

        try {
            mFusedLocationClient.removeLocationUpdates(getPendingIntent());
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a share text from the last known network-provider location and opens a chooser. If
     * neither location permission is held it returns silently. If no location is cached it shows
     * TOAST_MY_SPACE_ERROR2 and sends nothing.
     */
    private void shareMyLocation() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location == null) {
            Toast.makeText(this, getResources().getString(R.string.TOAST_MY_SPACE_ERROR2), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("A", "위도 : " + location.getLatitude() + "\t " + "경도 : " + location.getLongitude());

            SharedPreferences sff = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            String mapStr = "";
            // map_kind is "D" when the stored map choice is 1, or when no choice is stored, since
            // the default is 1. Any other stored value gives "G".
            if (sff.getInt("user_profile_select_map", 1) == 1) {
                mapStr = "D";
            } else {
                mapStr = "G";
            }

            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain"); // 문자열 지정
            it.putExtra(Intent.EXTRA_SUBJECT, ""); // 제목 지정
            // The text is the user name and SHARE_MSG, then a blank line, then the SHARE_URL
            // resource with map_kind, the stored user_id (empty if absent) and the coordinates. %f
            // prints six decimals, so a latitude of 37.5 becomes 37.500000.
            it.putExtra(Intent.EXTRA_TEXT, String.format("%s%s \n\n%s?map_kind=%s&mid=%s&map_weedo=%f&map_gendo=%f", GC.gSing().S_name, getResources().getString(R.string.SHARE_MSG), getResources().getString(R.string.SHARE_URL), mapStr, sff.getString("user_id", ""), location.getLatitude(), location.getLongitude())); // 값 설정

            startActivity(Intent.createChooser(it, getResources().getString(R.string.GROUP_BOTTOM_MENU2))); // 선택창 설정

        }
    }

    /**
     * Offers to open the system location settings through moveConfigGPS. Because the dialog is not
     * cancelable, only its two buttons close it.
     */
    private void alertCheckGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.DIALOG_GPS_TITLE))
                .setMessage(getResources().getString(R.string.DIALOG_GPS_BODY))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.DIALOG_OK2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                moveConfigGPS();
                            }
                        }).setNegativeButton(getResources().getString(R.string.DIALOG_NO2),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void moveConfigGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }


    /**
     * Continues the permission chains by request code. 770 and 771 are the fine-location results
     * and move on to the coarse checks; 780 and 781 are the coarse results and start updates or
     * share. Any exception inside a case is caught and ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 770: {
                try {
                    // An empty grantResults, which the platform returns when the request is
                    // interrupted, is treated as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkCoarseLocationForUpdates();
                    } else {
                        // Permission denied

                        this.isPermissionShow = false;

                        Toast.makeText(this, this.getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();

                        // When the update chain is refused, today's date is saved as an
                        // eight-digit yyyyMMdd string under user_location_permission_check in the
                        // shared preferences.
                        SharedPreferences sf = this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sf.edit();
                        long milliS = System.currentTimeMillis();
                        Date date = new Date(milliS);
                        String dateString = new SimpleDateFormat("yyyyMMdd").format(date);
                        editor.putString("user_location_permission_check", dateString);
                        editor.commit();

                    }
                } catch (Exception e) {

                }
                break;
            }

            case 771: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkCoarseLocationForShare();
                    } else {
                        // Permission denied
                        Toast.makeText(this, this.getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            }

            case 780: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                    } else {
                        // Permission denied

                        this.isPermissionShow = false;

                        Toast.makeText(this, this.getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();

                        SharedPreferences sf = this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sf.edit();
                        long milliS = System.currentTimeMillis();
                        Date date = new Date(milliS);
                        String dateString = new SimpleDateFormat("yyyyMMdd").format(date);
                        editor.putString("user_location_permission_check", dateString);
                        editor.commit();

                    }
                } catch (Exception e) {

                }
                break;
            }
            case 781: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        shareMyLocation();
                    } else {
                        // Permission denied
                        Toast.makeText(this, this.getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            }
        }
    }

    /**
     * 리스트뷰 아이템 클릭시
     **/
    @Override
    public void onItemListClicked(int position) {
        // Opens the group detail screen with every field of the tapped row as extras, including
        // the sharing state and the goal place, time and coordinates.
        Log.e("A", "LISTVIEW CLICK == " + position);
        Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("gid", groupList.get(position).get_gid());
        intent.putExtra("gname", groupList.get(position).get_groupName());
        intent.putExtra("gcount", groupList.get(position).get_groupCount());
        intent.putExtra("gorderName", groupList.get(position).get_orderName());
        intent.putExtra("gorderEmail", groupList.get(position).get_orderEmail());
        intent.putExtra("group_space_onoff", groupList.get(position).get_mySpaceOnOff());
        intent.putExtra("goal_space", groupList.get(position).get_goalSpace());
        intent.putExtra("goal_space_detail", groupList.get(position).get_goalSpaceDetail());
        intent.putExtra("goal_datetime", groupList.get(position).get_goalDateTime());
        intent.putExtra("goal_space_latitude", groupList.get(position).get_goal_space_latitude());
        intent.putExtra("goal_space_longitude", groupList.get(position).get_goal_space_longitude());
        startActivity(intent);
    }

    @Override
    public void onGoalFinishClicked(int position) {
        // The row is remembered here because the dialog callback receives only the action type;
        // case 8 reads list_index when the user confirms.
        list_index = position;
        ShowAlert(getString(R.string.GROUP_LIST_FINISH_GOAL_TEXT), getString(R.string.DIALOG_FINISH_GOAL), getString(R.string.DIALOG_OK2), getString(R.string.DIALOG_NO2), true, 8);
    }

    @Override
    public void onItemChatClicked(int position) {
        // Sends the same three extras as the chat launch in onCreate.
        Intent intent = new Intent(getApplicationContext(), GroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("gid", groupList.get(position).get_gid());
        intent.putExtra("gname", groupList.get(position).get_groupName());
        intent.putExtra("gcount", groupList.get(position).get_groupCount());
        startActivity(intent);
    }

    /**
     * Records the new check state, then rescans every row to rebuild the selection summary and the
     * menu states. One checked group enables exit, and also reorder and rename when its orderName
     * equals S_name. Several checked groups enable exit only. No checked group disables all three
     * menus and clears the summary.
     */
    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        Log.e("A", "CLICK == " + position);
        // Positions outside the list are ignored and leave every field unchanged.
        if (position < groupList.size()) {
            groupList.get(position).set_selectCheck(isChecked);

            this.selectedIndex = position;

            this.editBottomMenu1_Click_bang_name = "";
            this.editBottomMenu1_Click_bangjang_name = "";
            int anyChecked = 0;
            // After the loop, selectedIndex holds the first checked row, which replaces the
            // position set above when an earlier row is also checked. Names are joined with commas
            // in list order, so rows 0 and 2 named A and C give "A,C".
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).get_selectCheck()) {
                    anyChecked++;
                    if (anyChecked == 1) this.selectedIndex = i;
                    if (this.editBottomMenu1_Click_bang_name.equals("")) {
                        this.editBottomMenu1_Click_bang_name = groupList.get(i).get_groupName();
                        this.editBottomMenu1_Click_bangjang_name = groupList.get(i).get_orderName();
                    } else {
                        this.editBottomMenu1_Click_bang_name = String.format("%s,%s", this.editBottomMenu1_Click_bang_name, groupList.get(i).get_groupName());
                        this.editBottomMenu1_Click_bangjang_name = String.format("%s,%s", this.editBottomMenu1_Click_bangjang_name, groupList.get(i).get_orderName());
                    }
                }
            }

            Log.e("A", "anyChecked == " + anyChecked);

            if (anyChecked == 1) {

                if (groupList.get(this.selectedIndex).get_orderName().equals(GC.gSing().S_name)) {
                    this.editBottomMenu1_Click_bangjang = true;
                    // list_index is pointed at the selected row so that case 5 in ShowAlert can
                    // read its push_count.
                    list_index = this.selectedIndex;
                    this.editBottomMenu2.setEnabled(true);
                    this.editBottomMenu3.setEnabled(true);
                    this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                    this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                } else {
                    this.editBottomMenu1_Click_bangjang = false;
                    this.editBottomMenu2.setEnabled(false);
                    this.editBottomMenu3.setEnabled(false);
                    this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                    this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                }

                // With a single selection, both summary strings are set again from that row alone.
                this.editBottomMenu1_Click_bang_name = groupList.get(this.selectedIndex).get_groupName();
                this.editBottomMenu1_Click_bangjang_name = groupList.get(this.selectedIndex).get_orderName();

                this.editBottomMenu1.setEnabled(true);
                this.editBottomMenuText1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            } else if (anyChecked == 0) {
                this.editBottomMenu1_Click_bangjang = false;
                this.editBottomMenu1_Click_bang_name = "";
                this.editBottomMenu1_Click_bangjang_name = "";

                this.editBottomMenu1.setEnabled(false);
                this.editBottomMenu2.setEnabled(false);
                this.editBottomMenu3.setEnabled(false);

                this.editBottomMenuText1.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            } else if (anyChecked > 1) {
                this.editBottomMenu1_Click_bangjang = false;
                this.editBottomMenu2.setEnabled(false);
                this.editBottomMenu3.setEnabled(false);
                this.editBottomMenuText2.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                this.editBottomMenuText3.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));

                this.editBottomMenu1.setEnabled(true);
                this.editBottomMenuText1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            }
        }
    }

    /**
     * Sends Y or N for the toggled group, identified by its name and orderEmail. While
     * GC.gSing().G_SpaceNotCheckListener is true, the change sends nothing. On success the task
     * reloads the list, and SetGroupList then starts or stops the location service.
     */
    @Override
    public void onItemSpaceOnOffChanged(int position, boolean isChecked) {
        Log.e("A", "SWITCH == " + position + " STATE : " + isChecked);

        if (!GC.gSing().G_SpaceNotCheckListener) {
            if (isChecked) {
                new ToFromServerSetGroupSpaceOnoff().execute(groupList.get(position).get_groupName(), groupList.get(position).get_orderEmail(), "Y");
            } else {
                new ToFromServerSetGroupSpaceOnoff().execute(groupList.get(position).get_groupName(), groupList.get(position).get_orderEmail(), "N");
            }
        }
    }

    /**
     * Loads the user profile with the common parameters from GC.gSing() and keeps the whole
     * response in G_allGroupList. On result code "0" it fills in the name, image, phone, plus
     * block and group list. Code "1000" shows the message and calls LogOut. Other codes, parse
     * errors and a null response show an alert, and ShowAlert hides the overlay.
     */
    private class ToFromServerGetExistUser extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay stays up until SetGroupList has run or an alert replaces it.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            String url = "https://app-server.example/USER/get_user_info.php";
            String parameterstr = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));

            return Util.CommunicateServer.HttpPostData(url, parameterstr);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetExistUser jsonObject = " + jsonObject);
                    // The response is stored before the code check so SetGroupList can read the
                    // json_group_my and json_group_you arrays from this same response.
                    GC.gSing().G_allGroupList = jsonObject;

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    if (result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")) { // 성공

                        JSONArray jsonArray_user = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_data)));
                        JSONObject this_data = jsonArray_user.getJSONObject(0);

                        GC.gSing().S_name = this_data.getString("name");
                        // The key is read exactly as written, profie_image; any other spelling
                        // would throw JSONException and end in the network error alert.
                        GC.gSing().S_image = this_data.getString("profie_image");
                        GC.gSing().S_phone = this_data.getString("phone");

                        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        // The default 9 marks that no map choice is stored yet. In that case it is
                        // set to 1 when phone_space contains the MY_SPACE text and to 0 otherwise;
                        // once a value is stored, it is kept.
                        if (sf.getInt("user_profile_select_map", 9) == 9) {
                            if (this_data.getString("phone_space").contains(getResources().getString(R.string.MY_SPACE))) {
                                SharedPreferences.Editor editor = sf.edit();
                                editor.putInt("user_profile_select_map", 1);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = sf.edit();
                                editor.putInt("user_profile_select_map", 0);
                                editor.commit();
                            }
                        }

                        if (!GC.gSing().S_image.equals("")) {
                            Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(profileImageView);
                        }
                        username.setText(GC.gSing().S_name);

                        JSONArray jsonArray_plus = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_plus)));
                        JSONObject plus_data = jsonArray_plus.getJSONObject(0);
                        // An enable value of "N" hides the plus button and date. Any other value
                        // shows them, with the date written as "~" followed by finish_date.
                        if (plus_data.getString("enable").equals("N")) {
                            plusBtn.setVisibility(View.GONE);
                            plusdate.setVisibility(View.GONE);
                        } else {
                            plusBtn.setVisibility(View.VISIBLE);
                            plusdate.setVisibility(View.VISIBLE);
                            plusdate.setText(String.format("~%s", plus_data.getString("finish_date")));
                        }


                        SetGroupList();
                        loadingLayout.setVisibility(View.GONE);
                    } else { // 에러

                        // LogOut runs right after the alert is requested; it does not wait for the
                        // user to press OK.
                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            GC.gSing().LogOut(HomeActivity.this);
                        } else {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else { // 통신에러

                ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Refetches the groups without showing the overlay, replaces G_allGroupList and rebuilds the
     * list. It then updates the unread badge from result_push and the banner pager from banner.
     * Error codes and failures show an alert and hide the banner area.
     */
    private class ToFromServerGetGroupList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String url = "https://app-server.example/GROUP/get_group_list.php";
            String parameterstr = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));

            Log.e("A", "ToFromServerGetGroupList = " + url + "/?" + parameterstr);
            return Util.CommunicateServer.HttpPostData(url, parameterstr);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "jsonObject = " + jsonObject);
                    // The response is stored before the result check, so an error response also
                    // replaces G_allGroupList.
                    GC.gSing().G_allGroupList = jsonObject;

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    if (result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")) { // 성공
                        SetGroupList();

                        // Counts notices whose id is above the stored user_support_push_idx and
                        // stops at the first one that is not. The first entry's id becomes
                        // G_MyNotiLastIdx. With a stored index of 5 and ids 8, 7, 5 and 3, the
                        // count is 2 and the last index is 8.
                        if(jsonObject.has("result_push")){
                            JSONArray pushAry = new JSONArray(jsonObject.getString("result_push"));
                            myNewsNoti.setVisibility(View.GONE);
                            pushTextView.setVisibility(View.GONE);

                            SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                            Double pushCount = 0.0;
                            for (int i = 0; i < pushAry.length(); i++) {
                                JSONObject push = pushAry.getJSONObject(i);
                                Log.e("A", "result_push_data id0 == " + Double.valueOf(push.getString("id")));
                                // Ids and the stored index are parsed with Double.valueOf, so a
                                // non-numeric value throws and ends in the network error alert.
                                Log.e("A", "result_push_data id1 == " + Double.valueOf(sf.getString("user_support_push_idx", "0")));
                                Log.e("A", "result_push_data id2 == " + GC.gSing().G_MyNotiLastIdx);
                                if (i == 0) {
                                    GC.gSing().G_MyNotiLastIdx = Double.valueOf(push.getString("id"));
                                }

                                if (Double.valueOf(sf.getString("user_support_push_idx", "0")) < Double.valueOf(push.getString("id"))) {
                                    pushCount++;
                                } else {
                                    // 이미 확인한 알림을 만나면 세기를 멈춤
                                    break;
                                }
                            }
                            // Both badges show the count as an integer, and they stay hidden when
                            // the count is zero or result_push is absent.
                            if (pushCount != 0) {
                                myNewsNoti.setText(String.valueOf(pushCount.intValue()));
                                pushTextView.setText(String.valueOf(pushCount.intValue()));
                                myNewsNoti.setVisibility(View.VISIBLE);
                                pushTextView.setVisibility(View.VISIBLE);
                            } else {
                                myNewsNoti.setVisibility(View.GONE);
                                pushTextView.setVisibility(View.GONE);
                            }
                        }else{
                            myNewsNoti.setVisibility(View.GONE);
                            pushTextView.setVisibility(View.GONE);
                        }

                        // 배너 가져오기
                        if (jsonObject.has("banner")) {
                            // The banner array passes through GC.gSing().shuffleJsonArray before
                            // it is stored, and a new adapter is attached on every successful
                            // load.
                            result_banner = GC.gSing().shuffleJsonArray(new JSONArray(jsonObject.getString("banner")));
                            Log.e("A", "jsonObject = " + result_banner);

                            mainBannerLayout.setVisibility(View.VISIBLE);

                            mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));

                            // A timer is created only while bannerTimer is null, so repeated loads
                            // do not stack rotations. After onStop clears both fields, the next
                            // load builds them again.
                            if(bannerTimer == null) {
                                if(bannerTask == null) {
                                    bannerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The timer runs on its own thread, so the page
                                                    // change is posted to the UI thread. It moves one
                                                    // page forward and wraps: with 3 banners, page 2
                                                    // gives a count of 3, which is not below 3, so the
                                                    // pager goes back to 0.
                                                    int count = mPager.getCurrentItem() + 1;
                                                    if (count < result_banner.length()) {
                                                        mPager.setCurrentItem(count);
                                                    } else {
                                                        mPager.setCurrentItem(0);
                                                    }
                                                }
                                            });
                                        }
                                    };
                                }
                                bannerTimer = new Timer();
                                // The first move comes after G_reflashBannerTime, and it repeats
                                // at that same period.
                                bannerTimer.schedule(bannerTask, GC.gSing().G_reflashBannerTime, GC.gSing().G_reflashBannerTime);
                            }

                        } else {
                            mainBannerLayout.setVisibility(View.GONE);
                        }
                    } else { // 에러

                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            GC.gSing().LogOut(HomeActivity.this);
                            mainBannerLayout.setVisibility(View.GONE);
                        } else {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            mainBannerLayout.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                    mainBannerLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                    mainBannerLayout.setVisibility(View.GONE);
                }
            } else { // 통신에러
                ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                mainBannerLayout.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Sends the comma-joined group names and orderName values from the selection as gname and
     * gordername. The response replaces G_allGroupList, so on code "0" SetGroupList redraws from
     * it and leaves edit mode.
     */
    private class ToFromServerSetDeleteGroup extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://app-server.example/GROUP/set_delete_group.php";
            String param = String.format("%s&gname=%s&gordername=%s", GC.gSing().CommonParameter(getApplicationContext()), strings[0], strings[1]);
            Log.e("A", "ToFromServerSetDeleteGroup Param == " + param);
            return Util.CommunicateServer.HttpPostData(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("A", "jsonObject = " + jsonObject);
                    GC.gSing().G_allGroupList = jsonObject;


                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    if (result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")) { // 성공

                        SetGroupList();
                        loadingLayout.setVisibility(View.GONE);
                    } else { // 에러

                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            GC.gSing().LogOut(HomeActivity.this);
                        } else {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else { // 통신에러
                ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Sends the new space value for one group. Unlike the delete task, it does not store the
     * response. On code "0" it starts ToFromServerGetGroupList, which reloads everything, and
     * hides the overlay while that reload runs.
     */
    private class ToFromServerSetGroupSpaceOnoff extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://app-server.example/GROUP/set_group_space_onoff.php";
            String param = String.format("%s&gname=%s&gorderemail=%s&space=%s", GC.gSing().CommonParameter(getApplicationContext()), strings[0], strings[1], strings[2]);
            Log.e("A", "ToFromServerSetGroupSpaceOnoff Param == " + param);
            return Util.CommunicateServer.HttpPostData(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("A", "ToFromServerSetGroupSpaceOnoff jsonObject = " + jsonObject);

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    if (result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")) { // 성공
                        new ToFromServerGetGroupList().execute();
                        loadingLayout.setVisibility(View.GONE);
                    } else { // 에러

                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            GC.gSing().LogOut(HomeActivity.this);
                        } else {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else { // 통신에러
                ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reports a banner tap by its b_key. On code "0" it opens the action of the banner at
     * result_banner_idx through GC.gSing().callBrowser. Failures only hide the overlay and show no
     * alert.
     */
    private class ToFromServerSetBannerCount extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://app-server.example/BANNER/set_banner_count.php";
            String param = String.format("%s&b_key=%s", GC.gSing().CommonParameter(getApplicationContext()), strings[0]);
            return Util.CommunicateServer.HttpPostData(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("A", "ToFromServerSetBannerCount = " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    JSONObject succObj = jsonArray.getJSONObject(0);
                    if (succObj.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        JSONObject touchObj = result_banner.getJSONObject(result_banner_idx);
                        GC.gSing().callBrowser(touchObj.getString("action"), getApplicationContext());
                    }

                    loadingLayout.setVisibility(View.GONE);

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Sends the gid, goal space, goal time and member count of the row chosen in
     * onGoalFinishClicked, and on code "0" reloads the group list.
     */
    private class ToFromServerSetGroupGoalFinish extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://app-server.example/USER/LOCATION/set_goal_finish.php";
            String param = String.format("%s&gid=%s&goalSpace=%s&goalDatetime=%s&gcount=%s", GC.gSing().CommonParameter(getApplicationContext()), strings[0], strings[1], strings[2], strings[3]);
            Log.e("A", "ToFromServerSetGroupGoalFinish Param == " + param);
            return Util.CommunicateServer.HttpPostData(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("A", "ToFromServerSetGroupGoalFinish jsonObject = " + jsonObject);

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    if (result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")) { // 성공
                        new ToFromServerGetGroupList().execute();
                        loadingLayout.setVisibility(View.GONE);
                    } else { // 에러

                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                            GC.gSing().LogOut(HomeActivity.this);
                        } else {
                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else { // 통신에러
                ShowAlert("", HomeActivity.this.getString(R.string.SERVER_ERROR_NETWORK), HomeActivity.this.getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Builds one banner_home view for each entry of result_banner. It reads the outer field when
     * it is called, so it follows whichever array is stored at that moment.
     */
    private class PagerAdapterClass extends PagerAdapter {

        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return result_banner.length();
        }

        @Override
        public Object instantiateItem(View pager, final int position) {
            View v = mInflater.inflate(R.layout.banner_home, null);

            // Tapping the image stores its position in result_banner_idx before reporting the tap,
            // because the counting task looks up the action through that index.
            v.findViewById(R.id.bannerImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = result_banner.getJSONObject(position);
                        result_banner_idx = position;
                        new ToFromServerSetBannerCount().execute(jsonObject.getString("b_key"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                JSONObject jsonObject = result_banner.getJSONObject(position);
                // The image is loaded only when bfile1 is not empty; otherwise the layout's own
                // image stays.
                if (!jsonObject.getString("bfile1").equals("")) {
                    Glide.with(getApplicationContext()).load(jsonObject.getString("bfile1")).into((ImageView) v.findViewById(R.id.bannerImg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((ViewPager) pager).addView(v, 0);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling has been started by super.onBackPressed.
        AL.gSing().CA();
    }
}
