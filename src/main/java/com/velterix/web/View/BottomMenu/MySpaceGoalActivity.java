/*
 * Lets the user search places by text and save one as their own goal. Submitting the search view
 * starts a background request to the Places text search endpoint, and the JSON results fill the
 * list shown by the adapter. Tapping a row's button writes that place's title, address and
 * coordinates to shared preferences and finishes the screen. The activity registers with AL on
 * creation and leaves it on every exit path. groupGoalList is changed only in the task's UI-thread
 * callbacks, each time followed by notifyDataSetChanged.
 */
package com.velterix.web.View.BottomMenu;

import android.content.Context;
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

public class MySpaceGoalActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, GroupGoalAdapter.GroupGoalAdapterInterface {

    //Utils
    private ConstraintLayout loadingLayout;

    //Object
    private ListView listView;
    private ArrayList<GroupGoalList> groupGoalList;
    private GroupGoalAdapter groupGoalAdapter;

    // Button
    private ImageButton backBtn, closeBtn;

    // Obj
    private SearchView searchView;

    //액티비티 시작시 - 화면 설정
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail_space_set);
        // Registering lets AL.PRA or AL.CA finish this screen from elsewhere; each exit path below
        // removes it again.
        AL.gSing().AA(MySpaceGoalActivity.this);

        SetObj();
    }

    // 첫 액티비티 실행, 복귀시
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 버튼과 뷰 세팅
    private void SetObj() {
        loadingLayout = findViewById(R.id.loadingLayout);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(MySpaceGoalActivity.this);
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(MySpaceGoalActivity.this);

        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(MySpaceGoalActivity.this);
        // The SearchView's inner text field is looked up by its framework resource name so its
        // hint and text colours can be set.
        int id_search_src_text = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText et = (EditText) searchView.findViewById(id_search_src_text);
        et.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
        et.setTextColor(getResources().getColor(R.color.DARK_GRAY));

        listView = findViewById(R.id.listView);

        groupGoalList = new ArrayList<>();
        // The adapter keeps this same list object, so clearing or adding to groupGoalList and then
        // calling notifyDataSetChanged is how the rows update.
        groupGoalAdapter = new GroupGoalAdapter(MySpaceGoalActivity.this, R.layout.list_group_detail_set_goal, groupGoalList);
        groupGoalAdapter.setOnGroupGoalAdapterInterface(MySpaceGoalActivity.this);
        listView.setAdapter(groupGoalAdapter);
    }

    @Override
    public void onClick(View view) {
        if(view == backBtn){
            AL.gSing().RA(MySpaceGoalActivity.this);
            finish();
        }else if(view == closeBtn){
            // PRA compares against getLocalClassName, the class name relative to the app package.
            // These calls therefore finish this screen and MySpaceActivity, and remove both from
            // AL, without calling finish() here.
            AL.gSing().PRA("View.BottomMenu.MySpaceGoalActivity");
            AL.gSing().PRA("View.BottomMenu.MySpaceActivity");
        }
    }

    /**
     * Runs one search. onPreExecute shows the loading overlay and empties the list, doInBackground
     * builds the query and sends it, and onPostExecute parses the reply and hides the overlay on
     * every path.
     */
    private class ToFromServerGetGoogleAddress extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            groupGoalList.clear();
            groupGoalAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            String parms;
            // Only the language code is sent, for example "ko" for the ko_KR locale.
            String language = getResources().getConfiguration().locale.getLanguage();  //sub-region 제외
            // The stored user_ae_k must have at least 32 characters, since substring throws
            // otherwise; its first 32 characters are passed to AE.AES_Decode with the key
            // resource.
            String user_ae_k = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE).getString("user_ae_k", "").substring(0, 32);

            try {
                // Only the search text is URL-encoded, so "seoul station" becomes "seoul+station";
                // the key and language are inserted as they are. If encoding or decoding throws,
                // parms becomes null.
                parms = String.format("query=%s&key=%s&language=%s", URLEncoder.encode(strings[0], "UTF-8"), AE.AES_Decode(getResources().getString(R.string.GOOGLE_KEY), user_ae_k), language);
            } catch (Exception e) {
                e.printStackTrace();
                parms = null;
            }
            // The parameters travel in the URL and the POST body is empty. A null return from
            // HttpPostData reaches onPostExecute as "no result".
            return Util.CommunicateServer.HttpPostData("https://maps.googleapis.com/maps/api/place/textsearch/json?" + parms, "");
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null result only hides the overlay and shows no message.
            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetGoogleAddress jsonObject = "+jsonObject);
                    // A missing status and any status other than OK, ZERO_RESULTS or
                    // OVER_QUERY_LIMIT both show TOAST_SPACE_SEARCH_ERROR2.
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equals("OK")) {
                            // Each result needs geometry.location with lat and lng. If one lacks
                            // them, a JSONException ends the loop, but the rows already added stay
                            // visible.
                            JSONArray jsonArray_Results = new JSONArray(jsonObject.getString("results"));
                            Log.e("A", "검색 결과 수 == "+jsonArray_Results.length());
                            for(int i=0; i<jsonArray_Results.length(); i++){
                                JSONObject place = jsonArray_Results.getJSONObject(i);
                                JSONObject geometry = place.getJSONObject("geometry");

                                JSONObject location = new JSONObject(geometry.getString("location"));
                                Log.e("A", "json_geometry_result lat = "+location.getString("lat"));
                                Log.e("A", "json_geometry_result lng = "+location.getString("lng"));

                                // SEARCH_ADDRESS_REMOVE followed by a space is removed wherever it
                                // appears in the name and the address. The coordinates are stored
                                // as float, which keeps only about seven significant digits.
                                groupGoalList.add(new GroupGoalList(
                                        place.getString("name").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""),
                                        place.getString("formatted_address").replace(getResources().getString(R.string.SEARCH_ADDRESS_REMOVE) + " ", ""),
                                        Float.parseFloat(location.getString("lat")),
                                        Float.parseFloat(location.getString("lng"))));
                                        // The adapter is notified after each row, so the list
                                        // grows while parsing.
                                        groupGoalAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (jsonObject.getString("status").equals("ZERO_RESULTS")) {
                            Toast.makeText(MySpaceGoalActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("status").equals("OVER_QUERY_LIMIT")) {
                            Toast.makeText(MySpaceGoalActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR3), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MySpaceGoalActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR2), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MySpaceGoalActivity.this, getResources().getString(R.string.TOAST_SPACE_SEARCH_ERROR2), Toast.LENGTH_SHORT).show();
                    }
                    // Each branch above ends here; both catch blocks also hide the overlay.
                    loadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    loadingLayout.setVisibility(View.GONE);
                    Log.e("A", "Error : ", e);
                } catch (Exception e){
                    loadingLayout.setVisibility(View.GONE);
                    Log.e("A", "Error : ", e);
                }
            }else{
                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    };

    @Override
    public boolean onQueryTextSubmit(String s) {                                                    //Enter를 눌렀을 때
        // Each submit needs a new task because an AsyncTask instance can run only once. Returning
        // false lets the SearchView perform its default submit action.
        new ToFromServerGetGoogleAddress().execute(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing triggers nothing; a search runs only on submit.
        return false;
    }

    @Override
    public void onBntClicked(int pos) {
        // pos is the adapter's row index into groupGoalList.
        Log.e("A", "onBntClicked == "+groupGoalList.get(pos).get_goalTitle());
        Log.e("A", "onBntClicked == "+groupGoalList.get(pos).get_goalAddress());
        Log.e("A", "onBntClicked get_goal_lat == "+groupGoalList.get(pos).get_goal_lat());
        Log.e("A", "onBntClicked get_goal_lng == "+groupGoalList.get(pos).get_goal_lng());

        SharedPreferences preferences = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_my_goal_title", groupGoalList.get(pos).get_goalTitle());
        editor.putString("user_my_goal_address", groupGoalList.get(pos).get_goalAddress());
        editor.putFloat("user_my_goal_lat", groupGoalList.get(pos).get_goal_lat());
        editor.putFloat("user_my_goal_lng", groupGoalList.get(pos).get_goal_lng());
        // commit writes synchronously, so the user_my_goal_* values are already stored when this
        // screen finishes and the previous one resumes.
        editor.commit();

        AL.gSing().RA(MySpaceGoalActivity.this);
        finish();
    }

    // 폰의 백버튼을 눌렀을 경우
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already started finishing the screen; this removes it from AL as
        // well.
        AL.gSing().RA(MySpaceGoalActivity.this);
        finish();
    }
}
