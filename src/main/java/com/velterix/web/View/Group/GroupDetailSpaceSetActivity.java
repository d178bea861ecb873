/*
 * Lets the user search places by free text and pick one as a group's goal location. Submitting the
 * search view starts ToFromServerGetGoogleAddress, which clears the shared groupGoalList, calls
 * the Google Places text search on a background thread and fills the list from the JSON reply on
 * the UI thread. loadingLayout stays visible for the whole round trip. The adapter renders that
 * same list, so a tap reported through onBntClicked indexes into it. The chosen place goes to
 * GroupDetailSpaceSet2Activity along with the group extras this screen was started with.
 */
package com.velterix.web.View.Group;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.List.GroupDetail.GroupGoalAdapter;
import com.velterix.web.List.GroupDetail.GroupGoalList;
import com.velterix.web.R;
import com.velterix.web.Utils.AE;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailSpaceSetActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, GroupGoalAdapter.GroupGoalAdapterInterface {
    private ConstraintLayout loadingLayout;

    private ImageButton backBtn;
    private ImageButton closeBtn;

    private SearchView searchView;

    private ListView listView;
    private GroupGoalAdapter groupGoalAdapter;
    /**
     * Backing list shared with groupGoalAdapter; it is changed only on the UI thread (onPreExecute
     * and onPostExecute), and each change is followed by notifyDataSetChanged so the ListView
     * stays in step.
     */
    private ArrayList<GroupGoalList> groupGoalList;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_space_set);

        AL.gSing().AA(this);

        SetObj();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void SetObj(){
        loadingLayout = findViewById(R.id.loadingLayout);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        searchView = findViewById(R.id.searchView);
        // Keeps the query field expanded from the start instead of showing only a search icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        // Looks up the platform's own text field inside SearchView by its framework id so the hint
        // and typed text can be recolored.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
        searchPlate.setTextColor(getResources().getColor(R.color.DARK_GRAY));

        listView = findViewById(R.id.listView);
        groupGoalList = new ArrayList<>();
        // The adapter reports row button taps back through this interface, which lands in
        // onBntClicked with the row index.
        groupGoalAdapter = new GroupGoalAdapter(this, R.layout.list_group_detail_set_goal, groupGoalList);
        groupGoalAdapter.setOnGroupGoalAdapterInterface(this);
        listView.setAdapter(groupGoalAdapter);
    }

    @Override
    public void onClick(View view){
        // Back removes and finishes only this screen; the close branch below does not call
        // finish() itself and instead passes the names of this screen and two others to PRA.
        if(view == backBtn) {
            AL.gSing().RA(this);
            finish();
        } else if(view == closeBtn){
            AL.gSing().PRA("View.Group.GroupDetailSpaceSetActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s){
        // Each submit starts a new task; returning false leaves SearchView free to run its default
        // submit handling.
        new ToFromServerGetGoogleAddress().execute(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s){
        return false;
    }

    @Override
    public void onBntClicked(int bntPosition){
        Log.e("A", "onBntClicked == " + groupGoalList.get(bntPosition).get_goalTitle());
        Log.e("A", "onBntClicked == " + groupGoalList.get(bntPosition).get_goalAddress());
        Log.e("A", "onBntClicked get_goal_lat == " + groupGoalList.get(bntPosition).get_goal_lat());
        Log.e("A", "onBntClicked get_goal_lng == " + groupGoalList.get(bntPosition).get_goal_lng());

        // The group name and owner email are not kept by this screen; they are copied from the
        // intent that opened it, so that intent must carry gname and gorderEmail for the next
        // screen to receive them.
        Intent intent = getIntent();

        Intent mIntent = new Intent(getApplicationContext(), GroupDetailSpaceSet2Activity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing GroupDetailSpaceSet2Activity in the task,
        // dropping screens above it and delivering this intent to onNewIntent rather than stacking
        // a second copy.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("gname", intent.getStringExtra("gname"));
        mIntent.putExtra("gorderEmail", intent.getStringExtra("gorderEmail"));
        mIntent.putExtra("goalTitle", groupGoalList.get(bntPosition).get_goalTitle());
        mIntent.putExtra("goalAddress", groupGoalList.get(bntPosition).get_goalAddress());
        mIntent.putExtra("goal_space_latitude", String.valueOf(groupGoalList.get(bntPosition).get_goal_lat()));
        mIntent.putExtra("goal_space_longitude", String.valueOf(groupGoalList.get(bntPosition).get_goal_lng()));
        startActivity(mIntent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        AL.gSing().RA(this);
        finish();
    }

    private class ToFromServerGetGoogleAddress extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute(){
            super.onPreExecute();

            // Shown here and hidden on every exit path of onPostExecute, including both catch
            // blocks.
            loadingLayout.setVisibility(View.VISIBLE);

            // Clearing before the request means a new search replaces the previous results rather
            // than appending to them.
            groupGoalList.clear();
            groupGoalAdapter.notifyDataSetChanged();
        }

        @Override protected String doInBackground(String... srt){
            String param = null;

            // The device locale's language code, such as "en", is sent so names and addresses come
            // back in that language.
            String lang = getResources().getConfiguration().locale.getLanguage();

            SharedPreferences wasPref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            // The first 32 characters of the stored preference value become the key passed to
            // AE.AES_Decode with the GOOGLE_KEY resource; substring throws if fewer than 32
            // characters are stored, including the empty default.
            String saveKey = wasPref.getString("user_ae_k","").substring(0,32);

            try{
                // The query text is URL-encoded as UTF-8, so a search for "city hall" is sent as
                // query=city+hall.
                param = String.format("query=%s&key=%s&language=%s", URLEncoder.encode(srt[0], "UTF-8"), AE.AES_Decode(getResources().getString(R.string.GOOGLE_KEY), saveKey), lang);
            }catch (Exception e){
                e.printStackTrace();
            }

            // All parameters travel in the URL query string; the POST body is empty.
            return Util.CommunicateServer.HttpPostData("https://maps.googleapis.com/maps/api/place/textsearch/json?" + param, "");
        }

        /**
         * Runs on the UI thread. A null reply only hides the loading view; a reply without a
         * status field, or with a status other than the three checked below, shows the generic
         * TOAST_SPACE_SEARCH_ERROR2 message.
         */
        @Override protected void onPostExecute(String s){
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("A", "ToFromServerGetGoogleAddress jsonObject = " + jsonObject);

                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equals("OK")) {
                            // results is read as a string and parsed again as an array, one entry
                            // per matched place.
                            JSONArray json_results = new JSONArray(jsonObject.getString("results"));
                            Log.e("A", "검색 결과 수 == " + json_results.length());

                            for (int i = 0; i < json_results.length(); i++) {
                                JSONObject json_results_object = json_results.getJSONObject(i);
                                JSONObject json_results_geometry = json_results_object.getJSONObject("geometry");
                                // Each place's coordinates sit at geometry.location as lat and
                                // lng.
                                JSONObject json_geometry_result = new JSONObject(json_results_geometry.getString("location"));

                                Log.e("A", "json_geometry_result lat = " + json_geometry_result.getString("lat"));
                                Log.e("A", "json_geometry_result lng = " + json_geometry_result.getString("lng"));

                                // Every occurrence of the SEARCH_ADDRESS_REMOVE text followed by a
                                // space is stripped from both address and name; if that text were
                                // "X", then "X Main St 1" would become "Main St 1".
                                String goal_detail_addr = json_results_object.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", "");
                                String goal_name = json_results_object.getString("name").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", "");

                                // Coordinates are parsed from their string form into float, so
                                // "37.5665" becomes 37.5665f. The list is refreshed after each
                                // item; if a later item fails to parse, the items already added
                                // stay on screen while the catch hides the loading view.
                                groupGoalList.add(new GroupGoalList(goal_name, goal_detail_addr, Float.parseFloat(json_geometry_result.getString("lat")), Float.parseFloat(json_geometry_result.getString("lng"))));
                                groupGoalAdapter.notifyDataSetChanged();
                            }
                        } else if (jsonObject.getString("status").equals("ZERO_RESULTS")) {
                            Toast.makeText(GroupDetailSpaceSetActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("status").equals("OVER_QUERY_LIMIT")) {
                            Toast.makeText(GroupDetailSpaceSetActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR3), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GroupDetailSpaceSetActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR2), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GroupDetailSpaceSetActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR2), Toast.LENGTH_SHORT).show();
                    }

                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }catch (JSONException jsonException){
                loadingLayout.setVisibility(View.GONE);

                Log.e("A", "Error : " , jsonException);
            } catch (Exception e) {
                loadingLayout.setVisibility(View.GONE);

                Log.e("A", "Error : " , e);
            }

            super.onPostExecute(s);
        }
    }
}
