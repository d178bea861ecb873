/*
 * Takes batches of location fixes delivered by a broadcast carrying ACTION_PROCESS_UPDATES and
 * decides, fix by fix, whether to post each one to the server. The decision uses the position
 * saved in the "group.com.whereis.web" preferences: if none is saved, the fix is sent; otherwise
 * it is sent only when distance returns more than 10. A successful post saves that fix as the new
 * position and then requests the group list. The reply is scanned for groups that have a goal
 * time, and each goal within 50 of the fix is reported. All three AsyncTasks read localContext and
 * g_location, which onReceive sets before it starts them.
 */
package com.velterix.web.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    /**
     * onReceive ignores every intent whose action differs, so the PendingIntent that requests the
     * updates must carry exactly this action string.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "com.velterix.web.Service.locationupdatespendingintent.action" +
                    ".PROCESS_UPDATES";
    /**
     * Kept so that the tasks, which run after onReceive has returned, can reach preferences,
     * string resources and the common request parameters.
     */
    private Context localContext;
    /**
     * Set on each loop pass, so when one batch holds several fixes the tasks see the one assigned
     * last, not necessarily the fix they were started for.
     */
    private Location g_location;
    private static final String TAG = "A";

    @Override
    public void onReceive(final Context context, Intent intent) {
        localContext  = context;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                // extractResult yields null when the intent carries no location result, and such a
                // broadcast then does nothing.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    for(Location location : locations) {
                        g_location = location;
                        SharedPreferences pref = context.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        // No saved position yet: send the first fix if a user key (32 characters at least) exists
                        if(pref.getString("space_latitude","").equals("") && pref.getString("space_longitude","").equals("")){
                            // A key shorter than 32 characters sends nothing; with a 20-character
                            // key, for example, the fix is dropped silently.
                            if(pref.getString("user_ae_k","").length() < 32){}
                            else {
                                // Only the first 32 characters are used, so a 40-character stored
                                // key and its 32-character prefix produce the same encoded values.
                                String userKey = pref.getString("user_ae_k", "").substring(0, 32);
                                try {
                                    // Latitude and longitude are each converted to a string and
                                    // passed through AE.AES_Encode on their own; if either call
                                    // throws, no request is started and the trace is printed.
                                    new ToFromServerSetMyLocations().execute(
                                            AE.AES_Encode(String.valueOf(location.getLatitude()), userKey),
                                            AE.AES_Encode(String.valueOf(location.getLongitude()), userKey)
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }else{
                            // Only report when moved more than 10 m from the saved position, and a user key exists
                            double distance_meter = GC.gSing().distance(
                                    location.getLatitude(), location.getLongitude(),
                                    Double.parseDouble(pref.getString("space_latitude","")), Double.parseDouble(pref.getString("space_longitude","")),"meter"
                            );
                            // The saved position changes only after the server accepts a post. A
                            // fix at 8 from it is skipped, while one at 12 is sent when the key
                            // has at least 32 characters. Many small moves can therefore add up
                            // without any of them being reported until one passes 10 from the
                            // saved point.
                            if(distance_meter > 10 && pref.getString("user_ae_k","").length() >= 32){
                                String userKey = pref.getString("user_ae_k","").substring(0,32);
                                try {

                                    new ToFromServerSetMyLocations().execute(
                                            AE.AES_Encode(String.valueOf(location.getLatitude()), userKey),
                                            AE.AES_Encode(String.valueOf(location.getLongitude()),userKey)
                                    );
                                }catch (Exception e){ e.printStackTrace(); }
                                // Logged only on this branch; the first-fix branch above sends
                                // without logging.
                                Log.e(TAG, "onLocationChanged 위도 : " + location.getLatitude() + "\t 경도 : " + location.getLongitude());
                            }


                        }

                    }

                }
            }
        }
    }
    /**
     * Posts the encoded coordinates. When the result code is "0", it stores g_location as the
     * saved position and chains the group-list request.
     */
    private class ToFromServerSetMyLocations extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Url = "https://location-api.example/USER/LOCATION/set_my_location.php";
            // The common parameters come first; Uri.encode escapes characters such as & or = in
            // the encoded values that would otherwise break the form body.
            String Parameter = String.format("%s&space_latitude=%s&space_longitude=%s"
                    , GC.gSing().CommonParameter(localContext), Uri.encode(params[0]), Uri.encode(params[1]));
            Log.e(TAG, "ToFromServerSetMyLocations Param == " + Parameter);
            // Returns the raw response body; a null result makes onPostExecute do nothing.
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(TAG,"ToFromServerSetMyLocations jsonObject = " + jsonObject);
                    // The reply keeps, under a key taken from string resources, a JSON array held
                    // as a string, and its first element carries the result code.
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(localContext.getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);

                    if (resultObject.getString(localContext.getResources().getString(R.string.json_result_code)).equals("0")) {

                        SharedPreferences pref = localContext.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit  = pref.edit();

                        // The plain coordinates of g_location are stored, not the encoded values
                        // that were sent, because the receiver parses them back with
                        // Double.parseDouble for the 10 check; commit writes before the group
                        // request starts.
                        edit.putString("space_latitude",String.valueOf(g_location.getLatitude()));
                        edit.putString("space_longitude",String.valueOf(g_location.getLongitude()));
                        edit.commit();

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
     * Fetches the caller's own groups and the other groups, and reports every goal that lies close
     * to g_location.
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
                    , GC.gSing().CommonParameter(localContext));
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(localContext.getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);
                    if (resultObject.getString(localContext.getResources().getString(R.string.json_result_code)).equals("0")) {
                        JSONArray myGroups = new JSONArray(jsonObject.getString(localContext.getResources().getString(R.string.json_group_my)));
                        Log.e(TAG, "json_group_my count == " + myGroups.length());
                        // Element 0 of each array is a header whose "Code" must be "1"; real
                        // groups start at index 1, so a length-3 array yields the groups at 1 and
                        // 2.
                        if(myGroups.getJSONObject(0).getString("Code").equals("1")){

                            for(int i=1 ; i<myGroups.length() ; i++){
                                JSONObject object = myGroups.getJSONObject(i);
                                Log.e(TAG, "json_group_my gname == " + object.getString("gname"));
                                // An empty goal_datetime means the group has no goal, so its goal
                                // coordinates are never parsed.
                                if(!object.getString("goal_datetime").equals("")){

                                    Log.e(TAG, "distance == " + GC.gSing().distance(g_location.getLatitude(),g_location.getLongitude(),
                                                    Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                    );

                                    // The distance is computed once for the log and again here. At
                                    // 50 or less, for example exactly 50, the goal is reported
                                    // with gid, goal_space, goal_datetime and gcount, in that
                                    // order.
                                    if(GC.gSing().distance(g_location.getLatitude(),g_location.getLongitude(),
                                            Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                            <= 50){
                                        new ToFromServerSetLocationGoal().execute(object.getString("gid"),object.getString("goal_space"),object.getString("goal_datetime"),object.getString("gcount"));
                                    }
                                }

                            }

                        }

                        // Any exception thrown while handling the first list reaches the outer
                        // catch, so in that case this second list is never examined.
                        JSONArray otherGroups = new JSONArray(jsonObject.getString(localContext.getResources().getString(R.string.json_group_you)));
                        Log.e(TAG, "json_group_you count == " + otherGroups.length());
                        if(otherGroups.getJSONObject(0).getString("Code").equals("1")){

                            for(int i=1 ; i<otherGroups.length() ; i++){
                                JSONObject object = otherGroups.getJSONObject(i);
                                Log.e(TAG, "json_group_you gname == " + object.getString("gname"));
                                if(!object.getString("goal_datetime").equals("")){
                                    Log.e(TAG, "distance == " + GC.gSing().distance(g_location.getLatitude(),g_location.getLongitude(),
                                            Double.parseDouble(object.getString("goal_space_latitude")),Double.parseDouble(object.getString("goal_space_longitude")),"meter")
                                    );
                                    if(GC.gSing().distance(g_location.getLatitude(),g_location.getLongitude(),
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
     * Sends one goal report; the reply is only parsed and its code read, and any parse failure is
     * logged.
     */
    private class ToFromServerSetLocationGoal extends AsyncTask<String, Void, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Url = "https://location-api.example/USER/LOCATION/set_my_goal.php";
            // goal_space and goal_datetime are URI-encoded, while gid and gcount are inserted
            // exactly as the server returned them.
            String Parameter = String.format("%s&gid=%s&goalSpace=%s&goalDatetime=%s&gcount=%s"
                    , GC.gSing().CommonParameter(localContext),params[0] ,Uri.encode(params[1]),Uri.encode(params[2]),params[3]);
            Log.e(TAG, "ToFromServerSetLocationGoal = " + Url + "/?" + Parameter);
            return Util.CommunicateServer.HttpPostData(Url, Parameter);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResultArray = new JSONArray(jsonObject.getString(localContext.getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonResultArray.getJSONObject(0);
                    if (resultObject.getString(localContext.getResources().getString(R.string.json_result_code)).equals("0")) {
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


}
