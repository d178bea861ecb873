/*
 * A started service that asks LocationManager for network-provider fixes at most every 1000 ms and
 * after 10 m of movement, and posts each fix it receives whenever a user key of 32 characters or
 * more is stored. Unlike the broadcast receiver, it neither checks nor updates a saved position. A
 * successful post requests the group list, and any group goal within 50 of mLastLocation is then
 * reported. The location listener is registered in onCreate and the provider-change receiver in
 * onStartCommand, and onDestroy removes both; while running, the service opens Gpsch whenever the
 * GPS provider is found switched off.
 */
package com.velterix.web.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.velterix.web.Dialog.Gpsch;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationService extends Service {
    private static final String TAG = "A";

    /**
     * The system broadcast sent when location providers are switched on or off.
     */
    final static String ACTION = "android.location.PROVIDERS_CHANGED";

    private LocationManager mLocationManager = null;

    /**
     * Minimum time between updates, in milliseconds, as passed to requestLocationUpdates.
     */
    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Minimum movement, in metres, before LocationManager delivers another update.
     */
    private static final float LOCATION_DISTANCE = 10;
    /**
     * Created by the LocationListener constructor while mLocationListeners is initialised, before
     * onCreate runs, and then updated in place; the group-list task reads it.
     */
    private Location mLastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override   // 리스너 하는 부분
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");

        super.onStartCommand(intent, flags, startId);

        // Registered only above API 22, the same bound the receiver checks again before acting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            IntentFilter intentFilter = new IntentFilter(ACTION);
            registerReceiver(mReceivedGPSReceiver, intentFilter);
        }

        // After a restart the system may pass a null intent, which is safe here because the intent
        // is never read.
        return START_STICKY; // 서비스 종료시 재시작 됨 잘생각해서 사용해야함
    }

    @Override
    public void onCreate() {

        Log.e(TAG, "onCreate");

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If neither location permission is granted, the service keeps running but never requests
        // updates, so no fix is ever posted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Only the listener at index 0 is registered, for the network provider.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                mLocationListeners[0]);
    }

    @Override
    public void onDestroy() {

        Log.e(TAG, "onDestroy");

        super.onDestroy();
        if (mLocationManager != null) {
            // Every listener in the array is passed to removeUpdates; a failure is logged and the
            // loop moves on to the next one.
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.e(TAG, "fail to remove location listener, ignore", ex);
                }

            }
        }

        // unregisterReceiver throws when the receiver was never registered, for example on API 22
        // or below or when onStartCommand never ran, and that exception is swallowed here.
        try {
            if (mReceivedGPSReceiver != null) {
                unregisterReceiver(mReceivedGPSReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each instance reinitialises the shared mLastLocation with its provider name when
     * constructed.
     */
    private class LocationListener implements android.location.LocationListener {

        public LocationListener(String provider) {

            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);

        }

        @Override
        public void onLocationChanged(Location location) {
            // Copies into the existing object rather than replacing it, so tasks holding
            // mLastLocation see the newest fix.
            mLastLocation.set(location);
            // Report the fix, encoded with the user key as the location receiver does
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            // Keys shorter than 32 characters skip the post; only the first 32 characters feed
            // AE.AES_Encode.
            if(pref.getString("user_ae_k","").length() >= 32){
                String userKey = pref.getString("user_ae_k", "").substring(0, 32);
                try {
                    new ToFromServerSetMyLocations().execute(
                            AE.AES_Encode(String.valueOf(location.getLatitude()), userKey),
                            AE.AES_Encode(String.valueOf(location.getLongitude()), userKey)
                    );
                } catch (Exception e) {
                    Log.e(TAG, "Error : ", e);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * Posts the encoded coordinates; on result code "0" it only chains the group-list request and
     * saves nothing to preferences.
     */
    private class ToFromServerSetMyLocations extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Url = "https://location-api.example/USER/LOCATION/set_my_location.php";
            String Parameter = String.format("%s&space_latitude=%s&space_longitude=%s"
                    , GC.gSing().CommonParameter(getApplicationContext()), Uri.encode(params[0]), Uri.encode(params[1]));
            Log.e(TAG, "ToFromServerSetMyLocations Param == " + Parameter);
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(TAG,"ToFromServerSetMyLocations jsonObject = " + jsonObject);
                    // Same reply layout as the receiver uses: a JSON array stored as a string
                    // under the json_result key, with the code in element 0.
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);
                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        new ToFromServerGetGroupList().execute();

                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Error : ", e);
                }catch (Exception e){
                    Log.e(TAG, "Error : ", e);
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Same goal scan as in the receiver, but measured from mLastLocation instead of a stored fix.
     */
    private class ToFromServerGetGroupList extends AsyncTask<Void, Void, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String Url = "https://location-api.example/GROUP/get_group_list.php";
            String Parameter = String.format("%s"
                    , GC.gSing().CommonParameter(getApplicationContext()));
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);
                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        JSONArray myGroups = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_group_my)));
                        Log.e(TAG, "json_group_my count == " + myGroups.length());
                        // Element 0 is a header whose "Code" must be "1"; the groups themselves
                        // are read from index 1 onward.
                        if(myGroups.getJSONObject(0).getString("Code").equals("1")){

                            for(int i=1 ; i<myGroups.length() ; i++){
                                JSONObject object = myGroups.getJSONObject(i);
                                Log.e(TAG, "json_group_my gname == " + object.getString("gname"));
                                // Groups with an empty goal_datetime are skipped before any
                                // coordinate is parsed.
                                if(!object.getString("goal_datetime").equals("")){

                                    Log.e(TAG, "distance == " + GC.gSing().distance(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                                                    Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                    );

                                    // A goal at 50 or less from mLastLocation triggers a report;
                                    // at 51 nothing is sent.
                                    if(GC.gSing().distance(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                                            Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                            <= 50){
                                        new ToFromServerSetLocationGoal().execute(object.getString("gid"),object.getString("goal_space"),object.getString("goal_datetime"),object.getString("gcount"));
                                    }
                                }

                            }

                        }

                        // Skipped whenever handling the first list threw, because both lists share
                        // the outer try block.
                        JSONArray otherGroups = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_group_you)));
                        Log.e(TAG, "json_group_you count == " + otherGroups.length());
                        if(otherGroups.getJSONObject(0).getString("Code").equals("1")){

                            for(int i=1 ; i<otherGroups.length() ; i++){
                                JSONObject object = otherGroups.getJSONObject(i);
                                Log.e(TAG, "json_group_you gname == " + object.getString("gname"));
                                if(!object.getString("goal_datetime").equals("")){
                                    Log.e(TAG, "distance == " + GC.gSing().distance(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                                            Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                    );
                                    if(GC.gSing().distance(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                                            Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                            <= 50){
                                        new ToFromServerSetLocationGoal().execute(object.getString("gid"),object.getString("goal_space"),object.getString("goal_datetime"),object.getString("gcount"));
                                    }
                                }

                            }

                        }
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "Error : ", e);
                }
                catch (Exception e){
                    Log.e(TAG, "Error : ", e);
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Sends one goal report; the reply is parsed and its code read, and failures are logged.
     */
    private class ToFromServerSetLocationGoal extends AsyncTask<String, Void, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Url = "https://location-api.example/USER/LOCATION/set_my_goal.php";
            // gid and gcount are inserted unencoded, while goal_space and goal_datetime go through
            // Uri.encode.
            String Parameter = String.format("%s&gid=%s&goalSpace=%s&goalDatetime=%s&gcount=%s"
                    , GC.gSing().CommonParameter(getApplicationContext()),params[0] ,Uri.encode(params[1]),Uri.encode(params[2]),params[3]);
            Log.e(TAG, "ToFromServerSetLocationGoal = " + Url + "/?" + Parameter);
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);
                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "Error : ", e);
                }
                catch (Exception e){
                    Log.e(TAG, "Error : ", e);
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Built during field initialisation, which also creates mLastLocation through the constructor.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };
    /**
     * Reacts to provider changes while it is registered by onStartCommand.
     */
    private final BroadcastReceiver mReceivedGPSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION.equals(intent.getAction())) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Checks the GPS provider even though updates come from the network provider;
                    // only a disabled GPS provider leads to an action, and enabling it does
                    // nothing.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Intent gpsIntent = new Intent(getApplicationContext(), Gpsch.class);
                        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // FLAG_ACTIVITY_NEW_TASK is required for starting an activity from a
                        // service context, while CLEAR_TOP with SINGLE_TOP reuses an existing
                        // Gpsch instance instead of stacking a new one.
                        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(gpsIntent);
                    }
                }

            }
        }
    };
}
