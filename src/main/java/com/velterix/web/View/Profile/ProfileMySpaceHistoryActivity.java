/*
 * Shows the places recorded for the user, one day at a time, on either a Daum map or a Google map,
 * chosen by a stored preference. onCreate wires the views and builds the map in SetObj, then
 * ToFromServerGetMYSpace downloads the history into the shared jsonObject field and draws the day
 * at index 0 through SetMarker. The left and right buttons move idx through the day list and
 * redraw. SetMarker flags some stops as highlighted, with tag 1 on Daum or alpha 1.0 on Google,
 * and only flagged markers start ToFromServerGetGoogleAddress when tapped. That task
 * reverse-geocodes the point through the Google Geocoding web service and shows the address in a
 * toast.
 */
package com.velterix.web.View.Profile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velterix.web.Golbal.AppConfig;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.daum.mf.map.api.CalloutBalloonAdapter;
import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of both map libraries in one class, so whichever map SetObj
 * builds reports its markers, taps and balloons back to this activity.
 */
public class ProfileMySpaceHistoryActivity extends AppCompatActivity
        implements View.OnClickListener,
        MapView.OpenAPIKeyAuthenticationResultListener,
        MapView.MapViewEventListener,
        MapView.POIItemEventListener,
        SearchView.OnQueryTextListener,
        OnMapReadyCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Tag shared by every Log.e call in this activity.
     */
    private static final String LOG_TAG = "A";

    /**
     * Google map handle: it stays null in Daum mode and until onMapReady runs, so the Google
     * branches in onClick check it before use.
     */
    private GoogleMap mMap = null;
    /**
     * Whole server response kept by ToFromServerGetMYSpace; SetMarker and the arrow buttons read
     * its myspace count, date and data values with getString and parse each one again as a
     * JSONArray on every use.
     */
    private JSONObject jsonObject = null;
    /**
     * Index of the shown day in the myspace date array; reset to 0 on each successful load, raised
     * by leftBtn and lowered by rightBtn.
     */
    private int idx = 0;
    /**
     * Camera target for the home button: it starts at a fixed coordinate and is replaced by the
     * first stop each time SetMarker draws a day that has one.
     */
    private double lan = 37.537229, lon = 127.005515;

    private ConstraintLayout loadingLayout;
    private MapView mMapView;
    private ImageButton closeBtn;
    private ImageButton backBtn;
    private TextView dateTextView;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private Button maphome, mapscaleup, mapscaledown;
    private Button maptype1, maptype2;

    /**
     * SetObj must run before the task starts, because the task's onPreExecute shows loadingLayout,
     * and SetObj is what assigns that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_history);

        // Passes this activity to AL.gSing().AA; backBtn and onBackPressed later pass the same
        // activity to RA.
        AL.gSing().AA(this);

        SetObj();

        //서버에서 내 공간 가져오기
        new ToFromServerGetMYSpace().execute();
    }


    /**
     * onResume, onStop and onDestroy only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Looks up the views and picks the map from the preference user_profile_select_map, which
     * defaults to 1 (Daum). Only one map is created: in Daum mode mMapView is set and mMap stays
     * null, otherwise the reverse holds. Every later use therefore reads the same preference again
     * to pick its branch.
     */
    private void SetObj()
    {

        loadingLayout = (ConstraintLayout)findViewById(R.id.loadingLayout);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        dateTextView = (TextView) findViewById(R.id.dateTextView);

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);

        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);



        SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        int select_MAP = PS.getInt("user_profile_select_map", 1);

        if (select_MAP == 1) { //다음지도

            // The Daum MapView is built in code through MapLayout and added to the map_view
            // container, with this activity as its event listener and a custom balloon adapter.
            MapLayout mapLayout = new MapLayout(this);

            mMapView = mapLayout.getMapView();
            mMapView.setMapType(MapView.MapType.Standard);
            mMapView.setOpenAPIKeyAuthenticationResultListener(this);
            mMapView.setMapViewEventListener(this);
            mMapView.setPOIItemEventListener(this);
            mMapView.setCalloutBalloonAdapter(new ProfileMySpaceHistoryActivity.CustomCalloutBalloonAdapter());

            ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
            mapViewContainer.setVisibility(View.VISIBLE);
            mapViewContainer.addView(mapLayout);


        } else { //구글지도

            // The Google map comes from a fragment in the layout and arrives later through
            // onMapReady; the Daum container is hidden so that the fragment shows.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
            mapViewContainer.setVisibility(View.GONE);
        }


        // The map-type and zoom buttons are wired in both modes; onClick routes each tap to
        // whichever map is active.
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
     * Redraws the markers for the day at idx. It clears the active map, then walks myspace data
     * and adds one marker for each entry whose check_date equals that day's Date. Any exception
     * ends the loop and is only printed, so markers added before the failure stay on the map.
     */
    void SetMarker() {
        try {
            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);

            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도
                mMapView.removeAllPOIItems();
            } else { //구글지도
                // mMap stays null until onMapReady assigns it; onMapReady then draws again.
                mMap.clear();
            }


            // An idx outside the date array throws here, which ends the call through the catch
            // blocks below before anything is drawn.
            JSONObject json_date_data = new JSONArray(jsonObject.getJSONObject("myspace").getString("date")).getJSONObject(idx);


            JSONArray json_myspace = new JSONArray(jsonObject.getJSONObject("myspace").getString("data"));

            //비밀키를 가져온다
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            // The first 32 characters of the stored user_ae_k string are the key handed to
            // AE.AES_Decode for every coordinate in this loop.
            String myk = pref.getString("user_ae_k","");
            String key = myk.substring(0,32);

            JSONObject jsonObject_space;

            // Only the first matching entry moves the camera and updates lan and lon.
            Boolean isFirst = true;

            for (int i = 0; i < json_myspace.length(); ++i) {
                jsonObject_space = json_myspace.getJSONObject(i);

                // Entries are matched by exact string equality between check_date and the day's
                // Date, so both must use the same text format.
                if (json_date_data.getString("Date").equals(jsonObject_space.getString("check_date"))) {


                    Log.e(LOG_TAG, "json_myspace check_time == " + jsonObject_space.getString("check_time"));
                    Log.e(LOG_TAG, "json_myspace space_latitude == " + AE.AES_Decode(jsonObject_space.getString("space_latitude"),key));
                    Log.e(LOG_TAG, "json_myspace space_longitude == " + AE.AES_Decode(jsonObject_space.getString("space_longitude"),key));



                    // The entry's date and time are joined with a space and parsed with the
                    // MY_DATE_TYPE3 pattern, then formatted with MY_DATE_TYPE4 to become the
                    // marker title.
                    Date formatDate = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE3)).parse(String.format("%s %s", jsonObject_space.getString("check_date"), jsonObject_space.getString("check_time")));
                    SimpleDateFormat formatDateTime = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE4));


                    // Exactly one of these is built, matching the active map; the other stays
                    // null, and only the matching branches below touch it.
                    MapPOIItem marker = null;
                    MarkerOptions youMarker = null;

                    if (select_MAP == 1) { //다음지도
                        marker = new MapPOIItem();
                        marker.setItemName(String.format("%s", formatDateTime.format(formatDate)));
                        marker.setMapPoint(MapPoint.mapPointWithGeoCoord(Double.parseDouble(AE.AES_Decode(jsonObject_space.getString("space_latitude"),key)), Double.parseDouble( AE.AES_Decode(jsonObject_space.getString("space_longitude"),key))));
                        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                        marker.setCustomImageAutoscale(false);
                        // The Daum custom image is anchored at its center, at 0.5 and 0.5.
                        marker.setCustomImageAnchor(0.5f, 0.5f);

                    } else { //구글지도
                        youMarker = new MarkerOptions();
                        youMarker.title(String.format("%s", formatDateTime.format(formatDate)));
                        youMarker.position(new LatLng(Double.parseDouble(AE.AES_Decode(jsonObject_space.getString("space_latitude"),key)), Double.parseDouble(AE.AES_Decode(jsonObject_space.getString("space_longitude"),key))));
                        // Google markers anchor at the bottom center of the icon, at 0.5 and 1.0.
                        youMarker.anchor(0.5f, 1.0f);
                    }


                    // Stores this stop in lan and lon, so the home button returns to it, and
                    // centers the active map on it at the history zoom level from AppConfig.
                    if (isFirst) {
                        lan = Double.parseDouble(AE.AES_Decode(jsonObject_space.getString("space_latitude"),key));
                        lon = Double.parseDouble(AE.AES_Decode(jsonObject_space.getString("space_longitude"),key));

                        if (select_MAP == 1) { //다음지도
                            mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(lan, lon), AppConfig.DaumMap.ZOOM_LEVEL_HISTORY, true);
                        } else {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lan, lon), AppConfig.GoogleMap.ZOOM_LEVEL_HISTORY));
                        }

                        isFirst = false;
                    }


                    // A stay is measured only against the very next entry in the data array, so
                    // only adjacent entries are compared. Example: entry A on day d at 09:00:00
                    // followed by B on d at 11:00:00 gives A a stay text from getElapsedTime with
                    // those two times. If B is followed by an entry of another day, or is last, B
                    // gets only the MY_STAY_SPACE2 text.
                    if ((i + 1) < json_myspace.length()) {
                        JSONObject jsonObject_space_next = json_myspace.getJSONObject(i + 1);
                        if (json_date_data.getString("Date").equals(jsonObject_space_next.getString("check_date"))) {
                            // When GC's getElapsedTimeOK accepts the two times, the marker is the
                            // highlighted kind: tag 1 on Daum or alpha exactly 1.0 on Google, with
                            // the space_my1 icon. The balloon, info window and tap handlers read
                            // that tag or alpha back to pick the text colour and to decide whether
                            // to look up the address.
                            if (GC.gSing().getElapsedTimeOK(jsonObject_space.getString("check_time"), jsonObject_space_next.getString("check_time"), "HH:mm:ss")) {
                                if (select_MAP == 1) { //다음지도
                                    marker.setTag(1);

                                    Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my1);
                                    marker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(b_image, 20));


                                    // The Daum balloon shows element 0 of this list, and every
                                    // branch attaches a one-element list so that the cast in the
                                    // balloon adapter holds.
                                    ArrayList userStay = new ArrayList();
                                    userStay.add(String.format("%s%s", getResources().getString(R.string.MY_STAY_SPACE1), GC.gSing().getElapsedTime(jsonObject_space.getString("check_time"), jsonObject_space_next.getString("check_time"), "HH:mm:ss")));
                                    marker.setUserObject(userStay);

                                } else { //구글지도
                                    // Google markers carry the highlighted flag as alpha: exactly
                                    // 1.0 here and 0.99 in the other branches. getInfoContents,
                                    // onMarkerClick and onInfoWindowClick all compare it with 1.0.
                                    youMarker.alpha(1.0f);

                                    Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my1);
                                    youMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(b_image, 20)));
                                    youMarker.snippet(String.format("%s%s", getResources().getString(R.string.MY_STAY_SPACE1), GC.gSing().getElapsedTime(jsonObject_space.getString("check_time"), jsonObject_space_next.getString("check_time"), "HH:mm:ss")));
                                }
                            } else {
                                // The next entry is on the same day but fails the check: it keeps
                                // the same stay text, but gets the plain flag and the space_my2
                                // icon, so tapping it starts no address lookup.
                                if (select_MAP == 1) { //다음지도
                                    marker.setTag(0);

                                    Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                                    marker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(b_image, 20));

                                    ArrayList userStay2 = new ArrayList();
                                    userStay2.add(String.format("%s%s", getResources().getString(R.string.MY_STAY_SPACE1), GC.gSing().getElapsedTime(jsonObject_space.getString("check_time"), jsonObject_space_next.getString("check_time"), "HH:mm:ss")));
                                    marker.setUserObject(userStay2);

                                } else { //구글지도
                                    youMarker.alpha(0.99f);

                                    Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                                    youMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(b_image, 20)));
                                    youMarker.snippet(String.format("%s%s", getResources().getString(R.string.MY_STAY_SPACE1), GC.gSing().getElapsedTime(jsonObject_space.getString("check_time"), jsonObject_space_next.getString("check_time"), "HH:mm:ss")));
                                }
                            }
                        } else {
                            // The next entry is on another day, so this is the day's last stop; no
                            // duration can be measured, and only the MY_STAY_SPACE2 text is shown.
                            if (select_MAP == 1) { //다음지도
                                marker.setTag(0);



                                ArrayList userStay3 = new ArrayList();
                                userStay3.add(getResources().getString(R.string.MY_STAY_SPACE2));

                                marker.setUserObject(userStay3);

                                Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                                marker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(b_image, 20));

                            } else { //구글지도
                                youMarker.alpha(0.99f);

                                Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                                youMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(b_image, 20)));
                                youMarker.snippet(getResources().getString(R.string.MY_STAY_SPACE2));
                            }

                        }
                    } else {
                        // The last entry of the whole array is treated like the last stop of a
                        // day.
                        if (select_MAP == 1) { //다음지도
                            marker.setTag(0);



                            ArrayList userStay2 = new ArrayList();
                            userStay2.add(getResources().getString(R.string.MY_STAY_SPACE2));
                            marker.setUserObject(userStay2);

                            Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                            marker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(b_image, 20));

                        } else { //구글지도
                            youMarker.alpha(0.99f);

                            Bitmap b_image = BitmapFactory.decodeResource(getResources(), R.mipmap.space_my2);
                            youMarker.icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(b_image, 20)));
                            youMarker.snippet(getResources().getString(R.string.MY_STAY_SPACE2));
                        }
                    }


                    // The marker is added only after its flag, icon and text are set, because a
                    // Google marker takes its values from the options at addMarker.
                    if (select_MAP == 1) { //다음지도
                        mMapView.addPOIItem(marker);

                    } else { //구글지도
                        mMap.addMarker(youMarker);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //커스텀 다이얼로그
    private void ShowAlert(String title, String content, String ok, String no, Boolean CloseChk, final int ActionType)
    {
        // Hides the loading overlay first, so every error and logout alert also ends the wait
        // started by ToFromServerGetMYSpace.
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(content);

        // ActionType is passed to both button handlers; every caller in this class passes 3, and
        // either button closes the dialog.
        alert_confirm.setPositiveButton(ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 'YES'
                        switch (ActionType)
                        {
                            case 3:

                                break;
                        }
                    }
                });
        // CloseChk adds the negative button and lets the back key cancel the dialog; without it,
        // only the positive button closes the dialog.
        if (CloseChk) {
            alert_confirm.setNegativeButton(no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 'No'
                            switch (ActionType)
                            {
                                case 3:

                                    break;
                            }
                        }
                    });
            alert_confirm.setCancelable(true);
        } else {
            alert_confirm.setCancelable(false);
        }


        // Skips the dialog while the activity is finishing, because a dialog needs a live window
        // and a server reply can arrive after finish().
        if (!(isFinishing())) {
            alert_confirm.show();
        }
    }



    /**
     * Dispatches by comparing the tapped view with the stored button fields.
     */
    @Override
    public void onClick(View v) {


        if(v == closeBtn)
        {
            // closeBtn passes this class's path string to AL's PRA and does not call finish()
            // here.
            AL.gSing().PRA("View.Profile.ProfileMySpaceHistoryActivity");
        }
        else if(v == backBtn)
        {
            // backBtn passes the activity to AL's RA before finishing, as onBackPressed does.
            AL.gSing().RA(this);
            finish();
        }

        else if (v==maptype1){


            // The two type buttons act as one toggle: the pressed one gets white text and its
            // selected background, and the other gets dark gray text and its plain background.
            maptype1.setTextColor(getResources().getColor(R.color.WHITE));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left_select));

            maptype2.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right));


            // The Google branch is skipped while mMap is null, so a tap before onMapReady only
            // restyles the buttons.
            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도

                mMapView.setMapType(MapView.MapType.Standard);

            } else if (mMap != null) { //구글지도

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }

        }
        else if (v==maptype2){

            maptype1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left));

            maptype2.setTextColor(getResources().getColor(R.color.WHITE));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right_select));


            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도

                mMapView.setMapType(MapView.MapType.Hybrid);

            } else if (mMap != null) { //구글지도

                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            }



        }
        else if (v==maphome){

            // Returns to lan and lon, which hold the first stop of the shown day, or the fixed
            // default if no stop has been drawn yet.
            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도

                mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(lan, lon), AppConfig.DaumMap.ZOOM_LEVEL_HISTORY, true);

            } else if (mMap != null) { //구글지도

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lan, lon), AppConfig.GoogleMap.ZOOM_LEVEL_HISTORY));

            }


        }
        else if (v==mapscaleup){

            // Each tap zooms in by one level on whichever map is active, and the next button zooms
            // out the same way.
            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도

                mMapView.zoomIn(true);

            } else if (mMap != null) { //구글지도

                mMap.animateCamera(CameraUpdateFactory.zoomIn());

            }

        }else if (v==mapscaledown){

            SharedPreferences PS = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            int select_MAP = PS.getInt("user_profile_select_map", 1);
            if (select_MAP == 1) { //다음지도

                mMapView.zoomOut(true);

            } else if (mMap != null) { //구글지도

                mMap.animateCamera(CameraUpdateFactory.zoomOut());

            }

        }

        else if(v == leftBtn)
        {

            // Steps to idx + 1 in the date array, sets the date label and arrow visibility, then
            // redraws. The label is the Date parsed with MY_DATE_TYPE1, formatted with
            // MY_DATE_TYPE2, followed by GC's getDateDay text.
            try {
                JSONObject json_date_count = new JSONArray(jsonObject.getJSONObject("myspace").getString("count")).getJSONObject(0);
                ++idx;

                JSONObject json_date_data = new JSONArray(jsonObject.getJSONObject("myspace").getString("date")).getJSONObject(idx);

                Log.e(LOG_TAG, "json_myspace Date == " + json_date_data.getString("Date"));



                Date formatDate = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE1)).parse(json_date_data.getString("Date"));
                SimpleDateFormat formatDateTime = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE2));
                dateTextView.setText(String.format("%s %s", formatDateTime.format(formatDate), GC.gSing().getDateDay(json_date_data.getString("Date"), getApplicationContext())));

                // With Count 3: at idx 0 only leftBtn shows, at idx 1 both show, and at idx 2
                // (Count - 1) only rightBtn shows, so each arrow is hidden at the end it would
                // step past.
                if (idx == 0) {
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.INVISIBLE);
                } else if (idx < json_date_count.getInt("Count")) {
                    if (idx == json_date_count.getInt("Count") - 1) {
                        leftBtn.setVisibility(View.INVISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                    } else {
                        leftBtn.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                    }

                }



                //데이터 가져오기
                SetMarker();


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if(v == rightBtn)
        {

            // Mirror of leftBtn: it steps back to idx - 1 and applies the same label, arrow and
            // redraw rules.
            try {
                JSONObject json_date_count = new JSONArray(jsonObject.getJSONObject("myspace").getString("count")).getJSONObject(0);
                --idx;
                JSONObject json_date_data = new JSONArray(jsonObject.getJSONObject("myspace").getString("date")).getJSONObject(idx);

                Log.e(LOG_TAG, "json_myspace Date == " + json_date_data.getString("Date"));

                Date formatDate = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE1)).parse(json_date_data.getString("Date"));
                SimpleDateFormat formatDateTime = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE2));
                dateTextView.setText(String.format("%s %s", formatDateTime.format(formatDate), GC.gSing().getDateDay(json_date_data.getString("Date"), getApplicationContext())));


                if (idx == 0) {
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.INVISIBLE);
                } else if (idx < json_date_count.getInt("Count")) {
                    if (idx == json_date_count.getInt("Count") - 1) {
                        leftBtn.setVisibility(View.INVISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                    } else {
                        leftBtn.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                    }

                }



                //데이터 가져오기
                SetMarker();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }



    /** 다음지도 **/
    //다음지도 아답터
    class CustomCalloutBalloonAdapter implements CalloutBalloonAdapter {
        /**
         * One balloon view is inflated once and refilled for each POI item, so every call returns
         * the same View instance with new texts.
         */
        private final View mCalloutBalloon;

        public CustomCalloutBalloonAdapter() {
            mCalloutBalloon = getLayoutInflater().inflate(R.layout.daum_custom_selected, null);
        }

        @Override
        public View getCalloutBalloon(MapPOIItem poiItem) {
            ((TextView) mCalloutBalloon.findViewById(R.id.title)).setText(poiItem.getItemName());
            // Tag 1, which SetMarker gives to highlighted stops, colours the stay text blue, and
            // any other tag uses dark gray. The cast below relies on the one-element ArrayList
            // that SetMarker attaches to every item.
            if(poiItem.getTag()==1){
                ((TextView) mCalloutBalloon.findViewById(R.id.date)).setTextColor(getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));
            }else{
                ((TextView) mCalloutBalloon.findViewById(R.id.date)).setTextColor(getResources().getColor(R.color.GROUP_ADD_GROUPVIEW_SUBTITLE_DARK_GRAY));
            }
            ((TextView) mCalloutBalloon.findViewById(R.id.date)).setText((CharSequence) ((ArrayList) poiItem.getUserObject()).get(0));
            return mCalloutBalloon;
        }

        /**
         * Returning null supplies no separate balloon for the pressed state.
         */
        @Override
        public View getPressedCalloutBalloon(MapPOIItem poiItem) {
            // 구현 안해도 됨
            return null;
        }
    }


    //api 인증 체크
    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage) {
        // The key check result is only logged; nothing here reacts to a failed check.
        Log.e(LOG_TAG, String.format("Open API Key Authentication Result : code=%d, message=%s", resultCode, resultMessage));
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        Log.e(LOG_TAG, "MapView had loaded. Now, MapView APIs could be called safely");
    }

    /**
     * These map event callbacks only log the coordinates or the zoom level and change no state.
     */
    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewCenterPointMoved (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewSingleTapped (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragStarted (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragEnded (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewMoveFinished (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {
        Log.e(LOG_TAG, String.format("MapView onMapViewZoomLevelChanged (%d)", zoomLevel));
    }



    /**
     * Only highlighted stops (tag 1) start an address lookup, and they pass the latitude and
     * longitude to the task as strings.
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e(LOG_TAG, "MapView onPOIItemSelected");
        if (mapPOIItem.getTag() == 1) {
            //googleaddress요청
            new ToFromServerGetGoogleAddress().execute(String.valueOf(mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude), String.valueOf(mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude));
        }
    }

    /**
     * Touching the balloon applies the same tag check and starts the same lookup as selecting the
     * item.
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        Log.e(LOG_TAG, "Clicked " + mapPOIItem.getItemName() + " Callout Balloon");
        if (mapPOIItem.getTag() == 1) {

            new ToFromServerGetGoogleAddress().execute(String.valueOf(mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude), String.valueOf(mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude));
        }
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {
        // 구현 안해도 됨
    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {
        // 구현 안해도 됨
    }

    /** 다음지도 **/








    /** 구글지도 **/

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stores the map and registers this activity for marker clicks and info windows before
        // anything is drawn on it.
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnInfoWindowClickListener(this);

        // Draws the markers of a day that came before the map was ready.
        if (jsonObject != null) {
            SetMarker();
        }
    }

    /**
     * Returning null makes Google Maps use its default window frame and ask getInfoContents for
     * the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }


    @Override
    public View getInfoContents(Marker marker) {

        // A fresh view is inflated for each call: the title is the formatted check time, and the
        // date text is the stay snippet.
        View v = getLayoutInflater().inflate(R.layout.google_custom_selected, null);

        ((TextView)v.findViewById(R.id.title)).setText(marker.getTitle());
        // Alpha 1.0 is SetMarker's highlighted flag, so markers set to 0.99 fail this exact
        // comparison and get gray text.
        if(marker.getAlpha()==1.0){
            ((TextView)v.findViewById(R.id.date)).setTextColor(getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));
        }else{
            ((TextView)v.findViewById(R.id.date)).setTextColor(getResources().getColor(R.color.GROUP_ADD_GROUPVIEW_SUBTITLE_DARK_GRAY));
        }
        ((TextView)v.findViewById(R.id.date)).setText(marker.getSnippet());


        return v;
    }

    /**
     * Returning false keeps the default marker behavior of centering the camera and opening the
     * info window, after the lookup has been started for a highlighted marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if(marker.getAlpha()==1.0){
            //googleaddress요청
            new ToFromServerGetGoogleAddress().execute(String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude));
        }


        return false;
    }

    /**
     * Tapping the info window repeats the lookup, but only for highlighted markers.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        if(marker.getAlpha()==1.0){
            //googleaddress요청
            new ToFromServerGetGoogleAddress().execute(String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude));
        }

    }
    /** 구글지도 **/







    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves query handling to the SearchView's default behavior, and
        // onQueryTextChange does the same.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }





    /**
     * Loads the history from the app server once, when onCreate runs; onPostExecute runs on the
     * main thread and makes all the view updates.
     */
    private class ToFromServerGetMYSpace extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The overlay stays up until onPostExecute hides it, either directly for code 0 or
            // through ShowAlert.
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            //클라이언트에서 서버로 보내기 위한 파라미터결과 만들기
            String param = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));

            // Only the common parameters built by GC are posted; the response body comes back as a
            // string, and null is treated below as a network failure.
            Log.e(LOG_TAG, "ToFromServerGetMYSpace = https://app-server.example/PROFILE/get_myspace.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/PROFILE/get_myspace.php", param);
        }

        @Override
        protected void onPostExecute(String strJson) {

            if (strJson != null) {
                try {
                    Log.e(LOG_TAG, "ToFromServerGetMYSpace = " + strJson);

                    // The response is stored in the shared field that SetMarker, the arrow buttons
                    // and onMapReady read.
                    jsonObject = new JSONObject(strJson);

                    // The first element of the result array carries the code and the message,
                    // found under key names held in string resources.
                    JSONObject obj_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result))).getJSONObject(0);

                    String json_result_code = obj_result.getString(getResources().getString(R.string.json_result_code));

                    // Code 0 is success, 1000 shows the message and logs the user out, and any
                    // other code only shows the server's message.
                    if (json_result_code.equals("0")) {

                        loadingLayout.setVisibility(View.GONE);

                        // A myspace object without date means there is no history: only the empty
                        // text is shown, no markers are drawn and the arrows keep their layout
                        // visibility.
                        if(jsonObject.getJSONObject("myspace").has("date")){

                            JSONObject json_date_count = new JSONArray(jsonObject.getJSONObject("myspace").getString("count")).getJSONObject(0);
                            Log.e(LOG_TAG, "json_myspace Count == " + json_date_count.getInt("Count"));

                            JSONObject json_date_data = new JSONArray(jsonObject.getJSONObject("myspace").getString("date")).getJSONObject(0);
                            Log.e(LOG_TAG, "json_myspace Date == " + json_date_data.getString("Date"));

                            Date formatDate = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE1)).parse(json_date_data.getString("Date"));
                            SimpleDateFormat formatDateTime = new SimpleDateFormat(getResources().getString(R.string.MY_DATE_TYPE2));

                            dateTextView.setText(String.format("%s %s", formatDateTime.format(formatDate), GC.gSing().getDateDay(json_date_data.getString("Date"), getApplicationContext())));


                            // leftBtn is shown only when there is a second day to step to.
                            if (json_date_count.getInt("Count") > 1) {
                                leftBtn.setVisibility(View.VISIBLE);
                            }

                            // idx is reset before SetMarker, because SetMarker reads the day at
                            // idx.
                            idx = 0;
                            //데이터 가져오기
                            SetMarker();


                        }else{

                            dateTextView.setText(getResources().getString(R.string.MY_STAY_SPACE_EMPTY));

                        }




                    } else if (json_result_code.equals("1000")) { //로그아웃
                        // The alert is shown first, then GC's LogOut is called with this activity.
                        ShowAlert("", obj_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(ProfileMySpaceHistoryActivity.this);
                    } else {
                        ShowAlert("", obj_result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } catch (JSONException e) {
                    // Any parse failure, including a missing key or a date that does not fit the
                    // pattern, is reported with the network error text.
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }



            }else{
                // A null response gets the same network error alert.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }


            super.onPostExecute(strJson);
        }
    }





    /**
     * Reverse-geocodes one point through the Google Geocoding web service and shows the address in
     * a toast; params[0] is the latitude and params[1] the longitude, both as strings.
     */
    private class ToFromServerGetGoogleAddress extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            // The device locale's language is sent so that the service returns the address in that
            // language.
            String language = getResources().getConfiguration().locale.getLanguage();

            //비밀키를 가져온다
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            String myk = pref.getString("user_ae_k","");
            // The same 32-character key prefix used in SetMarker decodes the API key stored in the
            // GOOGLE_KEY string resource.
            String key = myk.substring(0,32);

            String googleaddress_parm=null;
            try {
                googleaddress_parm = String.format( "latlng=%s,%s&language=%s&sensor=false&key=%s", params[0], params[1],language,AE.AES_Decode(getResources().getString(R.string.GOOGLE_KEY),key));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The query goes into the URL, and an empty body is posted.
            return Util.CommunicateServer.HttpPostData("https://maps.googleapis.com/maps/api/geocode/json?"+googleaddress_parm, "");
        }

        @Override
        protected void onPostExecute(String strJson) {
            if (strJson != null) {
                try {
                    // This local jsonObject shadows the field, so the stored history is left
                    // untouched.
                    JSONObject jsonObject = new JSONObject(strJson);
                    Log.e(LOG_TAG, "ToFromServerGetGoogleAddress jsonObject = " + jsonObject);

                    // The service sets error_message when a request fails: the OVER_QUERY_LIMIT
                    // status gets the app's own message, and other errors show the service's text.
                    if(jsonObject.has("error_message")){ //에러가 났을경우

                        if(jsonObject.get("status").equals("OVER_QUERY_LIMIT")){
                            //사용 제한 에러메시지
                            Toast.makeText(ProfileMySpaceHistoryActivity.this, getResources().getString(R.string.TOAST_SPACE_ADDRESS_ERROR), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ProfileMySpaceHistoryActivity.this, jsonObject.get("error_message").toString(), Toast.LENGTH_SHORT).show();
                        }

                    }else{

                        JSONArray json_results = jsonObject.getJSONArray("results");
                        // Only the first result is used; an empty results list throws here, and
                        // the error is only logged.
                        JSONObject json_obj_results = json_results.getJSONObject(0);
                        Log.e(LOG_TAG, "address == "+json_obj_results.getString("formatted_address"));

                        //주소 앞부분 제거
                        String searchaddr = json_obj_results.getString("formatted_address").replace((getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " "), "");
                        // Every occurrence of the SEARCH_ADDRESS_REMOVE text followed by a space
                        // is removed from the formatted address before it is shown.
                        Toast.makeText(ProfileMySpaceHistoryActivity.this, searchaddr, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error : ", e);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error : ", e);
                } finally {

                    // The finally block hides the overlay after success and after every caught
                    // error.
                    loadingLayout.setVisibility(View.GONE);
                }
            }else {
                // A null response only hides the overlay and shows no message.
                loadingLayout.setVisibility(View.GONE);
            }


            super.onPostExecute(strJson);
        }
    }








    /**
     * On the back key, the default handling runs first, then the same AL RA call and finish() as
     * backBtn.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AL.gSing().RA(this);
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
