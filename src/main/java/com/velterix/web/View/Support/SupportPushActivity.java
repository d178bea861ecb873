/*
 * Shows a list of support push messages fetched from a server, using the same flow as the notice
 * screen. A background POST fetches the data, the UI thread parses it into the list shared with
 * SupportPushAdapter, and any failure shows one error dialog. The id of the first message in the
 * list is written to private preferences under user_support_push_idx from four paths: onStop,
 * onDestroy, the back button and the system back key. Each path writes only when the list is
 * non-empty, and rows here have no click handling.
 */
package com.velterix.web.View.Support;

import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.velterix.web.List.Support.SupportPushAdapter;
import com.velterix.web.List.Support.SupportPushList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back button routes clicks here, since no item listener is registered on the list.
 */
public class SupportPushActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;
    private LinearLayout empty_layout;
    private SupportPushAdapter supportPushAdapter;
    /**
     * Shared with supportPushAdapter by reference. It is refilled in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<SupportPushList> supportPushList;
    private ConstraintLayout loadingLayout;

    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_push);

        AL.gSing().AA(this);
        SetObj();

        // Started after SetObj because the task's UI-thread callbacks use the views and adapter
        // assigned there.
        new ToFromServerGetSupportPush().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onStop runs whenever the screen leaves view, not only when it closes. So the first id is
     * also saved when another activity covers this one, and again when it returns and stops later.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The guard keeps get(0) from throwing on an empty list. In that case the earlier stored
        // id is kept.
        if(supportPushList.size() > 0) {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The id is stored as a string, the same type the server reply provides for it.
            editor.putString("user_support_push_idx", supportPushList.get(0).get_push_idx());
            editor.commit();
        }
    }

    /**
     * Writes the same key again. The value matches what onStop stored unless the list changed in
     * between.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(supportPushList.size() > 0) {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("user_support_push_idx", supportPushList.get(0).get_push_idx());
            editor.commit();
        }
    }

    /**
     * Must follow setContentView because every lookup searches that layout. The list exists before
     * the adapter receives it.
     */
    private void SetObj() {

        loadingLayout = findViewById(R.id.loadingLayout);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        supportPushList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        supportPushAdapter = new SupportPushAdapter(SupportPushActivity.this, R.layout.list_support_push, supportPushList);
        listView.setAdapter(supportPushAdapter);
        empty_layout = (LinearLayout)findViewById(R.id.empty_layout);
    }

    /**
     * Hides the loading overlay before building the dialog. A single-button dialog cannot be
     * cancelled, while a two-button dialog can be dismissed by back or an outside tap.
     */
    private void ShowAlert(String title, String body, String btn1, String btn2, Boolean isTwo, final int ActionType) {
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(body);
        alertDialogBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (ActionType){
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 99:
                        break;
                }
            }
        });
        if(isTwo) {
            alertDialogBuilder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (ActionType){
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 99:
                            break;
                    }
                }
            });
            alertDialogBuilder.setCancelable(true);
        }else{
            alertDialogBuilder.setCancelable(false);
        }
        // Avoids showing a dialog when the reply arrives after the screen has begun finishing.
        if (!SupportPushActivity.this.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onClick(View view) {

        if (view == backBtn) {
            // Saves the first id before finish so the value is stored even if later lifecycle
            // callbacks find the list changed.
            if(supportPushList.size() > 0) {
                SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_support_push_idx", supportPushList.get(0).get_push_idx());
                editor.commit();
            }
            AL.gSing().RA(SupportPushActivity.this);
            finish();
        }
    }

    /**
     * The String parameter type is unused, since execute is called with no arguments and the
     * request builds its own parameter.
     */
    private class ToFromServerGetSupportPush extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... temp) {

            String parameter = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));
            Log.e("A", "ToFromServerGetSupportPush = https://support-api.example/SUPPORT/get_support_push.php/?" + parameter);

            // Returns the raw reply text, or null on failure, which onPostExecute treats as a
            // network error.
            return Util.CommunicateServer.HttpPostData("https://support-api.example/SUPPORT/get_support_push.php", parameter);

        }

        @Override
        protected void onPostExecute(String ServerRevMSG) {

            if (ServerRevMSG != null){

                try {
                    JSONObject jsonObject = new JSONObject(ServerRevMSG);
                    Log.e("A", "jsonObject = " + jsonObject);

                    // Key names come from string resources. The result value is JSON array text
                    // whose first object carries the code.
                    JSONArray array = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    String result = array.getJSONObject(0).getString(getResources().getString(R.string.json_result_code));

                    // Any code other than "0" shows the error dialog and keeps the previous list.
                    if (!result.equals("0")){
                        ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                    }else{
                        loadingLayout.setVisibility(View.GONE);

                        // Clearing before the loop keeps a repeated load from doubling the rows.
                        supportPushList.clear();
                        if(jsonObject.has("result_push")) {
                            empty_layout.setVisibility(View.GONE);
                            JSONArray pushArray = new JSONArray(jsonObject.getString("result_push"));
                            for (int pos = 0; pos < pushArray.length(); pos++) {
                                JSONObject push = pushArray.getJSONObject(pos);
                                Log.e("A", "result_push_data title == " + push.getString("push_title"));
                                Log.e("A", "result_push_data body == " + push.getString("push_body"));
                                Log.e("A", "result_push_data body_img == " + push.getString("push_img"));
                                Log.e("A", "result_push_data date == " + push.getString("push_date"));
                                Log.e("A", "result_push_data time == " + push.getString("push_time"));

                                // Unlike the notice screen, id is read as a string here. Each of
                                // the six keys must be present, otherwise JSONException aborts the
                                // loop and shows the error dialog.
                                supportPushList.add(new SupportPushList(push.getString("id"), push.getString("push_title"), push.getString("push_date"),  push.getString("push_time"), push.getString("push_body"), push.getString("push_img")));
                            }
                            supportPushAdapter.notifyDataSetChanged();
                        }else{
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }

            }else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(ServerRevMSG);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Repeats the back-button save so the system back key stores the same first id.
        if(supportPushList.size() > 0) {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("user_support_push_idx", supportPushList.get(0).get_push_idx());
            editor.commit();
        }
        AL.gSing().RA(SupportPushActivity.this);
        finish();
    }
}
