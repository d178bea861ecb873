/*
 * Shows the finish history of a group's goals. On creation it reads the gid, gcount and gname
 * extras from its launching intent and passes them to a background task that posts them to the
 * server. When the reply arrives on the main thread, each goal entry becomes a LogGoalList that
 * holds its own LogGoalDataList records. These are appended to the same list the adapter was built
 * over, so one notifyDataSetChanged call redraws the ListView. The loading layout shows while the
 * request runs and is hidden on success or when an alert appears, and an empty layout replaces the
 * list when the reply has no goal key.
 */
package com.velterix.web.View.Log;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Log.LogGoalAdapter;
import com.velterix.web.List.Log.LogGoalDataList;
import com.velterix.web.List.Log.LogGoalList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGoalListActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private ImageButton backBtn,closeBtn;
    private ConstraintLayout loadingLayout;
    /**
     * Backing list shared with logGoalAdapter; the task clears and refills this same instance
     * instead of replacing it, which is why notifyDataSetChanged is enough to show the new rows.
     */
    private ArrayList<LogGoalList> logGoalList;
    private LogGoalAdapter logGoalAdapter;
    /**
     * Shown instead of the ListView when a successful reply has no goal key.
     */
    private LinearLayout empty_layout;



    /********************************************************************************/
    /*** onCreate                                                                ***/
    /********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_log);
        AL.gSing().AA(this);

        // SetObj also starts the network task, so it has to run after setContentView, because the
        // task's callbacks touch views found there.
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




    /********************************************************************************/
    /*** OBJECT SET                                                                 ***/
    /********************************************************************************/
    private void SetObj() {
        Intent intent = getIntent();

        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        // The list must exist before the adapter is built over it, and both must exist before the
        // task starts, because onPostExecute fills this list and notifies the adapter.
        logGoalList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        logGoalAdapter = new LogGoalAdapter(this, R.layout.list_log_object, logGoalList);
        listView.setAdapter(logGoalAdapter);

        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);


        // Extras are passed in the order gid, gcount, gname, which doInBackground reads back as
        // params[0], params[1] and params[2]; a missing extra arrives as null.
        new ToFromServerGetGoalFinish().execute(intent.getStringExtra("gid"), intent.getStringExtra("gcount"), intent.getStringExtra("gname"));
    }





    /********************************************************************************/
    /*** Show Alert                                                               ***/
    /********************************************************************************/
    private void ShowAlert(String title, String msg, String positive, String negative, Boolean check, final int ActionType) {
        // Hides the loading overlay first so an alert never sits under a still-visible spinner;
        // every caller in this file passes check as false, so these dialogs have no negative
        // button and cannot be cancelled.
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(LogGoalListActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (ActionType) {

                }
            }
        });

        // check decides both whether a negative button is added and whether back or an outside tap
        // may dismiss the dialog; without it only the positive button closes it.
        if (check) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (ActionType) {

                    }
                }
            });
            builder.setCancelable(true);
        } else
            builder.setCancelable(false);

        // The reply can arrive after the user has left the screen, so the dialog is shown only
        // while the activity is not finishing.
        if (!LogGoalListActivity.this.isFinishing())
            builder.show();
    }





    /********************************************************************************/
    /*** ClickListener                                                            ***/
    /********************************************************************************/
    @Override
    public void onClick(View v) {
        // Back calls RA and finishes only this screen, while close makes three PRA calls, passing
        // the class paths of this log screen and the two group detail screens in that order, and
        // does not call finish itself.
        if (v == backBtn){
            AL.gSing().RA(this);
            finish();
        }
        else if (v == closeBtn){
            AL.gSing().PRA("View.Log.LogGoalListActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }
    }




    /********************************************************************************/
    /*** Back                                                         ***/
    /********************************************************************************/
    @Override
    public void onBackPressed() {
        // The system back key does the same as the back button: RA then finish, after the default
        // handling.
        super.onBackPressed();

        AL.gSing().RA(this);
        finish();
    }





    /********************************************************************************/
    /*** ToFromServerGetGoalFinish                                               ***/
    /********************************************************************************/
    private class ToFromServerGetGoalFinish extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before doInBackground, so the overlay is visible before the
         * request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            final String SendUrl = "https://app-server.example/GROUP/LOG/get_log_list.php";

            // Builds the form body from the common parameters, then gid and gcount as given and
            // gname passed through Uri.encode; for example a gname of Team A is sent as Team%20A.
            String upQuery = String.format("%s&gid=%s&gcount=%s&gname=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),params[0],params[1],Uri.encode(params[2]));

            Log.e("A", "ToFromServerGetGoalFinish param = " + SendUrl + "/?" + upQuery);

            // Whatever HttpPostData returns is handed to onPostExecute, which treats a null result
            // as a network failure.
            return Util.CommunicateServer.HttpPostData(SendUrl, upQuery);
        }
        @Override
        protected void onPostExecute(String recvData) {
            if (recvData != null) {
                try {
                    JSONObject jsonObject=new JSONObject(recvData);
                    Log.e("A", "ToFromServerGetGoalFinish jsonObject = " + jsonObject);

                    // The result key holds an array whose first object carries the result code; a
                    // missing key or an empty array throws JSONException and ends in the network
                    // error alert.
                    JSONArray arrayJson = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = arrayJson.getJSONObject(0);
                    String result_code = result_obj.getString(getResources().getString(R.string.json_result_code));

                    // Code 0 fills the list, code 1000 shows the server message and logs out, and
                    // any other code only shows the server message.
                    if(result_code.equals("0")){
                        if (jsonObject.has("goal")) {
                            listView.setVisibility(View.VISIBLE);
                            empty_layout.setVisibility(View.GONE);

                            JSONArray goalData = new JSONArray(jsonObject.getString("goal"));
                            Log.e("web", "GOAL COUNT : " + goalData.length());

                            // Cleared before refilling so that a new reply replaces the rows
                            // instead of adding to them.
                            logGoalList.clear();
                            for (int i = 0; i < goalData.length(); i++) {
                                JSONObject goal = goalData.getJSONObject(i);

                                // Entries without goal_list are skipped, so the list can end up
                                // with fewer rows than goalData has entries.
                                if(goal.has("goal_list")){
                                    JSONArray goalList = goal.getJSONArray("goal_list");
                                    // goal_list is read as goal info at index 0 and finish records
                                    // at index 1; a shorter array throws and aborts the whole
                                    // parse, leaving any rows added so far unshown.
                                    JSONObject goalInfo = goalList.getJSONObject(0);
                                    Log.e("web", "GOAL ID : " + goalInfo.getString("id"));
                                    Log.e("web", "GOAL goal_space : " + goalInfo.getString("goal_space"));
                                    Log.e("web", "GOAL goal_datetime : " + goalInfo.getString("goal_datetime"));
                                    Log.e("web", "GOAL gcount : " + goalInfo.getString("gcount"));

                                    int successCount = 0;
                                    int failCount = 0;

                                    JSONObject finishData = goalList.getJSONObject(1);
                                    ArrayList<LogGoalDataList> finishList = new ArrayList<>();

                                    if(finishData.has("finish")) {
                                        JSONArray arrayFinish = finishData.getJSONArray("finish");
                                        for (int z = 0; z < arrayFinish.length(); z++) {
                                            JSONObject finish = arrayFinish.getJSONObject(z);
                                            Log.e("web", "finish Name : " + finish.getString("Name"));
                                            Log.e("web", "finish Date : " + finish.getString("Date"));
                                            Log.e("web", "finish Time : " + finish.getString("Time"));

                                            // A finish record with an empty Time counts as a
                                            // failure, and any other Time counts as a success.
                                            if(finish.getString("Time").equals(""))
                                                failCount++;
                                            else
                                                successCount++;

                                            finishList.add(new LogGoalDataList(finish.getString("Name"), finish.getString("Date"), finish.getString("Time")));
                                        }
                                    }

                                    for(int z=0; z<finishList.size(); z++){
                                        Log.e("A", "date == " + finishList.get(z).get_date());
                                    }

                                    // Remaining is the target count minus every recorded attempt;
                                    // for example gcount 10 with 3 successes and 2 failures gives
                                    // 5, and more records than gcount gives a negative number. A
                                    // non-numeric gcount throws NumberFormatException, which the
                                    // generic catch below turns into the network alert.
                                    int remainCount = Integer.parseInt(goalInfo.getString("gcount")) - (successCount + failCount);

                                    // All counts are handed to LogGoalList as strings, in the
                                    // order target, success, fail, remain, after the datetime and
                                    // space.
                                    logGoalList.add(new LogGoalList(
                                            goalInfo.getString("goal_datetime"),
                                            goalInfo.getString("goal_space"),
                                            goalInfo.getString("gcount"),
                                            String.valueOf(successCount),
                                            String.valueOf(failCount),
                                            String.valueOf(remainCount),
                                            finishList));
                                }
                            }

                        } else {
                            // In this branch the backing list is not cleared, only hidden.
                            listView.setVisibility(View.GONE);
                            empty_layout.setVisibility(View.VISIBLE);
                        }

                        logGoalAdapter.notifyDataSetChanged();

                        // Only the success path hides the overlay here; every other path relies on
                        // ShowAlert to hide it.
                        loadingLayout.setVisibility(View.GONE);
                    }else if(result_code.equals("1000")) {
                        String result_msg = result_obj.getString(getResources().getString(R.string.json_result_msg));

                        ShowAlert("",
                                result_msg,
                                getString(R.string.DIALOG_OK), "", false, 3);

                        // LogOut is called right after the alert is requested, without waiting for
                        // the user to press OK.
                        GC.gSing().LogOut(LogGoalListActivity.this);
                    }else{
                        String result_msg = result_obj.getString(getResources().getString(R.string.json_result_msg));

                        ShowAlert("",
                                result_msg,
                                getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } catch (JSONException e) {
                    // Malformed JSON and any other exception, including a bad gcount, lead to the
                    // same generic network error alert.
                    Log.e("A", "Error : ", e);

                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);

                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else {
                // A null reply is shown the same way as a parse failure.
                ShowAlert("",
                        getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(recvData);
        }
    }
}
