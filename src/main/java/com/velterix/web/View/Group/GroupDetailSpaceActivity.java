/*
 * Shows a group's members on a map, keeps their markers current by polling the server, and lets
 * the group owner set or clear a shared goal place. onResume starts a Timer that posts
 * ToFromServerGetMemberLocations to the UI thread every G_reflashTime ms, and each response
 * rebuilds the member markers, the goal marker and goal button, and the chat badge. The stored
 * user_profile_select_map preference picks one of two map engines: a MapView built in SetObj
 * (value 1, the default) or a GoogleMap delivered later to onMapReady. Nearly every handler
 * rereads that preference and branches on it again, so the two paths have to be changed together.
 * Marker taps and list-row taps find members by index in GC.gSing().groupMemberList, look up a
 * street address through ToFromServerGetGoogleAddress, and open a GroupMapMember popup whose
 * buttons dial, start a chat or close it.
 */
package com.velterix.web.View.Group;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velterix.web.Dialog.GroupMapMember;
import com.velterix.web.Golbal.AppConfig;
import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupDetail.GroupMemberNameAdapter;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.Chat.GroupChatActivity;
import com.velterix.web.View.Log.LogGoalListActivity;
import com.velterix.web.View.Noti.NotiSetActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listeners for both map engines, the member-list adapter callback and the search
 * listener, so a single instance receives button clicks, map events, marker taps and row taps; the
 * SearchView methods only return false.
 */
