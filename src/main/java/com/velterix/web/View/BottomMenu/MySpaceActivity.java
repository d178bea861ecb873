/*
 * Shows the device's last known network location, and an optional stored goal, as markers on one
 * of two maps picked by the user_profile_select_map preference: the Kakao MapView when it is 1 or
 * absent, otherwise a Google SupportMapFragment. SetObj, called from onCreate, binds the controls
 * and builds the chosen map, finishing when permission or a fix is missing. onResume refreshes the
 * goal button from SharedPreferences and starts a Timer that calls SetMarker on the UI thread, and
 * onStop and onDestroy cancel it. SetMarker clears and redraws the markers, and tapping the goal
 * marker opens a GroupMapMember dialog showing its distance.
 */
package com.velterix.web.View.BottomMenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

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
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

import java.util.Timer;
import java.util.TimerTask;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

/**
 * Acts as its own listener for every control and for both map SDKs, so all callbacks share the
 * fields below. The Kakao and Google listeners are registered only for the engine chosen in
 * SetObj, so mMapView stays null in Google mode and mMap stays null in Kakao mode.
 */
public class MySpaceActivity extends AppCompatActivity implements View.OnClickListener, MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener, SearchView.OnQueryTextListener, MapView.POIItemEventListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    // Log TAG & LOG
    private static final String LOG_TAG = "A";

    // Views
    private ConstraintLayout   loadingLayout;               // Loading Layout
    /**
     * onClick compares the tapped view by reference against these fields to find which control
     * fired, so each must be assigned from findViewById before its listener is set.
     */
    private ImageButton        closeBtn = null;
    private ImageButton        backBtn  = null;
    private ImageButton        searchBtnIcon = null;
    private Button             searchBtn = null;
    private ImageButton        searchBtnDelete = null;
    /**
     * Created in SetObj only when the Kakao engine is selected. onClick branches that use it
     * without a null check are reached only in that mode, either through the same preference test
     * or because mapmode is hidden otherwise.
     */
    private MapView            mMapView = null;             // Kakao map view
    /**
     * Captured before any toggling, so that the second tap on mapmode can put back the mode the
     * view started with.
     */
    private MapView.CurrentLocationTrackingMode kakaoMapMode;   // Initial tracking mode of the Kakao map
    /**
     * Its Integer tag holds the toggle state: 0 for the initial tracking mode, 1 for tracking with
     * heading.
     */
    private Button             mapmode  = null;
    private Button             maptype1 = null;
    private Button             maptype2 = null;
    private Button             maphome  = null;
    private Button             mapscaleup   = null;
    private Button             mapscaledown = null;

    /**
     * Assigned only in SetObj from the network provider's cached fix and never refreshed in this
     * class, so every marker redraw, recentre and goal distance uses that one fix.
     */
    private Location location           = null;             // Last known device location
    /**
     * Null until onMapReady delivers the Google map, and it stays null in Kakao mode, which is why
     * the Google branches test it before use.
     */
    private GoogleMap mMap              = null;             // Google map

    /**
     * A cancelled TimerTask cannot be scheduled again, so onStop and onDestroy null both fields
     * and onResume builds a fresh pair.
     */
    private TimerTask reflashTask       = null;             // Marker refresh task
    private Timer reflashTimer          = null;             // Marker refresh timer

    /**
     * Holds the item from the latest Kakao selection or balloon touch; it is read only inside the
     * handler that sets it.
     */
    private MapPOIItem selectMapPOIItem = null;             // Last selected Kakao marker

    /**
     * The goal dialog currently shown, if any. Each goal tap replaces it, and mBgClickListener
     * dismisses it and clears the field.
     */
    private GroupMapMember customMemberPop;     // Goal info dialog

    /********************************************************************
     **********************************Lifecycle***********************************
     ********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before SetObj runs, because every findViewById call there
        // would otherwise return null.
        setContentView(R.layout.activity_my_space);
        AL.gSing().AA(this);                // Android Life Cycle(Activity Add)

        SetObj();   // Object setup
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This runs on every return to the screen, so a goal title stored while another screen was
        // in front shows up here.
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);

        // Show the saved goal title, if any
        if (!pref.getString("user_my_goal_title", "").equals(""))
        {
            // With a goal set, the right padding grows from 50dp to 70dp, leaving 20dp more room
            // while the delete button is visible; the else branch reverts the text, colour,
            // padding and button.
            searchBtn.setText(pref.getString("user_my_goal_title", ""));
            searchBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            searchBtn.setPadding(GC.gSing().dpToPx(20), 0, GC.gSing().dpToPx(70), 0);
            searchBtnDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            searchBtn.setText(getResources().getString(R.string.GROUP_SPACE_SET_GOAL));
            searchBtn.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            searchBtn.setPadding(GC.gSing().dpToPx(20), 0, GC.gSing().dpToPx(50), 0);
            searchBtnDelete.setVisibility(View.GONE);
        }

        ///////////////////////////////////////
        // Marker refresh timer
        /////////////////////////////////////
        if ( reflashTimer == null )
        {
            // The reflashTimer == null test above keeps onResume from starting a second timer when
            // it runs again after onPause alone. The task is rebuilt here only after onStop or
            // onDestroy has nulled it.
            if ( reflashTask == null )
            {
                reflashTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer runs its task on its own background thread. runOnUiThread moves
                        // SetMarker onto the main thread, where views and map markers may be
                        // changed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marker refresh
                                SetMarker();
                            }
                        });
                    } // Task End
                };
            }

            reflashTimer = new Timer();
            // The first refresh runs 100ms after scheduling, then once every G_reflashTime
            // milliseconds. With a value of 5000, ticks fall at 0.1s, 5.1s, 10.1s and so on.
            reflashTimer.schedule(reflashTask, 100, GC.gSing().G_reflashTime);   // period in milliseconds
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stopping here, not only in onDestroy, keeps SetMarker from redrawing while the screen is
        // hidden; onResume starts a new timer on return.
        if (reflashTimer != null)
        {
            reflashTimer.cancel();
            reflashTimer = null;
        }

        if (reflashTask != null)
        {
            reflashTask.cancel();
            reflashTask = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // This repeats the onStop cleanup. When onStop has already run, both fields are null and
        // these checks do nothing.
        if (reflashTimer != null)
        {
            reflashTimer.cancel();
            reflashTimer = null;
        }

        if (reflashTask != null)
        {
            reflashTask.cancel();
            reflashTask = null;
        }
    }

    // Object setup
    @SuppressLint("MissingPermission")
    private void SetObj()
    {
        // Controller & Button
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        // SetObj binds the controls, then reads the location and builds the chosen map. The map
        // controls at the end are bound only when a location was found.
        closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        // Location tracking mode button
        mapmode = findViewById(R.id.mapmode);
        // Starts at 0, the initial tracking mode; the mapmode branch of onClick flips it between 0
        // and 1.
        mapmode.setTag(0);
        mapmode.setOnClickListener(this);

        // Goal search button
        searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        searchBtnIcon = findViewById(R.id.searchBtnIcon);
        searchBtnIcon.setOnClickListener(this);

        // Goal delete button
        searchBtnDelete = findViewById(R.id.searchBtnDelete);
        searchBtnDelete.setOnClickListener(this);

        // Get Device Location
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Location permission check
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // This branch runs only when both fine and coarse permission are missing; either one
            // alone lets the network provider be read.
            Toast.makeText(this, getResources().getString(R.string.PERMISSION_DENIED_MY_SPACE), Toast.LENGTH_SHORT).show();

            AL.gSing().RA(this);
            // finish() only schedules the activity to close and SetObj keeps running, which is why
            // the map setup below is guarded by location != null.
            finish();
        }
        else
        {
            // getLastKnownLocation returns a cached fix without requesting updates, and returns
            // null when the network provider has none, for example when that provider is off.
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location == null)
            {
                Toast.makeText(this, getResources().getString(R.string.TOAST_MY_SPACE_ERROR), Toast.LENGTH_SHORT).show();

                AL.gSing().RA(this);
                finish();
            }
            else
            {
                Log.e(LOG_TAG, "\uc704\ub3c4 : " + location.getLatitude() + "\t \uacbd\ub3c4 : " + location.getLongitude());
            }
        }

        if ( location != null )
        {
            // Map selection: 1 = KaKao Map, otherwise Google Map
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            // A missing preference reads as 1, so the Kakao map is the default and any other
            // stored value selects Google. SetMarker, onClick and the goal handlers repeat this
            // same test, so a change to the key or default here has to be matched there.
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                // KaKao Map
                mapmode.setVisibility(View.VISIBLE);

                //Add MapLayout
                final MapLayout mapLayout = new MapLayout(this);
                // The MapView is taken from a MapLayout wrapper, and it is the wrapper, not the
                // bare view, that is added to the container below.
                mMapView = mapLayout.getMapView();

                // MapType : Standard / Satellite / Hybrid
                mMapView.setMapType(MapView.MapType.Standard);

                // Authentication, event handler
                mMapView.setOpenAPIKeyAuthenticationResultListener(this);
                // These route loading, camera, tap and marker callbacks back to this activity;
                // onMapViewInitialized centres the map on the stored fix.
                mMapView.setMapViewEventListener(this);
                mMapView.setPOIItemEventListener(this);

                // Remember the initial tracking mode to restore it later
                kakaoMapMode = mMapView.getCurrentLocationTrackingMode();

                //Add MapView
                ViewGroup mapViewContainer = findViewById(R.id.map_view);
                // map_view holds the Kakao map; the Google branch hides it instead.
                mapViewContainer.setVisibility(View.VISIBLE);
                mapViewContainer.addView(mapLayout);
            }
            else
            {
                // Google Map
                mapmode.setVisibility(View.GONE);

                // Getting the Map ID
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

                // Async Call for Preparing Google Map (This callback is used to setup things after the map is ready to use.)
                mapFragment.getMapAsync(this);

                // getMapAsync returns at once and the map arrives later through onMapReady. Until
                // then mMap is null, which the Google branches elsewhere check.
                ViewGroup mapViewContainer = findViewById(R.id.map_view);
                mapViewContainer.setVisibility(View.GONE);
            }

            // Standard map type button
            maptype1 = findViewById(R.id.maptype1);
            // These controls serve both engines, and each onClick branch re-reads the preference
            // to decide which map to drive.
            maptype1.setOnClickListener(this);

            // Hybrid map type button
            maptype2 = findViewById(R.id.maptype2);
            maptype2.setOnClickListener(this);

            // Move to current location
            maphome = findViewById(R.id.maphome);
            maphome.setOnClickListener(this);

            // Zoom +
            mapscaleup = findViewById(R.id.mapscaleup);
            mapscaleup.setOnClickListener(this);

            // Zoom -
            mapscaledown = findViewById(R.id.mapscaledown);
            mapscaledown.setOnClickListener(this);
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.TOAST_MY_SPACE_ERROR), Toast.LENGTH_SHORT).show();

            AL.gSing().RA(this);
            finish();
        }
    }

    // Marker refresh
    void SetMarker()
    {
        // SetMarker redraws from scratch: it clears the map, adds the "me" marker at location, and
        // adds the goal marker when a title is stored. It runs from the timer, from onMapReady and
        // after a goal is deleted.
        Log.e(LOG_TAG, "SetMarker");

        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        if ( pref.getInt("user_profile_select_map", 1) == 1 )
        {
            // KaKao Map

            // Make Custom Marker
            final MapPOIItem customMarker = new MapPOIItem();
            customMarker.setItemName(getResources().getString(R.string.GROUP_ME_TEXT));
            // Tag 0 marks the "me" item and 99999 the goal, but the selection handlers tell the
            // goal apart by its name, not its tag.
            customMarker.setTag(0);
            customMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()));
            customMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            customMarker.setCustomImageAutoscale(false);
            // Anchor (0.5, 1.0) pins the bottom centre of the image to the coordinate; the Google
            // markers use the same anchor.
            customMarker.setCustomImageAnchor(0.5f, 1.0f);

            // No profile image: use the default icon
            if (GC.gSing().S_image.equals(""))
            {
                // An empty S_image means there is no profile image to load, so the bundled icon is
                // drawn at once.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.me);
                customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(bitmap, 40));

                // Replace all markers
                mMapView.removeAllPOIItems();
                // Removing every item before adding keeps repeated ticks from piling up duplicate
                // markers.
                mMapView.addPOIItem(customMarker);

                // The goal marker is drawn only while a non-empty title is stored; deleting the
                // goal writes an empty title, which drops it on the next call.
                if ( !pref.getString("user_my_goal_title", "").equals("") )
                {
                    final MapPOIItem goalMarker = new MapPOIItem();
                    goalMarker.setItemName(pref.getString("user_my_goal_title", ""));
                    goalMarker.setTag(99999);
                    // Goal coordinates are stored as floats, about seven significant digits, and a
                    // missing key reads as 0, 0.
                    goalMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(pref.getFloat("user_my_goal_lat", 0), pref.getFloat("user_my_goal_lng", 0)));
                    goalMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                    goalMarker.setCustomImageAutoscale(false);
                    goalMarker.setCustomImageAnchor(0.5f, 1.0f);

                    // Goal marker
                    Bitmap goalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                    goalMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(goalBitmap, 40));

                    mMapView.addPOIItem(goalMarker);
                }
            }
            else // Profile image set
            {
                // Loading Image
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(GC.gSing().S_image)
                        .into(new SimpleTarget<Bitmap>(){
                            // Glide loads the image asynchronously and calls onResourceReady on
                            // the main thread. Until it does, the previous markers stay on screen,
                            // and when the load fails this callback never runs, so nothing is
                            // redrawn.
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                customMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(resource, 40));

                                // Replace all markers
                                mMapView.removeAllPOIItems();
                                mMapView.addPOIItem(customMarker);

                                if ( !pref.getString("user_my_goal_title", "").equals("") )
                                {
                                    final MapPOIItem goalMarker = new MapPOIItem();
                                    goalMarker.setItemName(pref.getString("user_my_goal_title", ""));
                                    goalMarker.setTag(99999);
                                    goalMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(pref.getFloat("user_my_goal_lat", 0), pref.getFloat("user_my_goal_lng", 0)));
                                    goalMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                                    goalMarker.setCustomImageAutoscale(false);
                                    goalMarker.setCustomImageAnchor(0.5f, 1.0f);

                                    // Goal marker
                                    Bitmap goalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                                    goalMarker.setCustomImageBitmap(GC.gSing().getRoundedBitmap(goalBitmap, 40));

                                    mMapView.addPOIItem(goalMarker);
                                }
                            }
                        });
            }
        }
        else
        {
            // Google Map markers
            if (GC.gSing().S_image.equals(""))
            {
                // Without an image the Google markers are drawn at once, but only after onMapReady
                // has set mMap; ticks before that are skipped.
                if ( mMap != null )
                {
                    mMap.clear();

                    // Default icon
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.me);
                    mMap.addMarker(new MarkerOptions()
                            .title(getResources().getString(R.string.GROUP_ME_TEXT))
                            .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(bitmap, 40)))
                            .anchor((float)0.5, 1)
                            .position(new LatLng(location.getLatitude(), location.getLongitude())));

                    if ( !pref.getString("user_my_goal_title", "").equals("") )
                    {
                        Bitmap goalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                        mMap.addMarker(new MarkerOptions()
                                .title(pref.getString("user_my_goal_title", ""))
                                .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(goalBitmap, 40)))
                                .anchor((float)0.5, 1)
                                .position(new LatLng(pref.getFloat("user_my_goal_lat", 0), pref.getFloat("user_my_goal_lng", 0))));
                    }
                }
            }
            else
            {
                // Loading Image
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(GC.gSing().S_image)
                        .into(new SimpleTarget<Bitmap>(){
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                // The map may not be ready yet
                                if ( mMap == null )
                                {
                                    return;
                                }

                                mMap.clear();
                                mMap.addMarker(new MarkerOptions()
                                        .title(getResources().getString(R.string.GROUP_ME_TEXT))
                                        .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(resource, 40)))
                                        .anchor((float)0.5, 1)
                                        .position(new LatLng(location.getLatitude(), location.getLongitude())));

                                if ( !pref.getString("user_my_goal_title", "").equals("") )
                                {
                                    Bitmap goalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.goal);
                                    mMap.addMarker(new MarkerOptions()
                                            .title(pref.getString("user_my_goal_title", ""))
                                            .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(goalBitmap, 40)))
                                            .anchor((float)0.5, 1)
                                            .position(new LatLng(pref.getFloat("user_my_goal_lat", 0), pref.getFloat("user_my_goal_lng", 0))));
                                }
                            }
                        });
            }
        }
    }

    /********************************************************************
     **********************************Click events***********************************
     ********************************************************************/

    // Click Event
    public void onClick(View v)
    {
        // A view that matches none of the stored controls falls through every branch and is
        // ignored.
        if (v == closeBtn)
        {
            AL.gSing().PRA("View.BottomMenu.MySpaceActivity");
        }
        else if (v == backBtn)
        {
            AL.gSing().RA(this);
            finish();
        }
        else if (v == searchBtn || v == searchBtnIcon)  // Open goal search
        {
            Intent intent = new Intent(getApplicationContext(), MySpaceGoalActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MySpaceGoalActivity in the
            // task, removing the activities above it and delivering this intent to onNewIntent
            // rather than creating a second instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if ( v == searchBtnDelete )        // Delete goal
        {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // All four goal keys are reset: an empty title hides the goal marker and the button
            // text, and 0 coordinates match the getFloat fallback the readers use.
            editor.putString("user_my_goal_title", "");
            editor.putString("user_my_goal_address", "");
            editor.putFloat("user_my_goal_lat", 0);
            editor.putFloat("user_my_goal_lng", 0);
            // commit writes synchronously, and the in-memory values change before it returns, so
            // SetMarker below already sees the empty title and redraws without the goal.
            editor.commit();

            // This is the same reset of the search button as the empty-goal case in onResume.
            searchBtn.setText(getResources().getString(R.string.GROUP_SPACE_SET_GOAL));
            searchBtn.setTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            searchBtn.setPadding(GC.gSing().dpToPx(20), 0, GC.gSing().dpToPx(50), 0);
            searchBtnDelete.setVisibility(View.GONE);

            SetMarker();
        }
        else if (v == maptype1)    // Standard map type
        {
            // The two buttons act as a segmented pair: the chosen side gets white text and its
            // _select background, and the other side reverts to dark grey text and the plain
            // background.
            maptype1.setTextColor(getResources().getColor(R.color.WHITE));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left_select));

            maptype2.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right));

            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                mMapView.setMapType(MapView.MapType.Standard);
            }
            else if ( mMap != null )
            {
                // The Google map type changes only once mMap exists; before onMapReady only the
                // button styling changes.
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
        else if (v == maptype2)    // Hybrid map type
        {
            maptype1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            maptype1.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_left));

            maptype2.setTextColor(getResources().getColor(R.color.WHITE));
            maptype2.setBackground(getResources().getDrawable(R.drawable.group_space_map_type_right_select));

            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                mMapView.setMapType(MapView.MapType.Hybrid);
            }
            else if ( mMap != null )
            {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
        else if (v == mapmode)    // Toggle location tracking mode
        {
            // Trace: tag 0 becomes 1, shows space_mode2 and turns on tracking with heading; the
            // next tap sees 1, sets 0, shows space_mode1 and restores kakaoMapMode. mapmode is
            // visible only in Kakao mode, so mMapView is set here.
            if (((Integer)mapmode.getTag()).intValue() == 0)
            {
                mapmode.setTag(1);
                Drawable icon = getResources().getDrawable(R.mipmap.space_mode2, null);
                mapmode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);

                mMapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
            }
            else
            {
                mapmode.setTag(0);
                Drawable icon = getResources().getDrawable(R.mipmap.space_mode1, null);
                mapmode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);

                mMapView.setCurrentLocationTrackingMode(kakaoMapMode);
            }
        }
        else if (v == maphome)    // Move to current location
        {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                // Recentres on the single stored fix with animation turned on; the Google branch
                // jumps there with moveCamera instead.
                mMapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), AppConfig.DaumMap.ZOOM_LEVEL, true);
            }
            else if ( mMap != null )
            {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), AppConfig.GoogleMap.ZOOM_LEVEL));
            }
        }
        else if (v == mapscaleup)     // Zoom +
        {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                mMapView.zoomIn(true);
            }
            else if ( mMap != null )
            {
                // Google's zoomIn and zoomOut camera updates change the zoom by one level per tap.
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        }
        else if (v == mapscaledown)   // Zoom -
        {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            if ( pref.getInt("user_profile_select_map", 1) == 1 )
            {
                mMapView.zoomOut(true);
            }
            else if ( mMap != null )
            {
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    // API Key authentication result
    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage)
    {
        // Only logs the authentication result; the map is set up the same way whatever the code
        // is.
        Log.e(LOG_TAG, String.format("Open API Key Authentication Result : code=%d, message=%s", resultCode, resultMessage));
    }

    // Kakao map loaded
    @Override
    public void onMapViewInitialized(MapView mapView)
    {
        Log.e(LOG_TAG, "MapView had loaded. Now, MapView APIs could be called safely");
        // Centring waits for this callback because the map view can only be driven once it has
        // loaded; it uses the same ZOOM_LEVEL as the maphome button.
        mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), AppConfig.DaumMap.ZOOM_LEVEL, true);
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint)
    {
        // This and the other camera, tap and drag handlers below only log the position; double tap
        // and long press do nothing.
        MapPoint.GeoCoordinate mapPointGeo = mapCenterPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewCenterPointMoved (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel)
    {
        Log.e(LOG_TAG, String.format("MapView onMapViewZoomLevelChanged (%d)", zoomLevel));
    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint)
    {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewSingleTapped (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }
    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint)
    {
    }
    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint)
    {
    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint)
    {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragStarted (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }
    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint)
    {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewDragEnded (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }
    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint)
    {
        MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
        Log.e(LOG_TAG, String.format("MapView onMapViewMoveFinished (%f,%f)", mapPointGeo.latitude, mapPointGeo.longitude));
    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem)
    {
        Log.e(LOG_TAG, "MapView onPOIItemSelected");

        selectMapPOIItem = mapPOIItem;

        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        // An item counts as the goal when its name equals the stored title; any other item, such
        // as the "me" marker, opens nothing.
        if (selectMapPOIItem.getItemName().equals(pref.getString("user_my_goal_title", "")))    // Goal Location
        {
            // The distance from the stored fix to the goal, computed with the unit argument
            // "kilometer", is formatted to two decimals, so 3.14159 becomes "3.14". String.format
            // uses the default locale, so the separator may be a comma.
            customMemberPop = new GroupMapMember(this,
                    "goal",
                    pref.getString("user_my_goal_title", ""),
                    String.format("%.2f",
                            GC.gSing().distance(location.getLatitude(),
                                    location.getLongitude(),
                                    pref.getFloat("user_my_goal_lat", 0),
                                    pref.getFloat("user_my_goal_lng", 0),
                                    "kilometer")),
                    false,
                    "",
                    "",
                    pref.getString("user_my_goal_address", ""),
                    "",
                    false,
                    false,
                    null,
                    null,
                    mBgClickListener);

            // Each goal tap builds a new dialog and overwrites customMemberPop, and
            // mBgClickListener later dismisses whichever one is stored.
            customMemberPop.show();
        }
    }

    // Marker callout balloon OnClick
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem)
    {
        Log.e(LOG_TAG, "Clicked " + mapPOIItem.getItemName() + " Callout Balloon");

        selectMapPOIItem = mapPOIItem;

        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        // This uses the same goal check and dialog as onPOIItemSelected, so touching the balloon
        // gives the same result as selecting the marker.
        if (selectMapPOIItem.getItemName().equals(pref.getString("user_my_goal_title", "")))    // Goal Location
        {
            customMemberPop = new GroupMapMember(this,
                    "goal",
                    pref.getString("user_my_goal_title", ""),
                    String.format("%.2f",
                            GC.gSing().distance(location.getLatitude(),
                                    location.getLongitude(),
                                    pref.getFloat("user_my_goal_lat", 0),
                                    pref.getFloat("user_my_goal_lng", 0),
                                    "kilometer")),
                    false,
                    "",
                    "",
                    pref.getString("user_my_goal_address", ""),
                    "",
                    false,
                    false,
                    null,
                    null,
                    mBgClickListener);

            customMemberPop.show();
        }
    }

    // Marker callout balloon button OnClick
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType buttonType)
    {
    }

    // Marker Drag & Drop Event
    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint)
    {
    }

    /********************************************************************
     **********************************Google Map Function***********************************
     ********************************************************************/

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {

    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Storing mMap first lets the timer-driven SetMarker and the map buttons start using the
        // Google map.
        mMap = googleMap;

        // Sets a custom marker click listener
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // Draws an initial "me" marker; the SetMarker call at the end clears it and redraws it
        // together with the goal.
        if (GC.gSing().S_image.equals(""))
        {
            mMap.clear();

            // Default icon
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.me);
            mMap.addMarker(new MarkerOptions()
                    .title(getResources().getString(R.string.GROUP_ME_TEXT))
                    .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(bitmap, 40)))
                    .anchor((float)0.5, 1)
                    .position(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        else
        {
            // Loading Image
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(GC.gSing().S_image)
                    .into(new SimpleTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            // mMap was set before this load started, so it is non-null whenever
                            // the image arrives.
                            mMap.clear();
                            mMap.addMarker(new MarkerOptions()
                                    .title(getResources().getString(R.string.GROUP_ME_TEXT))
                                    .icon(BitmapDescriptorFactory.fromBitmap(GC.gSing().getRoundedBitmap(resource, 40)))
                                    .anchor((float)0.5, 1)
                                    .position(new LatLng(location.getLatitude(), location.getLongitude())));
                        }
                    });
        }

        // The camera is centred right away, without waiting for the image load above to finish.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), AppConfig.GoogleMap.ZOOM_LEVEL));

        // SetMarker clears and redraws, adding the goal marker that the code above leaves out.
        SetMarker();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        // The goal is matched by title, the same way the Kakao handlers match it by item name.
        if ( marker.getTitle().equals(pref.getString("user_my_goal_title", "")) )
        {
            customMemberPop = new GroupMapMember(this,
                    "goal",
                    pref.getString("user_my_goal_title", ""),
                    String.format("%.2f",
                            GC.gSing().distance(location.getLatitude(),
                                    location.getLongitude(),
                                    pref.getFloat("user_my_goal_lat", 0),
                                    pref.getFloat("user_my_goal_lng", 0),
                                    "kilometer")),
                    false,
                    "",
                    "",
                    pref.getString("user_my_goal_address", ""),
                    "",
                    false,
                    false,
                    null,
                    null,
                    mBgClickListener);

            customMemberPop.show();
        }

        // Not consumed; the default marker behaviour still runs
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
        // The same dialog opens from the info window, so tapping either the goal marker or its
        // info window shows it.
        if ( marker.getTitle().equals(pref.getString("user_my_goal_title", "")) )
        {
            customMemberPop = new GroupMapMember(this,
                    "goal",
                    pref.getString("user_my_goal_title", ""),
                    String.format("%.2f",
                            GC.gSing().distance(location.getLatitude(),
                                    location.getLongitude(),
                                    pref.getFloat("user_my_goal_lat", 0),
                                    pref.getFloat("user_my_goal_lng", 0),
                                    "kilometer")),
                    false,
                    "",
                    "",
                    pref.getString("user_my_goal_address", ""),
                    "",
                    false,
                    false,
                    null,
                    null,
                    mBgClickListener);

            customMemberPop.show();
        }
    }

    /********************************************************************
     **********************************Other callbacks***********************************
     ********************************************************************/

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false from either query callback leaves SearchView to do its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity by default; the AL call and finish that follow
        // are the same steps as the backBtn branch of onClick.
        super.onBackPressed();
        AL.gSing().RA(this);
        finish();
    }

    // Dialog Backgroud Click
    private View.OnClickListener mBgClickListener = new View.OnClickListener()
    {
        // The field is initialised when the instance is constructed, before onCreate runs, so
        // every GroupMapMember created here receives a non-null listener.
        @Override
        public void onClick(View v)
        {
            // The null check makes a second click after dismissal harmless, and clearing the field
            // lets the next goal tap open a fresh dialog.
            if ( customMemberPop != null )
            {
                customMemberPop.dismiss();
                customMemberPop = null;
            }
        }
    };
}