public class GroupDetailSpaceActivity extends AppCompatActivity implements View.OnClickListener, MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener, GroupMemberNameAdapter.GroupMemberNameAdapterInterface, SearchView.OnQueryTextListener, MapView.POIItemEventListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final static String LOG_TAG = "A";   // 메시지 로그에 필요한 TAG 값

    private TextView titleTextView, myNewsNoti;                 // 그룹명, 새 채팅 알림
    private Button showListBtn, searchBtn, maptype1, maptype2, mapmode, maphome, mapscaleup, mapscaledown;     // 그룹원 리스트 표시 On/Off, 목표 검색, 지도 타입, 지도 모드, 지도 좌표 이동, 지도 확대/축소
    private ImageButton backBtn, closeBtn, searchBtnIcon, searchBtnDelete;          // 뒤로가기, 창 닫기, 목표 검색 아이콘, 목표 삭제
    private ListView listView;                          // 그룹원 리스트
    private ConstraintLayout loadingLayout;             // 로딩 레이아웃

    private TextView bottomMenu0;                               // 하단 메뉴 - 그룹원 숫자
    private LinearLayout bottomMenuLayout0;                     // 하단 메뉴 - 그룹원 숫자 레이아웃
    private LinearLayout bottomMenuLayout1;                     // 하단 메뉴 - 알림 설정
    private LinearLayout bottomMenuLayout2;                     // 하단 메뉴 - 로그 보기
    private LinearLayout bottomMenuLayout3;                     // 하단 메뉴 - 위치 공유
    private LinearLayout bottomMenuLayout4;                     // 하단 메뉴 - 채팅

    /**
     * Null until the first marker popup. Each tap either creates a new GroupMapMember or keeps the
     * visible one, and mBgClickListener sets it back to null when the popup is dismissed.
     */
    private GroupMapMember customMemberPop;             // 마커 클릭시 그룹원 커스텀 팝업
    private MapView mMapView;                           // 다음 지도 뷰
    /**
     * Holds the tracking mode read right after the MapView is built, so the mapmode toggle can
     * restore it when heading tracking is switched off.
     */
    private MapView.CurrentLocationTrackingMode kakaoMapMode;   // 현재위치지도 표시모드
    /**
     * Read once in SetObj from the network provider's last known fix. It stays null when neither
     * location permission is granted or no fix is cached; distances then show "-" and the home
     * button does nothing.
     */
    private Location location = null;                   // 현재 위치
    /**
     * Set only in onMapReady on the GoogleMap path. On the MapView path it stays null.
     */
    private GoogleMap mMap = null;                      // 구글 지도 객체
    /**
     * Indexed by position in groupMemberList, with one extra last slot for the goal marker when
     * the response carries group info. A slot stays null for a member who is hidden or whose
     * profile image is still loading.
     */
    private Marker[] allMarker = null;                  // 구글 모든 마커
    /**
     * Parallel to allMarker: it holds "check_date check_time" for other members, "" for the user's
     * own marker, and null where no marker was built.
     */
    private String[] GoogleData = null;                 // 구글 마커별 업데이트 날짜
    /**
     * Date and time from the latest successful location response. onItemClicked compares them with
     * a marker's own check date and time to warn about stale positions. A failed poll leaves the
     * previous values in place.
     */
    private String lastSpaceDate;                       // 멤버중 가장 최근 공간 날짜
    private String lastSpaceTime;                       // 멤버중 가장 최근 공간 시간

    private GroupMemberNameAdapter groupAdapter;        // 그룹원 어댑터

    /**
     * Recomputed on each poll that carries group info. It is true when goal_space_detail is
     * non-empty and is passed to member popups along with the goal name.
     */
    private Boolean isSetGoal = false;                  // 목표 세팅했는지 유무
    private String goal_space = "";                     // 목표 주소
    private String goal_space_detail = "";              // 목표 상세 주소
    /**
     * Parsed as doubles from the response and used for marker-to-goal distances in popups. The
     * goal marker itself is placed from a float parse of the same strings.
     */
    private double goal_space_latitude;                 // 목표 장소의 위도
    private double goal_space_longitude;                // 목표 장소의 경도

    // 팝업 버튼 이벤트
    private MapPOIItem selectMapPOIItem = null;         // 맵 POI
    /**
     * The last tapped marker on each engine. ToFromServerGetGoogleAddress and the popup's call and
     * chat listeners read its tag as a groupMemberList index, so it has to be set before they run.
     */
    private Marker selectMarker = null;                 // 구글 마커

    /**
     * Both are created in onResume, then cancelled and set to null in onStop and onDestroy. A
     * cancelled TimerTask can't be scheduled again, so the task is nulled with the timer and
     * rebuilt on the next onResume.
     */
    private TimerTask reflashTask = null;	            // 서버에 데이터를 요청하기위한 TimerTask 객체
    private Timer reflashTimer = null;                  // 서버에 데이터를 주기적으로 요청

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_friend_space);

        AL.gSing().AA(this);

        // All view lookups, the owner check and the choice of map engine happen here, before
        // onResume starts polling.
        SetObj();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check stops a second onResume without an onStop in between from starting a
        // second timer.
        if (reflashTimer == null) {
            if (reflashTask == null) {
                reflashTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer runs the task on its own background thread. The fetch is posted to
                        // the UI thread because the AsyncTask is started from here and its
                        // onPreExecute and onPostExecute change views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = getIntent();
                                // A new task is created on every tick because an AsyncTask
                                // instance can only be executed once. The group name and owner
                                // email come from the launch intent each time.
                                new ToFromServerGetMemberLocations().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"));
                            }
                        });
                    }
                };
            }

            reflashTimer = new Timer();
            // The first fetch runs 100 ms after scheduling, then once every
            // GC.gSing().G_reflashTime ms. With a period argument Timer uses fixed-delay timing,
            // so a late tick pushes the following ones back.
            reflashTimer.schedule(reflashTask, 100, GC.gSing().G_reflashTime);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping in onStop rather than onPause keeps polling while the screen is only partly
        // covered and halts it once the screen is no longer visible.
        if (reflashTimer != null) {
            reflashTimer.cancel();
            reflashTimer = null;
        }

        if (reflashTask != null) {
            reflashTask.cancel();
            reflashTask = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats the onStop teardown. After onStop both fields are already null, so the null
        // checks make this a no-op in the usual order.
        if (reflashTimer != null) {
            reflashTimer.cancel();
            reflashTimer = null;
        }

        if (reflashTask != null) {
            reflashTask.cancel();
            reflashTask = null;
        }

    }

    // 폼 값 인코딩
    private static String encodeParam(String value) {
        // URL-encodes the value as UTF-8 for the form body, e.g. "a b&c" becomes "a+b%26c".
        // String.valueOf turns a null extra into the text "null", so a missing value is sent as
        // that word rather than as an empty field.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /***********************************************************
     * 오브젝트 생성 및 기타 설정
     */
    private void SetObj() {
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        mapmode = findViewById(R.id.mapmode);
        // Tag 0 means heading tracking is off and tag 1 means it is on; onClick flips it.
        mapmode.setTag(0);
        mapmode.setOnClickListener(this);

        Intent intent = getIntent();

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(intent.getStringExtra("gname"));

        listView = findViewById(R.id.listView);
        // The adapter is bound to GC.gSing().groupMemberList itself. Flipping a member's showBtn
        // in onItemClicked and calling notifyDataSetChanged is enough to redraw that row.
        groupAdapter = new GroupMemberNameAdapter(this, R.layout.list_group_detail_space_members, GC.gSing().groupMemberList);
        groupAdapter.setOnGroupMemberNameAdapterInterface(this);
        listView.setAdapter(groupAdapter);

        showListBtn = findViewById(R.id.showListBtn);
        // Tag 0 means the member list is hidden. bottomMenuLayout0 toggles the list through this
        // same tag, so the two controls share one state.
        showListBtn.setTag(0);
        showListBtn.setOnClickListener(this);

        searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        searchBtnIcon = findViewById(R.id.searchBtnIcon);
        searchBtnIcon.setOnClickListener(this);

        searchBtnDelete = findViewById(R.id.searchBtnDelete);
        searchBtnDelete.setOnClickListener(this);

        bottomMenu0 = (TextView) findViewById(R.id.bottomMenu0);
        // Shows the member count followed by the GROUP_SPACE_COUNT text; with four members the
        // number part is "4". The count is taken once here and is not refreshed by polling.
        bottomMenu0.setText(String.format("%d%s", GC.gSing().groupMemberList.size(), getResources().getString(R.string.GROUP_SPACE_COUNT)));

        bottomMenuLayout0 = (LinearLayout) findViewById(R.id.bottomMenuLayout0);
        bottomMenuLayout0.setOnClickListener(this);
        bottomMenuLayout1 = (LinearLayout) findViewById(R.id.bottomMenuLayout1);
        bottomMenuLayout1.setOnClickListener(this);
        bottomMenuLayout2 = (LinearLayout) findViewById(R.id.bottomMenuLayout2);
        bottomMenuLayout2.setOnClickListener(this);
        bottomMenuLayout3 = (LinearLayout) findViewById(R.id.bottomMenuLayout3);
        bottomMenuLayout3.setOnClickListener(this);
        bottomMenuLayout4 = (LinearLayout) findViewById(R.id.bottomMenuLayout4);
        bottomMenuLayout4.setOnClickListener(this);

        myNewsNoti = (TextView) findViewById(R.id.myNewsNoti);

        // Every preference on this screen comes from this one private file: user_email, user_id,
        // user_ae_k and the user_profile_select_map engine choice.
        SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
        String user_email = sharedPreferences.getString("user_email", "");

        String gorderEmail = intent.getStringExtra("gorderEmail");

        // Only the group owner, whose stored user_email equals the launch extra gorderEmail, sees
        // the notification-settings menu and the goal button. For everyone else both are GONE, but
        // polling still rewrites the goal button's text.
        if (gorderEmail.equals(user_email)) {
            bottomMenuLayout1.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);

            // When both goal extras are empty the button shows the set-goal prompt. Otherwise it
            // shows "datetime place", so an empty datetime with place "Park" gives " Park" with a
            // leading space.
            if (intent.getStringExtra("goal_datetime").equals("") && intent.getStringExtra("goal_space").equals("")) {
                searchBtn.setText(getResources().getString(R.string.GROUP_SPACE_SET_GOAL));
            } else {
                searchBtn.setText(String.format("%s %s", intent.getStringExtra("goal_datetime"), intent.getStringExtra("goal_space")));
            }

        } else {
            bottomMenuLayout1.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
        }

        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

        // 위치 권한이 없으면 현재 위치 없이 지도를 띄움
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough for a network-provider fix. Only the cached fix is read
            // and no updates are requested, so this value is not refreshed while the screen is
            // open. Without a fix the map opens at its default center.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location != null) {
            Log.e(LOG_TAG,"위도 : " + location.getLatitude() + "\t " + "경도 : " + location.getLongitude());
        }

        // A value of 1, also the default when unset, selects the MapView engine; any other value
        // selects GoogleMap. Most handlers reread this preference instead of caching it.
        int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

        if (user_profile_select_map == 1) {
            mapmode.setVisibility(View.VISIBLE);

            // MapLayout wraps a new MapView. Listeners for key results, map events and POI taps
            // are attached before the layout is added to map_view.
            MapLayout mapLayout = new MapLayout(this);
            mMapView = mapLayout.getMapView();
            mMapView.setMapType(MapView.MapType.Standard);
            mMapView.setOpenAPIKeyAuthenticationResultListener(this);
            mMapView.setMapViewEventListener(this);
            mMapView.setPOIItemEventListener(this);
            // Read before any tracking change is made, so it is the mode the mapmode button
            // restores.
            kakaoMapMode = mMapView.getCurrentLocationTrackingMode();

            ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
            mapViewContainer.addView(mapLayout);

        } else {
            // The mapmode button is hidden because tracking modes are only driven on the MapView
            // engine.
            mapmode.setVisibility(View.GONE);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The GoogleMap arrives later through onMapReady, and mMap stays null until then.
            mapFragment.getMapAsync(this);

            ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
            // The MapView container is hidden so that only the fragment's map shows on this path.
            mapViewContainer.setVisibility(View.GONE);
        }

        maptype1 = (Button) findViewById(R.id.maptype1);
        maptype1.setOnClickListener(this);
        maptype2 = (Button) findViewById(R.id.maptype2);
        maptype2.setOnClickListener(this);
        maphome = (Button) findViewById(R.id.maphome);
        maphome.setOnClickListener(this);
        mapscaleup = (Button) findViewById(R.id.mapscaleup);
        mapscaleup.setOnClickListener(this);
        mapscaledown = (Button) findViewById(R.id.mapscaledown);
        mapscaledown.setOnClickListener(this);
    }

    /**
     * 팝업창닫기
     *
     */
    private void ClosePopup() {
        // Needs customMemberPop to be non-null. Unlike mBgClickListener, it keeps the reference
        // after dismissing.
        customMemberPop.dismiss();
    }

    /**
     * 알림창
     *
     * title : 제목
     * content : 내용
     * orBtn : 확인버튼
     * cancelBtn : 취소버튼
     * isBackExit : 취소버튼 표시 및 백버튼으로 닫힘 허용 유무
     * ActionType : 버튼에 따른 이벤트 구분값
     */
    private void ShowAlert(String title, String content, String orBtn, String cancelBtn, final Boolean isBackExit, final int ActionType) {
        // Hiding the loading overlay here lets every task's failure path end with nothing more
        // than a ShowAlert call.
        loadingLayout.setVisibility(View.GONE); // 혹시 로딩레이아웃이 보이는 상태면 닫기

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        alt_bld.setTitle(title);
        alt_bld.setMessage(content);
        // Every call in this file passes ActionType 3 with isBackExit false, so only the positive
        // button is created.
        alt_bld.setPositiveButton(orBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ActionType == 0) {

                } else if (ActionType == 1) {

                } else if (ActionType == 2) {

                } else if (ActionType == 3) {

                }
            }
        });

        // With isBackExit false there is no cancel button, and neither back presses nor outside
        // taps dismiss the dialog.
        if (isBackExit) {
            alt_bld.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //취소버튼
                    if (ActionType == 0) {

                    } else if (ActionType == 1) {

                    } else if (ActionType == 2) {

                    } else if (ActionType == 3) {

                    }
                }
            });
            alt_bld.setCancelable(true);
        } else {
            alt_bld.setCancelable(false);
        }

        // Skips the dialog when the activity is already closing, because a late task result could
        // otherwise try to show a window on an activity that is going away.
        if (isFinishing() == false) {
            alt_bld.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the class paths of this screen and GroupDetailActivity to AL.gSing().PRA. This
        // branch does not call finish itself.
        if (v == closeBtn) {

            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");

        } else if (v == backBtn) {

            // Hands this activity to AL.gSing().RA before finishing, the same as onBackPressed
            // does.
            AL.gSing().RA(this);
            finish();

        } else if (v == showListBtn) {

            // The tag flips 0 to 1 to show the list and 1 to 0 to hide it.
            if ((Integer) v.getTag() == 0) {
                listView.setVisibility(View.VISIBLE);
                showListBtn.setTag(1);
            } else {
                listView.setVisibility(View.GONE);
                showListBtn.setTag(0);
            }

        } else if (v == bottomMenuLayout0) {

            // Reads and writes showListBtn's tag, not its own, so tapping this menu after
            // showListBtn hides the list again instead of showing it twice.
            if ((Integer) showListBtn.getTag() == 0) {
                listView.setVisibility(View.VISIBLE);
                showListBtn.setTag(1);
            } else {
                listView.setVisibility(View.GONE);
                showListBtn.setTag(0);
            }

        } else if (v == searchBtn || v == searchBtnIcon) {

            // Forwards the goal extras from this screen's launch intent, not the goal_space and
            // related fields that polling has refreshed since.
            Intent intent = getIntent();
            Intent myIntent = new Intent(getApplicationContext(), GroupDetailSpaceSetActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target in the
            // task rather than stacking another copy on top.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.putExtra("gname", intent.getStringExtra("gname"));
            myIntent.putExtra("gorderEmail", intent.getStringExtra("gorderEmail"));
            myIntent.putExtra("goal_space", intent.getStringExtra("goal_space"));
            myIntent.putExtra("goal_space_detail", intent.getStringExtra("goal_space_detail"));
            myIntent.putExtra("goal_datetime", intent.getStringExtra("goal_datetime"));
            myIntent.putExtra("goal_space_latitude", intent.getStringExtra("goal_space_latitude"));
            myIntent.putExtra("goal_space_longitude", intent.getStringExtra("goal_space_longitude"));
            startActivity(myIntent);

        } else if (v == searchBtnDelete) {

            Intent intent = getIntent();
            // Clearing the goal sends empty strings for all five goal fields. On success
            // ToFromServerSetGoal reloads locations, and the reply's empty goal_space_detail
            // switches the goal display off.
            new ToFromServerSetGoal().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"), "", "", "", "", "");

        } else if (v == maptype1) {

            // Only the button styling and the live map type change. The choice is not saved, so a
            // restart comes back to Standard on MapView and the default type on GoogleMap.
            maptype1.setTextColor(getResources().getColor(R.color.WHITE));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left_select));

            maptype2.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right));

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                mMapView.setMapType(MapView.MapType.Standard);
            } else {
                // On the GoogleMap path this relies on onMapReady having already set mMap.
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

        } else if (v == maptype2) {

            maptype1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left));

            maptype2.setTextColor(getResources().getColor(R.color.WHITE));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right_select));

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                mMapView.setMapType(MapView.MapType.Hybrid);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }

        } else if (v == mapmode) {

            // mapmode is visible only on the MapView path, so mMapView is set whenever this runs.
            // Tag 0 switches on tracking with heading, and tag 1 restores the mode saved in
            // kakaoMapMode.
            if ((int) v.getTag() == 0) {

                mapmode.setTag(1);

                Drawable drawable = getResources().getDrawable(R.mipmap.space_mode2, null);
                mapmode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);

                mMapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);

            } else {

                mapmode.setTag(0);

                Drawable drawable = getResources().getDrawable(R.mipmap.space_mode1, null);
                mapmode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);

                mMapView.setCurrentLocationTrackingMode(kakaoMapMode);

            }

        } else if (v == maphome) {

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                // Recenters at the configured zoom on the fix read in SetObj. Without one the
                // button does nothing on either engine, and it never reads a new fix.
                if (location != null)
                    mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), AppConfig.DaumMap.ZOOM_LEVEL, true);
            } else {
                if (location != null)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), AppConfig.GoogleMap.ZOOM_LEVEL));
            }

        } else if (v == mapscaleup) {

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                mMapView.zoomIn(true);
            } else {
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }

        } else if (v == mapscaledown) {

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                mMapView.zoomOut(true);
            } else {
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
            }

        } else if (v == bottomMenuLayout1) {   // 알림 설정

            Intent intent = getIntent();
            Intent myIntent = new Intent(getApplicationContext(), NotiSetActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.putExtra("gid", intent.getStringExtra("gid"));
            myIntent.putExtra("gname", intent.getStringExtra("gname"));
            myIntent.putExtra("gcount", intent.getStringExtra("gcount"));
            // NotiSetActivity also gets push_count 0. The log and chat screens get only gid, gname
            // and gcount.
            myIntent.putExtra("push_count", 0);
            startActivity(myIntent);

        } else if (v == bottomMenuLayout2) {   // 로그 보기

            Intent intent = getIntent();
            Intent myIntent = new Intent(getApplicationContext(), LogGoalListActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.putExtra("gid", intent.getStringExtra("gid"));
            myIntent.putExtra("gname", intent.getStringExtra("gname"));
            myIntent.putExtra("gcount", intent.getStringExtra("gcount"));
            startActivity(myIntent);

        } else if (v == bottomMenuLayout3) {   // 위치 공유

            // Location sharing needs fine location first. If it is already granted the share
            // starts at once; otherwise the answer comes back to onRequestPermissionsResult under
            // request code 771.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                //지금 이 권한이 없다면.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 771);

                // Both branches show the same toast at once, while the permission dialog is still
                // pending.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.PERMISSION_GPS_NEED), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Runs the share immediately when fine location is already held.
                GPSSUC();
            }

        } else if (v == bottomMenuLayout4) {   // 채팅

            Intent intent = getIntent();
            Intent myIntent = new Intent(getApplicationContext(), GroupChatActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.putExtra("gid", intent.getStringExtra("gid"));
            myIntent.putExtra("gname", intent.getStringExtra("gname"));
            myIntent.putExtra("gcount", intent.getStringExtra("gcount"));
            startActivity(myIntent);

        }
    }

    /**
     * 권한체크 받아오기
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 771 answers the fine-location request and code 781 the coarse one. A grant moves
        // one step along the chain toward GPSSUC. A cancelled dialog gives an empty grantResults,
        // which the length check treats as denied.
        switch (requestCode) {
            case 771: {
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkCoarseLocationPermission();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 781: {
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        GPSSUC();
                    } else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            }
        }
    }

    /**
     * Second step of the share chain: it asks for coarse location under code 781 if it is missing,
     * and otherwise starts the share at once.
     */
    private void checkCoarseLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            //지금 이 권한이 없다면.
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

    private void GPSSUC() {
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

        // getLastKnownLocation throws SecurityException without a location permission, so the
        // method returns silently when neither permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Reads a fresh last-known fix for sharing instead of the location field from SetObj, so
        // the shared point can differ from the one used for distances on screen.
        Location loc_Current = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (loc_Current != null) {
            Log.e(LOG_TAG,"위도 : " + loc_Current.getLatitude() + "\t " + "경도 : " + loc_Current.getLongitude());

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            // map_kind records the engine in the shared link: "D" when the preference is 1, "G"
            // otherwise.
            String map_kind = "D";

            if (user_profile_select_map == 1) {
                map_kind = "D";
            } else {
                map_kind = "G";
            }

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            // The text is GC.gSing().S_name with SHARE_MSG, a blank line, then SHARE_URL with
            // map_kind, mid set to the stored user_id, and both coordinates. %f writes six
            // decimals, so a latitude of 12.5 appears as 12.500000.
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s%s \n\n%s?map_kind=%s&mid=%s&map_weedo=%f&map_gendo=%f", GC.gSing().S_name, getResources().getString(R.string.SHARE_MSG), getResources().getString(R.string.SHARE_URL), map_kind, sharedPreferences.getString("user_id", ""), loc_Current.getLatitude(), loc_Current.getLongitude()));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.GROUP_BOTTOM_MENU2)));

        } else {
            // With no cached fix the user gets an error toast and no share sheet.
            Toast.makeText(this, getResources().getString(R.string.TOAST_MY_SPACE_ERROR2), Toast.LENGTH_SHORT).show();
        }
    }

    /***********************************************************
     * 서버 통신
     */
    private class ToFromServerGetMemberLocations extends AsyncTask<String, Void, String> {
        /**
         * Polling fetch. It posts the common parameters with the group name and owner email, then
         * rebuilds markers, goal display and chat badge from one response. Every branch of
         * onPostExecute, including both catches, hides the overlay that onPreExecute shows.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);  // 로딩 레이아웃 보이기
        }

        @Override
        protected String doInBackground(String... str) {

            String WEBServerURL = "https://locator.example/USER/LOCATION/get_member_location.php";
            // str[0] is the group name and str[1] the owner email, both URL-encoded.
            // CommonParameter supplies the leading part of the form body.
            String postParameters = String.format("%s&gname=%s&gorderemail=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(str[0]), encodeParam(str[1]));
            Log.e(LOG_TAG, "ToFromServerGetMemberLocations Param == " + postParameters);
            String result = Util.CommunicateServer.HttpPostData(WEBServerURL, postParameters);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result counts as a failed request: the overlay is hidden and the current
            // markers stay as they are.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(LOG_TAG, "ToFromServerGetMemberLocations jsonObject = " + jsonObject);

                    // The result key holds an array, and only the first object's result code is
                    // read. "0" means success, "1000" forces a logout, and any other code only
                    // hides the overlay.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject rJsonObject = jsonArray.getJSONObject(0);

                    if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("0"))) {
                        // These are saved before anything is drawn, so the staleness check in
                        // onItemClicked uses the times from this response.
                        lastSpaceDate = rJsonObject.getString("Date");
                        lastSpaceTime = rJsonObject.getString("Time");

                        JSONArray jsonArrayExist = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_group_member_location_exist)));
                        JSONObject rJsonObjectExist = jsonArrayExist.getJSONObject(0);

                        // Markers are redrawn only when the exist entry's code is "1". With any
                        // other code the previous markers are left on the map, and the goal and
                        // chat sections below still run.
                        if ((rJsonObjectExist.getString(getResources().getString(R.string.json_result_code)).equals("1"))) {
                            //Location exist Update

                            JSONArray rArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_group_member_location)));

                            SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                            // Only the first 32 characters of the stored user_ae_k value are
                            // passed to AE.AES_Decode with each coordinate. A stored value shorter
                            // than that throws here, and the generic catch hides the overlay.
                            String AE_KEY = prefs.getString("user_ae_k", "").substring(0, 32);

                            int user_profile_select_map = prefs.getInt("user_profile_select_map", 1);

                            if (user_profile_select_map == 1) {
                                // Because everything is removed first, a member who stopped
                                // sharing since the last poll disappears; only rows that pass the
                                // checks below are added back.
                                mMapView.removeAllPOIItems(); // 잠시 지도에 표시되는 마커삭제 (업데이트 하기 위해)

                                for (int j = 0; j < rArray.length(); j++) {
                                    JSONObject rJson = rArray.getJSONObject(j);

                                    // Rows are split by email. The row matching the stored
                                    // user_email becomes the user's own marker, and every other
                                    // row becomes a member marker.
                                    if ((rJson.getString(getString(R.string.json_email)).equals(prefs.getString("user_email", "")))) {
                                        // 자신의 마커 표시
                                        int myIndex = 0;
                                        String profile = "";
                                        String MySpace = "";

                                        // Linear search of groupMemberList by email; the index
                                        // found becomes the marker tag. A row with no matching
                                        // member keeps MySpace as "", so it is never drawn.
                                        for (int i=0; i<GC.gSing().groupMemberList.size(); i++) {
                                            if ((rJson.getString(getString(R.string.json_email)).equals(GC.gSing().groupMemberList.get(i).get_memberEmail()))) {
                                                myIndex = i;
                                                profile = GC.gSing().groupMemberList.get(i).get_memberProfile();
                                                MySpace = GC.gSing().groupMemberList.get(i).get_memberMySpace();
                                                break;
                                            }
                                        }

                                        // The user's own marker is drawn only when the user's own
                                        // member entry has MySpace "Y".
                                        if (MySpace.equals("Y")) {
                                            MapPOIItem customMarker = new MapPOIItem();
                                            customMarker.setItemName(getResources().getString(R.string.GROUP_ME_TEXT));
                                            // The tag is the groupMemberList index that marker
                                            // taps, list taps and popup buttons use to find the
                                            // member.
                                            customMarker.setTag(myIndex);
                                            customMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_latitude)), AE_KEY)), Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_longitude)), AE_KEY))));

                                            customMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                                            customMarker.setCustomImageAutoscale(false);
                                            // An anchor of (0.5, 1.0) puts the bottom center of
                                            // the image on the coordinate, so the image's tip
                                            // marks the position.
                                            customMarker.setCustomImageAnchor(0.5f, 1.0f);

                                            if (profile.equals("")) {
                                                // With no profile URL the bundled me image is used,
                                                // passed through getRoundedBitmap with 40, and the
                                                // marker is added at once.
                                                Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.me);
                                                customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(ProImage, 40));

                                                mMapView.addPOIItem(customMarker);
                                                mMapView.selectPOIItem(customMarker, true);
                                            } else {
                                                // With a profile URL the marker is added only when
                                                // Glide delivers the bitmap, so it shows up after
                                                // the markers drawn synchronously. If the load
                                                // fails, onResourceReady never runs and the marker
                                                // is never added.
                                                Glide.with(getApplicationContext()).asBitmap().load(profile).into(new SimpleTarget<Bitmap> () {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(resource, 40));

                                                        mMapView.addPOIItem(customMarker);
                                                        mMapView.selectPOIItem(customMarker, true);
                                                    }
                                                });
                                            }
                                        }

                                    } else {
                                        int myIndex = 0;
                                        String profile = "";
                                        String name = "";
                                        String MySpace = "";
                                        String NotShareSpace = "";

                                        for (int i=0; i<GC.gSing().groupMemberList.size(); i++) {
                                            if ((rJson.getString(getString(R.string.json_email)).equals(GC.gSing().groupMemberList.get(i).get_memberEmail()))) {
                                                myIndex = i;
                                                profile = GC.gSing().groupMemberList.get(i).get_memberProfile();
                                                name = GC.gSing().groupMemberList.get(i).get_memberName();
                                                MySpace = GC.gSing().groupMemberList.get(i).get_memberMySpace();
                                                NotShareSpace = GC.gSing().groupMemberList.get(i).get_memberNotShareSpace();
                                                break;
                                            }
                                        }

                                        // 위치를 공유하고 나를 공유 제외하지 않은 멤버만 표시
                                        if (MySpace.equals("Y") && !NotShareSpace.contains(prefs.getString("user_email", ""))) {
                                            // NotShareSpace.contains is a substring test, so this
                                            // member's marker is hidden whenever the user's email
                                            // appears anywhere in the member's exclusion text.
                                            MapPOIItem customMarker = new MapPOIItem();
                                            customMarker.setItemName(name);
                                            customMarker.setTag(myIndex);
                                            // The "check_date check_time" string stored here is
                                            // what onItemClicked later splits at the space into a
                                            // date part and an HH:mm:ss time.
                                            customMarker.setUserObject(String.format("%s %s", rJson.getString("check_date"), rJson.getString("check_time")));
                                            customMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_latitude)), AE_KEY)), Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_longitude)), AE_KEY))));

                                            customMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                                            customMarker.setCustomImageAutoscale(false);
                                            customMarker.setCustomImageAnchor(0.5f, 1.0f);

                                            if (profile.equals("")) {
                                                // Other members fall back to the bundled one image
                                                // instead of the me image used for the user's own
                                                // marker.
                                                Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.one);
                                                customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(ProImage, 40));

                                                mMapView.addPOIItem(customMarker);
                                            } else {

                                                Glide.with(getApplicationContext()).asBitmap().load(profile).into(new SimpleTarget<Bitmap> () {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(resource, 40));

                                                        mMapView.addPOIItem(customMarker);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                // From here the GoogleMap path mirrors the MapView one, but it
                                // also records each marker by member index in allMarker and
                                // GoogleData.
                                mMap.clear(); // 잠시 지도에 표시되는 마커삭제 (업데이트 하기 위해)
                                // Both arrays are rebuilt on every redraw, so their length always
                                // matches the current groupMemberList size.
                                allMarker = null;
                                GoogleData = null;

                                if (!jsonObject.has(getResources().getString(R.string.json_result_group_info))) {
                                    // Sized to the member count, plus one trailing slot for the
                                    // goal marker when the response carries group info. Five
                                    // members with group info give length 6, with the goal at
                                    // index 5.
                                    allMarker = new Marker[GC.gSing().groupMemberList.size()];
                                } else {
                                    allMarker = new Marker[GC.gSing().groupMemberList.size()+1]; // 그룹정보가 있으면 +1
                                }

                                // GoogleData has the same length as allMarker, so one index reads
                                // both.
                                GoogleData = new String[allMarker.length];

                                for (int j = 0; j < rArray.length(); j++) {
                                    JSONObject rJson = rArray.getJSONObject(j);

                                    if ((rJson.getString(getString(R.string.json_email)).equals(prefs.getString("user_email", "")))) {
                                        // 자신의 마커 표시
                                        int myIndex = 0;
                                        String profile = "";
                                        String MySpace = "";

                                        for (int i=0; i<GC.gSing().groupMemberList.size(); i++) {
                                            if ((rJson.getString(getString(R.string.json_email)).equals(GC.gSing().groupMemberList.get(i).get_memberEmail()))) {
                                                myIndex = i;
                                                profile = GC.gSing().groupMemberList.get(i).get_memberProfile();
                                                MySpace = GC.gSing().groupMemberList.get(i).get_memberMySpace();
                                                break;
                                            }
                                        }

                                        if (MySpace.equals("Y")) {
                                            MarkerOptions googleMarker = new MarkerOptions();
                                            googleMarker.title(getResources().getString(R.string.GROUP_ME_TEXT));
                                            googleMarker.position(new LatLng(Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_latitude)), AE_KEY)), Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_longitude)), AE_KEY))));

                                            googleMarker.anchor(0.5f, 1.0f);

                                            if (profile.equals("")) {
                                                Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.me);
                                                googleMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(ProImage, 40)));

                                                Marker marker = mMap.addMarker(googleMarker);
                                                marker.setTag(myIndex);
                                                // Stored by member index, not by row order in the
                                                // response, so allMarker[i] is member i's marker or
                                                // null.
                                                allMarker[myIndex] = marker;
                                                // An empty update text marks the user's own marker,
                                                // and onItemClicked skips the staleness check for
                                                // it.
                                                GoogleData[myIndex] = "";
                                                // Opens the user's own info window after every
                                                // redraw.
                                                marker.showInfoWindow();
                                            } else {
                                                Log.e(LOG_TAG, "나의 위치 인덱스 값 == " + myIndex);
                                                // Copied to an effectively final local so the Glide
                                                // callback can capture it.
                                                int finalMyIndex = myIndex;
                                                Glide.with(getApplicationContext()).asBitmap().load(profile).into(new SimpleTarget<Bitmap> () {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        googleMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(resource, 40)));

                                                        Marker marker = mMap.addMarker(googleMarker);
                                                        marker.setTag(finalMyIndex);
                                                        allMarker[finalMyIndex] = marker;
                                                        GoogleData[finalMyIndex] = "";
                                                        marker.showInfoWindow();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        int myIndex = 0;
                                        String profile = "";
                                        String name = "";
                                        String MySpace = "";
                                        String NotShareSpace = "";

                                        for (int i=0; i<GC.gSing().groupMemberList.size(); i++) {
                                            if ((rJson.getString(getString(R.string.json_email)).equals(GC.gSing().groupMemberList.get(i).get_memberEmail()))) {
                                                myIndex = i;
                                                profile = GC.gSing().groupMemberList.get(i).get_memberProfile();
                                                name = GC.gSing().groupMemberList.get(i).get_memberName();
                                                MySpace = GC.gSing().groupMemberList.get(i).get_memberMySpace();
                                                NotShareSpace = GC.gSing().groupMemberList.get(i).get_memberNotShareSpace();
                                                break;
                                            }
                                        }

                                        // 위치를 공유하고 나를 공유 제외하지 않은 멤버만 표시
                                        if (MySpace.equals("Y") && !NotShareSpace.contains(prefs.getString("user_email", ""))) {
                                            MarkerOptions googleMarker = new MarkerOptions();
                                            googleMarker.title(name);
                                            googleMarker.position(new LatLng(Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_latitude)), AE_KEY)), Double.parseDouble(AE.AES_Decode(rJson.getString(getString(R.string.json_space_longitude)), AE_KEY))));

                                            googleMarker.anchor(0.5f, 1.0f);

                                            // Recorded before the icon is ready, so the update
                                            // text exists even while the marker slot is still null
                                            // during an image load.
                                            GoogleData[myIndex] = String.format("%s %s", rJson.getString("check_date"), rJson.getString("check_time"));

                                            if (profile.equals("")) {
                                                Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.one);
                                                googleMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(ProImage, 40)));

                                                Marker marker = mMap.addMarker(googleMarker);
                                                marker.setTag(myIndex);
                                                allMarker[myIndex] = marker;
                                            } else {
                                                int finalMyIndex = myIndex;
                                                Glide.with(getApplicationContext()).asBitmap().load(profile).into(new SimpleTarget<Bitmap> () {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        googleMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(resource, 40)));

                                                        Marker marker = mMap.addMarker(googleMarker);
                                                        marker.setTag(finalMyIndex);
                                                        allMarker[finalMyIndex] = marker;
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // 그룹 정보가 들어오면 처리
                        if (jsonObject.has(getResources().getString(R.string.json_result_group_info))) {
                            // Goal handling runs after every successful poll that has the group
                            // info key, whether or not member markers were redrawn in this
                            // response.
                            JSONArray groupInfoArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result_group_info)));
                            JSONObject groupInfoJsonObject = groupInfoArray.getJSONObject(0);

                            Log.e(LOG_TAG, "GOAL goal_space ==== " + groupInfoJsonObject.getString("goal_space"));
                            Log.e(LOG_TAG, "GOAL goal_datetime ==== " + groupInfoJsonObject.getString("goal_datetime"));
                            Log.e(LOG_TAG, "GOAL goal_space_detail ==== " + groupInfoJsonObject.getString("goal_space_detail"));
                            Log.e(LOG_TAG, "GOAL goal_space_latitude ==== " + groupInfoJsonObject.getString("goal_space_latitude"));
                            Log.e(LOG_TAG, "GOAL goal_space_longitude ==== " + groupInfoJsonObject.getString("goal_space_longitude"));

                            // 서버에서 받은 목표 정보를 화면에 표시해주기.
                            if (!groupInfoJsonObject.getString("goal_space_detail").equals("")) {
                                // 목표가 있을 시 ON
                                isSetGoal = true;

                                // A non-empty goal_space_detail is what marks a goal as set;
                                // goal_space on its own is not checked.
                                goal_space = groupInfoJsonObject.getString("goal_space");
                                goal_space_detail = groupInfoJsonObject.getString("goal_space_detail");
                                // Double.parseDouble throws on an empty or malformed coordinate.
                                // That skips the chat badge update and ends in the generic catch,
                                // which hides the overlay.
                                goal_space_latitude = Double.parseDouble(groupInfoJsonObject.getString("goal_space_latitude"));
                                goal_space_longitude = Double.parseDouble(groupInfoJsonObject.getString("goal_space_longitude"));

                                // With no goal datetime the button shows only the place; with one
                                // it shows "datetime place".
                                if (groupInfoJsonObject.getString("goal_datetime").equals("")) {
                                    // 목표 시간이 없을 시
                                    searchBtn.setText(groupInfoJsonObject.getString("goal_space"));
                                } else {
                                    // 목표 시간이 있을 시
                                    searchBtn.setText(String.format("%s %s", groupInfoJsonObject.getString("goal_datetime"), groupInfoJsonObject.getString("goal_space")));
                                }

                                searchBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                                // The right padding is 70 dp here against 50 dp in the no-goal
                                // branch, set together with showing searchBtnDelete.
                                searchBtn.setPadding(GC.gSing().dpToPx(20), 0, GC.gSing().dpToPx(70), 0);
                                searchBtnDelete.setVisibility(View.VISIBLE);

                                SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                                int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

                                if (user_profile_select_map == 1) {
                                    MapPOIItem customMarker = new MapPOIItem();
                                    customMarker.setItemName(groupInfoJsonObject.getString("goal_space"));
                                    // 99999 keeps the goal's tag apart from member indexes. Marker
                                    // taps still recognize the goal by its name matching
                                    // goal_space, not by this tag.
                                    customMarker.setTag(99999);
                                    // Float.parseFloat keeps about seven significant digits, so
                                    // the goal pin can sit slightly off the double coordinates
                                    // used for distances. A value of 12.3456789 becomes roughly
                                    // 12.345679.
                                    customMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(Float.parseFloat(groupInfoJsonObject.getString("goal_space_latitude")), Float.parseFloat(groupInfoJsonObject.getString("goal_space_longitude"))));
                                    customMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                                    customMarker.setCustomImageAutoscale(false);
                                    customMarker.setCustomImageAnchor(0.5f, 1.0f);

                                    Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                                    customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(ProImage, 40));

                                    mMapView.addPOIItem(customMarker);
                                } else {

                                    MarkerOptions googleMarker = new MarkerOptions();
                                    googleMarker.title(groupInfoJsonObject.getString("goal_space"));
                                    googleMarker.position(new LatLng(Float.parseFloat(groupInfoJsonObject.getString("goal_space_latitude")), Float.parseFloat(groupInfoJsonObject.getString("goal_space_longitude"))));

                                    googleMarker.anchor(0.5f, 1.0f);

                                    Bitmap ProImage = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                                    googleMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(ProImage, 40)));

                                    Marker marker = mMap.addMarker(googleMarker);
                                    marker.setTag(99999);
                                    // Fills the slot reserved by the +1 sizing above; the sizing
                                    // and this branch both test the same group info key.
                                    allMarker[allMarker.length - 1] = marker;
                                }

                            } else {
                                // 목표가 없을 시 OFF
                                isSetGoal = false;

                                // No goal: the button gets its prompt text and grey color back and
                                // the delete button is hidden. goal_space and the coordinate
                                // fields keep whatever they held before.
                                searchBtn.setText(getResources().getString(R.string.GROUP_SPACE_SET_GOAL));
                                searchBtn.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                                searchBtn.setPadding(GC.gSing().dpToPx(20), 0, GC.gSing().dpToPx(50), 0);
                                searchBtnDelete.setVisibility(View.GONE);
                            }
                        }

                        // The chat count key is read on every successful poll. If it is missing,
                        // getString throws and the catch hides the overlay.
                        JSONArray chatArray = new JSONArray(jsonObject.getString("result_group_chat_count"));
                        JSONObject chatJsonObject = chatArray.getJSONObject(0);

                        // A Count of "0" or a missing Count hides the badge. Any other value, such
                        // as "3", is shown exactly as received.
                        if (chatJsonObject.has("Count")) {
                            if (chatJsonObject.getString("Count").equals("0")) {
                                myNewsNoti.setVisibility(View.GONE);
                            } else {
                                myNewsNoti.setVisibility(View.VISIBLE);
                                myNewsNoti.setText(chatJsonObject.getString("Count"));
                            }
                        } else {
                            myNewsNoti.setVisibility(View.GONE);
                        }

                        loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                    } else if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("1000"))) {
                        loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                        // Result code 1000 logs the user out through GC.gSing().LogOut without
                        // showing any message on this screen.
                        GC.gSing().LogOut(GroupDetailSpaceActivity.this);   // 자동으로 로그아웃 처리
                    } else {
                        loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기
                    }

                } catch (JSONException e) {
                    // Both catches hide the overlay and log the error. Markers already cleared or
                    // redrawn before the failure stay as they are.
                    loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                    Log.e(LOG_TAG, "Error : ", e);
                } catch (Exception e) {
                    loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                    Log.e(LOG_TAG, "Error : ", e);
                }

            } else {
                loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reverse-geocodes a tapped marker's coordinates through the Google Geocoding web service,
     * then opens the member popup with the first formatted address. It relies on selectMapPOIItem
     * or selectMarker still being the tapped marker when the reply arrives.
     */
    private class ToFromServerGetGoogleAddress extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);  // 로딩 레이아웃 보이기
        }

        @Override
        protected String doInBackground(String... str) {

            String WEBServerURL = "https://maps.googleapis.com/maps/api/geocode/json?";
            String postParameters = null;
            // The app's current locale language is sent so the service returns addresses in that
            // language.
            String lanuage = getResources().getConfiguration().locale.getLanguage();

            SharedPreferences shared = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            String userKey = shared.getString("user_ae_k", "");
            // The API key is kept in R.string.GOOGLE_KEY and passed through AE.AES_Decode with the
            // first 32 characters of user_ae_k before it is put in the query.
            String AE_KEY = userKey.substring(0, 32);

            try {
                postParameters = String.format("latlng=%s,%s&language=%s&sensor=false&key=%s", str[0], str[1], lanuage, AE.AES_Decode(getResources().getString(R.string.GOOGLE_KEY), AE_KEY));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole query is appended to the URL and the body is empty. str[0] is the latitude
            // and str[1] the longitude, as plain decimal strings.
            String result = Util.CommunicateServer.HttpPostData(WEBServerURL + postParameters, "");

            return result;
        }

        @Override
        protected void onPostExecute(String str) {

            if (str != null) {
                try {
                    JSONObject data = new JSONObject(str);

                    // An error_message field marks a failed lookup. OVER_QUERY_LIMIT gets a
                    // localized toast, other statuses show the service's own message, and no popup
                    // opens.
                    if (data.has("error_message")) {
                        String status = data.get("status").toString();
                        if (status.equals("OVER_QUERY_LIMIT")) {
                            Toast.makeText(GroupDetailSpaceActivity.this, getResources().getString(R.string.TOAST_SPACE_ADDRESS_ERROR), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GroupDetailSpaceActivity.this, data.get("error_message").toString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        String results = data.getString("results");
                        JSONArray jsonArray = new JSONArray(results);

                        // Zero results shows no popup; the overlay is still hidden below.
                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                            int user_profile_select_map = prefs.getInt("user_profile_select_map", 1);

                            if (user_profile_select_map == 1) {
                                // A popup is created only when none exists or the current one is
                                // not showing, so repeated taps do not stack dialogs and a visible
                                // popup keeps its old content.
                                if (customMemberPop != null) {
                                    if (!customMemberPop.isShowing()) {
                                        // In order, the arguments are: member profile and name by
                                        // the tapped tag, user-to-marker distance or "-",
                                        // isSetGoal, goal name, marker-to-goal distance, the
                                        // address with SEARCH_ADDRESS_REMOVE and one space
                                        // removed, the "Update Date (…)" text, two true flags and
                                        // the three listeners. Distances come from
                                        // GC.gSing().distance with "kilometer" and are formatted
                                        // %.2f, so 3.14159 becomes "3.14".
                                        customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberProfile(), GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberName(), (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, "kilometer"))), isSetGoal, goal_space, String.format("%.2f", GC.gSing().distance(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, goal_space_latitude, goal_space_longitude, "kilometer")), jsonObject.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""), String.format("Update Date (%s)", (String) selectMapPOIItem.getUserObject()), true, true, mCallClickListener, mChatClickListener, mBgClickListener);
                                        customMemberPop.show();
                                    }
                                } else {
                                    customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberProfile(), GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberName(), (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, "kilometer"))), isSetGoal, goal_space, String.format("%.2f", GC.gSing().distance(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, goal_space_latitude, goal_space_longitude, "kilometer")), jsonObject.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""), String.format("Update Date (%s)", (String) selectMapPOIItem.getUserObject()), true, true, mCallClickListener, mChatClickListener, mBgClickListener);
                                    customMemberPop.show();
                                }
                            } else {
                                if (customMemberPop != null) {
                                    if (!customMemberPop.isShowing()) {
                                        // The GoogleMap variant takes the update text from
                                        // GoogleData by the marker's tag instead of from a POI
                                        // user object.
                                        customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberProfile(), GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberName(), (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, "kilometer"))), isSetGoal, goal_space, String.format("%.2f", GC.gSing().distance(selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, goal_space_latitude, goal_space_longitude, "kilometer")), jsonObject.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""), String.format("Update Date (%s)", GoogleData[(int) selectMarker.getTag()]), true, true, mCallClickListener, mChatClickListener, mBgClickListener);
                                        customMemberPop.show();
                                    }
                                } else {
                                    customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberProfile(), GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberName(), (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, "kilometer"))), isSetGoal, goal_space, String.format("%.2f", GC.gSing().distance(selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, goal_space_latitude, goal_space_longitude, "kilometer")), jsonObject.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""), String.format("Update Date (%s)", GoogleData[(int) selectMarker.getTag()]), true, true, mCallClickListener, mChatClickListener, mBgClickListener);
                                    customMemberPop.show();
                                }

                            }

                        }

                        // Hidden only after a reply without error_message has been handled,
                        // whether or not the result list was empty.
                        loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기
                    }

                } catch (JSONException e) {
                    loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                    Log.e(LOG_TAG, "Error : ", e);
                } catch (Exception e) {
                    loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기

                    Log.e(LOG_TAG, "Error : ", e);
                }

            } else {

                loadingLayout.setVisibility(View.GONE);  // 로딩 레이아웃 끄기
            }

            super.onPostExecute(str);
        }
    }

    /**
     * Saves or clears the group goal. The seven arguments are group name, owner email, place,
     * place detail, datetime, latitude and longitude, in that order.
     */
    private class ToFromServerSetGoal extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);  // 로딩 레이아웃 보이기
        }

        @Override
        protected String doInBackground(String... str) {

            String WEBServerURL = "https://locator.example/GROUP/set_group_goal.php";
            // Each argument is URL-encoded into its own form field after the common parameters;
            // the field names follow the argument order.
            String postParameters = String.format("%s&gname=%s&gorderemail=%s&goalSpace=%s&goalSpaceDetail=%s&goalDatetime=%s&goal_space_latitude=%s&goal_space_longitude=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(str[0]), encodeParam(str[1]), encodeParam(str[2]), encodeParam(str[3]), encodeParam(str[4]), encodeParam(str[5]), encodeParam(str[6]));
            Log.e(LOG_TAG, "ToFromServerSetGoal Param == " + postParameters);
            String result = Util.CommunicateServer.HttpPostData(WEBServerURL, postParameters);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // False for every alert here, so the dialog has no cancel button and cannot be
            // dismissed with back.
            final Boolean Backenabled = false;

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(LOG_TAG, "ToFromServerSetGoal jsonObject = " + jsonObject);

                    String json_result = jsonObject.getString(getResources().getString(R.string.json_result));
                    JSONArray jsonArray = new JSONArray(json_result);
                    JSONObject rJsonObject = jsonArray.getJSONObject(0);

                    if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("0"))) {

                        // On success the overlay is not hidden here. The follow-up location fetch
                        // shows it again and hides it when done, and that fetch also redraws the
                        // goal marker and button.
                        Intent intent = getIntent();
                        new ToFromServerGetMemberLocations().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"));

                    } else if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("1000"))) {
                        // For code 1000 the server's message is queued in an alert, and the logout
                        // starts right after.
                        ShowAlert("", rJsonObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                        GC.gSing().LogOut(GroupDetailSpaceActivity.this);   // 자동으로 로그아웃 처리
                    } else {
                        ShowAlert("", rJsonObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", Backenabled, 3);
                    }

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                }
            } else {
                // A null result from the request is reported as a network error.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends one push notification to a single member through the server. The arguments are group
     * name, title, body and recipient email, and every outcome ends in an alert that also hides
     * the overlay.
     */
    private class ToFromServerSetSendPushOnly extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);  // 로딩 레이아웃 보이기
        }

        @Override
        protected String doInBackground(String... str) {

            String WEBServerURL = "https://locator.example/PUSH/SEND/set_send_push_easy.php";

            // Each of the four arguments is URL-encoded into gname, push_title, push_body and
            // to_email after the common parameters.
            String postParameters = String.format("%s&gname=%s&push_title=%s&push_body=%s&to_email=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(str[0]), encodeParam(str[1]), encodeParam(str[2]), encodeParam(str[3]));
            Log.e(LOG_TAG, "ToFromServerSetSendPushOnly Param == " + postParameters);
            String result = Util.CommunicateServer.HttpPostData(WEBServerURL, postParameters);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            final Boolean Backenabled = false;

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(LOG_TAG, "ToFromServerSetSendPushOnly jsonObject = " + jsonObject);

                    String json_result = jsonObject.getString(getResources().getString(R.string.json_result));
                    JSONArray jsonArray = new JSONArray(json_result);
                    JSONObject rJsonObject = jsonArray.getJSONObject(0);

                    if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("0"))) {

                        // Success confirms with DIALOG_PUSH_SHARE_SPACE_OK; a failure shows the
                        // server's own result message instead.
                        ShowAlert("", getResources().getString(R.string.DIALOG_PUSH_SHARE_SPACE_OK), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                    } else if ((rJsonObject.getString(getResources().getString(R.string.json_result_code)).equals("1000"))) {
                        ShowAlert("", rJsonObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                        GC.gSing().LogOut(GroupDetailSpaceActivity.this);   // 자동으로 로그아웃 처리
                    } else {
                        ShowAlert("", rJsonObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", Backenabled, 3);
                    }

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);

                }
            } else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", Backenabled, 3);
            }
            super.onPostExecute(result);
        }
    }

    /***********************************************************
     * 다음 지도
     */
    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage) {
        Log.e(LOG_TAG, String.format("Open API Key Authentication Result : code=%d, message=%s", resultCode, resultMessage));
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        Log.e(LOG_TAG, "MapView had loaded. Now, MapView APIs could be called safely");

        if (location == null) {
            // Centers on the fix read in SetObj when there is one, otherwise on a fixed default
            // coordinate, at the configured MapView zoom level in both cases.
            mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(37.537229, 127.005515), AppConfig.DaumMap.ZOOM_LEVEL, true);
        } else {
            mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), AppConfig.DaumMap.ZOOM_LEVEL, true);
        }
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewCenterPointMoved (%f,%f)", mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {
        Log.e(LOG_TAG, String.format("MapView onMapViewZoomLevelChanged (%d)", zoomLevel));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType buttonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewSingleTapped (%f,%f)", mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragStarted (%f,%f)", mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragEnded (%f,%f)", mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewMoveFinished (%f,%f)", mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
    }

    /***********************************************************
     * 지도 마커 이벤트
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e(LOG_TAG, "MapView onPOIItemSelected");

        // Saved so that ToFromServerGetGoogleAddress and the popup buttons can read its tag and
        // coordinates later.
        selectMapPOIItem = mapPOIItem;

        // The goal is recognized by its name being equal to goal_space. A member marker whose name
        // is the same text is therefore handled as the goal.
        if (selectMapPOIItem.getItemName().equals(goal_space)) {
            // 목표 장소일때
            if (customMemberPop != null) {
                if (!customMemberPop.isShowing()) {
                    // The goal popup gets "goal" as the profile, the goal name as the title, the
                    // distance from the user, no goal distance, goal_space_detail in the address
                    // slot and both flags false. An already visible popup is left in place.
                    customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, "goal", goal_space, (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, "kilometer"))), false, "", "", goal_space_detail, "", false, false, mCallClickListener, mChatClickListener, mBgClickListener);
                    customMemberPop.show();
                }
            } else {
                customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, "goal", goal_space, (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, "kilometer"))), false, "", "", goal_space_detail, "", false, false, mCallClickListener, mChatClickListener, mBgClickListener);
                customMemberPop.show();
            }
            return;
        } else {
            // 목표 장소가 아닐때
            if (GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {
                // If the member found by this tag is named GROUP_ME_TEXT, no popup opens and no
                // address lookup starts.
                return;
            }
        }

        // 장소에 대한 jason 값을 불러와 화면에 보여줍니다.
        new ToFromServerGetGoogleAddress().execute(String.valueOf(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude), String.valueOf(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude));
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e(LOG_TAG, "Clicked " + mapPOIItem.getItemName() + " Callout Balloon");

        selectMapPOIItem = mapPOIItem;

        // Unlike onPOIItemSelected, the goal popup here is always rebuilt and shown, even when one
        // is already visible.
        if (selectMapPOIItem.getItemName().equals(goal_space)) {
            // 목표 장소일때
            customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, "goal", goal_space, (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude, selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude, "kilometer"))), false, "", "", goal_space_detail, "", false, false, mCallClickListener, mChatClickListener, mBgClickListener);
            customMemberPop.show();

            return;
        } else {
            // 목표 장소가 아닐때
            if (GC.gSing().groupMemberList.get(mapPOIItem.getTag()).get_memberName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {

                return;
            }
        }

        // 장소에 대한 jason 값을 불러와 화면에 보여줍니다.
        new ToFromServerGetGoogleAddress().execute(String.valueOf(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().latitude), String.valueOf(selectMapPOIItem.getMapPoint().getMapPointGeoCoord().longitude));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The listeners are registered here because the map object only exists once this callback
        // runs.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // Without a fix the camera stays at the map's default position.
        if (location != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), AppConfig.GoogleMap.ZOOM_LEVEL));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectMarker = marker;

        // Tapping the goal always builds a fresh popup, even when one is already showing; other
        // taps fall through to the address lookup.
        if (selectMarker.getTitle().equals(goal_space)) {
            // 목표 장소일때
            customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, "goal", goal_space, (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, "kilometer"))), false, "", "", goal_space_detail, "", false, false, mCallClickListener, mChatClickListener, mBgClickListener);
            customMemberPop.show();

            // Returning false lets GoogleMap also run its default marker handling, moving the
            // camera to the marker and opening its info window.
            return false;
        } else {
            // 목표 장소가 아닐때
            if (GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {

                return false;
            }
        }

        // 장소에 대한 jason 값을 불러와 화면에 보여줍니다.
        new ToFromServerGetGoogleAddress().execute(String.valueOf(selectMarker.getPosition().latitude), String.valueOf(selectMarker.getPosition().longitude));

        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Follows the same flow as onMarkerClick, for taps on the info window instead of the
        // marker.
        selectMarker = marker;

        if (selectMarker.getTitle().equals(goal_space)) {
            // 목표 장소일때
            customMemberPop = new GroupMapMember(GroupDetailSpaceActivity.this, "goal", goal_space, (location == null ? "-" : String.format("%.2f", GC.gSing().distance(location.getLatitude(), location.getLongitude(), selectMarker.getPosition().latitude, selectMarker.getPosition().longitude, "kilometer"))), false, "", "", goal_space_detail, "", false, false, mCallClickListener, mChatClickListener, mBgClickListener);
            customMemberPop.show();

            return;
        } else {
            // 목표 장소가 아닐때
            if (GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {

                return;
            }
        }

        // 장소에 대한 jason 값을 불러와 화면에 보여줍니다.
        new ToFromServerGetGoogleAddress().execute(String.valueOf(selectMarker.getPosition().latitude), String.valueOf(selectMarker.getPosition().longitude));

    }

    /***********************************************************
     * 리스트뷰 콜백
     */
    @Override
    public void onItemClicked(final int position) {

        // Rows for members without the app, members not sharing location (MySpace "N") or members
        // excluding this user toggle the row's showBtn flag and redraw the list. All other rows
        // focus the member's marker on the active map.
        if (GC.gSing().groupMemberList.get(position).get_isInstall()) {
            if (GC.gSing().groupMemberList.get(position).get_memberMySpace().equals("N")) {
                GC.gSing().groupMemberList.get(position).set_showBtn(!GC.gSing().groupMemberList.get(position).get_showBtn());
                groupAdapter.notifyDataSetChanged();
            } else {
                // With empty exclusion text the marker is focused right away; otherwise the branch
                // below first looks for the user's email in it.
                if (GC.gSing().groupMemberList.get(position).get_memberNotShareSpace().equals("")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                    int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

                    if (user_profile_select_map == 1) {
                        // Searches for the POI item whose tag equals the row position. When none
                        // matches, the loop leaves UpdateIndex at 0, so the check below confirms
                        // the match before the item is used.
                        if (mMapView.getPOIItems().length > 0) {
                            int UpdateIndex = 0;
                            for (int i=0; i<mMapView.getPOIItems().length; i++) {

                                if (mMapView.getPOIItems()[i].getTag() == position) {
                                    UpdateIndex = i;
                                    break;
                                }
                            }
                            if (mMapView.getPOIItems()[UpdateIndex].getTag() != position) {
                                return; // 이 멤버의 마커가 지도에 없음
                            }

                            // The user's own marker has no update text and skips the staleness
                            // check.
                            if (!mMapView.getPOIItems()[UpdateIndex].getItemName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {
                                if (mMapView.getPOIItems()[UpdateIndex].getUserObject() == null || mMapView.getPOIItems()[UpdateIndex].getUserObject().equals("")) {
                                    // do nothing
                                } else {
                                    String[] CheckDateTime = ((String) mMapView.getPOIItems()[UpdateIndex].getUserObject()).split(" ");
                                    // A date different from the latest response's date always
                                    // warns. On the same date, a warning needs at least one whole
                                    // hour between the two times.
                                    if (CheckDateTime[0].equals(lastSpaceDate)) {
                                        if (CheckDateTime.length > 1) {
                                            // Both times are parsed with the HH:mm:ss pattern, so
                                            // only the time of day is compared.
                                            SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                                            Date lastDateTime = null;
                                            Date checkDateTime = null;
                                            try {
                                                lastDateTime = simpleDate.parse(CheckDateTime[1]);
                                                checkDateTime = simpleDate.parse(lastSpaceTime);

                                                // Takes the absolute difference in ms and cuts it to
                                                // whole hours by integer division. A marker at
                                                // 13:15:00 against 14:30:00 gives 4,500,000 ms,
                                                // which is 4500 s and 1 h, so it warns; 13:45:00
                                                // gives 2700 s and 0 h, so it does not.
                                                long different = checkDateTime.getTime() > lastDateTime.getTime() ? checkDateTime.getTime() - lastDateTime.getTime() : lastDateTime.getTime() - checkDateTime.getTime();
                                                different = different / 1000 / 3600;

                                                if (different >= 1) {
                                                    Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), (String) mMapView.getPOIItems()[UpdateIndex].getUserObject()), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // 다른 날짜

                                        Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), (String) mMapView.getPOIItems()[UpdateIndex].getUserObject()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            // Selecting opens the member's callout, and recentering keeps the
                            // current zoom level.
                            mMapView.selectPOIItem(mMapView.getPOIItems()[UpdateIndex], true);

                            // 해당 마커 위치로 지도 이동

                            mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(mMapView.getPOIItems()[UpdateIndex].getMapPoint().getMapPointGeoCoord().latitude, mMapView.getPOIItems()[UpdateIndex].getMapPoint().getMapPointGeoCoord().longitude), mMapView.getZoomLevel(), true);

                        }

                    } else {
                        // On the GoogleMap path the search runs over allMarker and skips null
                        // slots for members who have no marker yet.
                        if (allMarker != null && allMarker.length > 0) {

                            int UpdateIndex = 0;
                            for (int i=0; i<allMarker.length; i++) {
                                if (allMarker[i] != null && (int)allMarker[i].getTag() == position) {
                                    UpdateIndex = i;
                                    break;
                                }
                            }
                            // Rejects both an empty slot and an index 0 left over from a search
                            // that matched nothing.
                            if (allMarker[UpdateIndex] == null || (int)allMarker[UpdateIndex].getTag() != position) {
                                return; // 이 멤버의 마커가 지도에 없음
                            }

                            if (!allMarker[UpdateIndex].getTitle().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {
                                // 나의 위치가 아닐때만 업데이트 날짜 확인
                                if (GoogleData[UpdateIndex].equals("")) {
                                    // do nothing
                                } else {
                                    String[] CheckDateTime = GoogleData[UpdateIndex].split(" ");
                                    if (CheckDateTime[0].equals(lastSpaceDate)) {
                                        if (CheckDateTime.length > 1) {
                                            SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                                            Date lastDateTime = null;
                                            Date checkDateTime = null;
                                            try {
                                                lastDateTime = simpleDate.parse(CheckDateTime[1]);
                                                checkDateTime = simpleDate.parse(lastSpaceTime);

                                                long different = checkDateTime.getTime() > lastDateTime.getTime() ? checkDateTime.getTime() - lastDateTime.getTime() : lastDateTime.getTime() - checkDateTime.getTime();
                                                different = different / 1000 / 3600;

                                                if (different >= 1) {
                                                    Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), GoogleData[UpdateIndex]), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // 다른 날짜

                                        Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), GoogleData[UpdateIndex]), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            // 해당 마커에 마커창 활성화
                            allMarker[UpdateIndex].showInfoWindow();
                            // Moves the camera to the marker at the current zoom, without
                            // animation.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(allMarker[UpdateIndex].getPosition().latitude, allMarker[UpdateIndex].getPosition().longitude), mMap.getCameraPosition().zoom));
                        }
                    }

                } else {

                    SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                    // When the user's email appears in the member's exclusion text, the row
                    // toggles like a non-sharing member's row.
                    if (GC.gSing().groupMemberList.get(position).get_memberNotShareSpace().contains(sharedPreferences.getString("user_email", ""))) {
                        GC.gSing().groupMemberList.get(position).set_showBtn(!GC.gSing().groupMemberList.get(position).get_showBtn());
                        groupAdapter.notifyDataSetChanged();
                    } else {

                        int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

                        if (user_profile_select_map == 1) {
                            // Same marker focus and staleness check as in the empty-exclusion
                            // branch above, for a member whose exclusion text does not name this
                            // user.
                            if (mMapView.getPOIItems().length > 0) {
                                int UpdateIndex = 0;
                                for (int i=0; i<mMapView.getPOIItems().length; i++) {

                                    if (mMapView.getPOIItems()[i].getTag() == position) {
                                        UpdateIndex = i;
                                        break;
                                    }
                                }
                                if (mMapView.getPOIItems()[UpdateIndex].getTag() != position) {
                                    return; // 이 멤버의 마커가 지도에 없음
                                }

                                if (!mMapView.getPOIItems()[UpdateIndex].getItemName().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {
                                    if (mMapView.getPOIItems()[UpdateIndex].getUserObject() == null || mMapView.getPOIItems()[UpdateIndex].getUserObject().equals("")) {
                                        // do nothing
                                    } else {
                                        String[] CheckDateTime = ((String) mMapView.getPOIItems()[UpdateIndex].getUserObject()).split(" ");
                                        if (CheckDateTime[0].equals(lastSpaceDate)) {
                                            SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                                            Date lastDateTime = null;
                                            Date checkDateTime = null;
                                            try {
                                                lastDateTime = simpleDate.parse(CheckDateTime[1]);
                                                checkDateTime = simpleDate.parse(lastSpaceTime);

                                                long different = checkDateTime.getTime() > lastDateTime.getTime() ? checkDateTime.getTime() - lastDateTime.getTime() : lastDateTime.getTime() - checkDateTime.getTime();
                                                different = different / 1000 / 3600;

                                                if (different >= 1) {
                                                    Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), (String) mMapView.getPOIItems()[UpdateIndex].getUserObject()), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // 다른 날짜

                                            Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), (String) mMapView.getPOIItems()[UpdateIndex].getUserObject()), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                mMapView.selectPOIItem(mMapView.getPOIItems()[UpdateIndex], true);

                                // 해당 마커 위치로 지도 이동

                                mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(mMapView.getPOIItems()[UpdateIndex].getMapPoint().getMapPointGeoCoord().latitude, mMapView.getPOIItems()[UpdateIndex].getMapPoint().getMapPointGeoCoord().longitude), mMapView.getZoomLevel(), true);

                            }

                        } else {

                            // Same GoogleMap focus as in the empty-exclusion branch: find by tag,
                            // check staleness, show the info window, then move the camera.
                            if (allMarker != null && allMarker.length > 0) {

                                int UpdateIndex = 0;
                                for (int i=0; i<allMarker.length; i++) {

                                    if (allMarker[i] != null && (int)allMarker[i].getTag() == position) {
                                        UpdateIndex = i;
                                        break;
                                    }
                                }
                                if (allMarker[UpdateIndex] == null || (int)allMarker[UpdateIndex].getTag() != position) {
                                    return; // 이 멤버의 마커가 지도에 없음
                                }

                                if (!allMarker[UpdateIndex].getTitle().equals(getResources().getString(R.string.GROUP_ME_TEXT))) {
                                    // 나의 위치가 아닐때만 업데이트 날짜 확인
                                    if (GoogleData[UpdateIndex].equals("")) {
                                        // do nothing
                                    } else {
                                        String[] CheckDateTime = GoogleData[UpdateIndex].split(" ");
                                        if (CheckDateTime[0].equals(lastSpaceDate)) {
                                            if (CheckDateTime.length > 1) {
                                                SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                                                Date lastDateTime = null;
                                                Date checkDateTime = null;
                                                try {
                                                    lastDateTime = simpleDate.parse(CheckDateTime[1]);
                                                    checkDateTime = simpleDate.parse(lastSpaceTime);

                                                    long different = checkDateTime.getTime() > lastDateTime.getTime() ? checkDateTime.getTime() - lastDateTime.getTime() : lastDateTime.getTime() - checkDateTime.getTime();
                                                    different = different / 1000 / 3600;

                                                    if (different >= 1) {
                                                        Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), GoogleData[UpdateIndex]), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // 다른 날짜

                                            Toast.makeText(this, String.format("%s\n(%s)", getResources().getString(R.string.TOAST_GROUP_MEMBER_SPACE_STOP), GoogleData[UpdateIndex]), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // 해당 마커에 마커창 활성화
                                allMarker[UpdateIndex].showInfoWindow();
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(allMarker[UpdateIndex].getPosition().latitude, allMarker[UpdateIndex].getPosition().longitude), mMap.getCameraPosition().zoom));
                            }
                        }
                    }
                }
            }
        } else {
            // Members without the app always toggle their row, whatever their sharing fields say.
            GC.gSing().groupMemberList.get(position).set_showBtn(!GC.gSing().groupMemberList.get(position).get_showBtn());
            groupAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRequestClicked(int position, boolean isSmsorPush) {
        Log.e(LOG_TAG, "onRequestClicked == " + position + " :: " + isSmsorPush);
        Log.e(LOG_TAG, "get_memberPhone == " + GC.gSing().groupMemberList.get(position).get_memberPhone());
        Log.e(LOG_TAG, "get_memberEmail == " + GC.gSing().groupMemberList.get(position).get_memberEmail());

        Intent intent = getIntent();

        // isSmsorPush true sends a push through ToFromServerSetSendPushOnly; false opens the
        // messaging app with a prepared invite.
        if (isSmsorPush) {
            // The title joins PUSH_REQUEST_SPACE, the group name and PUSH_REQUEST_SPACE2; the body
            // is PUSH_REQUEST_SPACE3; the recipient is the member's email.
            new ToFromServerSetSendPushOnly().execute(intent.getStringExtra("gname"), getResources().getString(R.string.PUSH_REQUEST_SPACE) + intent.getStringExtra("gname") + getResources().getString(R.string.PUSH_REQUEST_SPACE2), getResources().getString(R.string.PUSH_REQUEST_SPACE3), GC.gSing().groupMemberList.get(position).get_memberEmail());
        } else {
            String uri = String.format("smsto:%s", GC.gSing().groupMemberList.get(position).get_memberEmail());
            // SMS_REQUEST_INSTALL is used as the start of the format itself. It is followed by the
            // group name in brackets, the three other install strings and "From" with
            // GC.gSing().S_name.
            String smsBody = String.format(getResources().getString(R.string.SMS_REQUEST_INSTALL) + "[%s]%s%s%s\nFrom %s", intent.getStringExtra("gname"), getResources().getString(R.string.SMS_REQUEST_INSTALL2), getResources().getString(R.string.SMS_REQUEST_INSTALL3), getResources().getString(R.string.SMS_REQUEST_INSTALL4), GC.gSing().S_name);

            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            smsIntent.putExtra("sms_body", smsBody);
            // ACTION_SENDTO only opens the messaging app with the text filled in; the user still
            // has to send it.
            startActivity(smsIntent);
        }
    }

    /***********************************************************
     * 검색창 리스너
     */

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    /***********************************************************
     * 백버튼시
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AL.gSing().RA(this);
        finish();
    }

    /***********************************************************
     * 팝업 버튼 클릭
     */
    // 전화하기
    private View.OnClickListener mCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(LOG_TAG, "mCallClickListener Click");

            // Picks the member by the tag of the marker the active engine last recorded.
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberPhone())));
            } else {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberPhone())));
            }

        }
    };

    // 채팅 하기
    private View.OnClickListener mChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences sharedPreferences = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            int user_profile_select_map = sharedPreferences.getInt("user_profile_select_map", 1);

            if (user_profile_select_map == 1) {
                // The chat recipient is handed over through GC.gSing().G_toUserName and
                // G_toUserEmail, set from the tapped marker's member before GroupChatActivity
                // starts.
                GC.gSing().G_toUserName = GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberName();
                GC.gSing().G_toUserEmail = GC.gSing().groupMemberList.get(selectMapPOIItem.getTag()).get_memberEmail();
            } else {
                GC.gSing().G_toUserName = GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberName();
                GC.gSing().G_toUserEmail = GC.gSing().groupMemberList.get((int) selectMarker.getTag()).get_memberEmail();
            }

            Intent intent = getIntent();
            Intent myIntent = new Intent(getApplicationContext(), GroupChatActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.putExtra("gid", intent.getStringExtra("gid"));
            myIntent.putExtra("gname", intent.getStringExtra("gname"));
            myIntent.putExtra("gcount", intent.getStringExtra("gcount"));
            startActivity(myIntent);
        }
    };

    // 배경 선택시 팝업창닫기
    private View.OnClickListener mBgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the reference to null makes the next marker tap create a new popup instead
            // of checking isShowing on a dismissed one.
            if(customMemberPop != null){
                // 상세 화면 닫기
                customMemberPop.dismiss();
                customMemberPop = null;
            }
        }
    };

}
