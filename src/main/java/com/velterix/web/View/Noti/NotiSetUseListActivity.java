/*
 * Shows a group's notification usage history together with its push_count and gcount values, and
 * lets the user go on to NotiSetIApp or close the notification flow. onCreate wires the views,
 * fills both counts from the launching intent and fetches the usage list once; onResume then
 * refreshes the counts from the server each time the screen comes back. Three AsyncTask inner
 * classes post form parameters that start with GC's common parameters, and each reads a reply
 * whose result array's first element holds a code: 0 is success, 1000 shows the server message and
 * calls LogOut, and other codes show the message. The close button also asks the server to delete
 * the image path kept in shared preferences, retrying a bounded number of times and clearing the
 * stored path on success. Dialogs go through ShowAlert, which also hides the loading overlay.
 */
package com.velterix.web.View.Noti;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Noti.NotiPushUseAdapter;
import com.velterix.web.List.Noti.NotiPushUseList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiSetUseListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The adapter is built over notiGroupPushList, so rows appended to that list reach the
     * ListView once notifyDataSetChanged is called.
     */
    private NotiPushUseAdapter notiGroupPushAdapter;
    private ArrayList<NotiPushUseList> notiGroupPushList;
    private ImageButton backBtn,closeBtn;
    private ListView listView;
    private ConstraintLayout loadingLayout;
    private Button iAppBtn;
    private TextView notiCount,groupCount;
    /**
     * Every chained delete task shares this counter, and nothing resets it, so the retry budget
     * covers the whole life of this activity rather than each close.
     */
    private int imgDeleteRetry = 0; //이미지 삭제를 다시 보낸 횟수 (3번까지)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_set_push_list);
        // Paired with the RA calls made when leaving through the back button or onBackPressed.
        AL.gSing().AA(this);

        SetObj();

        Intent intent = getIntent();
        // The list is fetched only here and not in onResume, because the task appends to
        // notiGroupPushList; fetching on every resume would repeat each row.
        new ToFromServerGetGroupPushListInfo().execute(intent.getStringExtra("gname"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // onResume also runs right after onCreate, so the first display sends both requests; the
        // counts the server returns overwrite the ones SetObj took from the intent.
        new ToFromServerGetGroupInfo().execute(intent.getStringExtra("gname"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void SetObj(){
        Intent intent = getIntent();

        loadingLayout = findViewById(R.id.loadingLayout);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        iAppBtn = findViewById(R.id.iAppBtn);
        iAppBtn.setOnClickListener(this);

        groupCount = findViewById(R.id.groupCount);
        notiCount = findViewById(R.id.notiCount);
        // Missing extras fall back to 0; for example, push_count 5 gives "5" followed by the
        // NOTI_SET_NOTI_COUNT text.
        notiCount.setText(String.format("%d",intent.getIntExtra("push_count",0))+getResources().getString(R.string.NOTI_SET_NOTI_COUNT));
        groupCount.setText(String.format("%d",intent.getIntExtra("gcount",0))+getResources().getString(R.string.GROUP_SPACE_COUNT));


        notiGroupPushList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        notiGroupPushAdapter = new NotiPushUseAdapter(this,R.layout.list_noti_push,notiGroupPushList);
        listView.setAdapter(notiGroupPushAdapter);
    }

    /**
     * Every call in this activity passes isNegative as false and ActionType 3, so dialogs have a
     * single button and cannot be dismissed by tapping outside.
     */
    private void ShowAlert(String title, String msg, String positiveMsg, String negativeMsg, Boolean isNegative, final int ActionType){
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(NotiSetUseListActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every branch is empty, so either button only dismisses the dialog.
                        switch(ActionType){
                            case 1:
                                break;
                            case 3:
                                break;
                            default:
                                break;
                        }

                    }
                });
        if(isNegative){
            builder.setNegativeButton(negativeMsg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(ActionType){
                                case 1:
                                    break;
                                case 3:
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            // Cancelling by back key or outside tap is allowed only when a negative button is
            // offered.
            builder.setCancelable(true);
        }else{
            builder.setCancelable(false);
        }
        // Task results can arrive after finish(), and showing a dialog on a finishing activity
        // fails, so the dialog is skipped then.
        if(!this.isFinishing()){
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == backBtn){
            AL.gSing().RA(this);
            finish();
        }else if(view == closeBtn){
            SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            // The empty-string default means nothing is sent when no image path was ever stored or
            // the last delete already cleared it.
            if(!sf.getString("user_noti_img_path","").equals("")){
                // The task keeps running after the PRA calls below, and its result handler still
                // updates preferences or retries.
                new ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }

            AL.gSing().PRA("View.Noti.NotiSetUseListActivity");
            AL.gSing().PRA("View.Noti.NotiSetIApp");
            AL.gSing().PRA("View.Noti.NotiSetActivity");
            AL.gSing().PRA("View.Noti.NotiActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }else if(view == iAppBtn){
            Intent intent = getIntent();
            Intent newIntent = new Intent(getApplicationContext(),NotiSetIApp.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing NotiSetIApp in the back stack has the
            // screens above it removed and is reused through onNewIntent instead of being
            // recreated.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The same four extras this screen was started with are passed on unchanged, with 0 as
            // the default for the counts.
            newIntent.putExtra("gid",intent.getStringExtra("gid"));
            newIntent.putExtra("gname",intent.getStringExtra("gname"));
            newIntent.putExtra("gcount",intent.getIntExtra("gcount",0));
            newIntent.putExtra("push_count",intent.getIntExtra("push_count",0));

            startActivity(newIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the back button branch of onClick, so both ways out end with RA.
        AL.gSing().RA(this);
        finish();
    }
    /**
     * Fetches the current push_count and gcount for the group named in the intent and shows them
     * in the two count labels.
     */
    private class ToFromServerGetGroupInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(java.lang.String... params) {
            // The group name is percent-encoded before it joins the form body; for example "A B"
            // is sent as "A%20B".
            String param = GC.gSing().CommonParameter(getApplicationContext())
                    + "&gname=" + Uri.encode(params[0]);
            Log.e("A", "ToFromServerGetGroupInfo Param == " + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/GROUP/get_group_info.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply is shown as a network error.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetGroupInfo jsonObject = " + jsonObject);
                    // The result key names come from string resources; the value under the result
                    // key is read as text and parsed as an array whose first element carries the
                    // code and message.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    String resultCode = resultObject.getString(getResources().getString(R.string.json_result_code));
                    if (resultCode.equals("0")) {
                        if(jsonObject.has("group_info")) {
                            JSONArray infoArray = new JSONArray(jsonObject.getString("group_info"));
                            // The overlay is hidden only when the server returns at least one
                            // group_info entry; otherwise the labels keep their earlier text.
                            if(infoArray.length() != 0){
                                loadingLayout.setVisibility(View.GONE);
                                JSONObject groupInfo = infoArray.getJSONObject(0);
                                Log.e("A", "gname == " + groupInfo.getString("gname"));
                                Log.e("A", "gcount == " + groupInfo.getString("gcount"));
                                Log.e("A", "push_count == " +groupInfo.getInt("push_count"));

                                // %s on the int gives the same digits as %d, so 12 becomes "12"
                                // followed by the suffix.
                                notiCount.setText(String.format("%s",groupInfo.getInt("push_count"))+getResources().getString(R.string.NOTI_SET_NOTI_COUNT));
                                groupCount.setText(String.format("%s",groupInfo.getString("gcount"))+getResources().getString(R.string.GROUP_SPACE_COUNT));
                            }
                        }
                    } else if (resultCode.equals("1000")) {
                        // The message dialog is shown before LogOut is called, using the same
                        // activity.
                        ShowAlert("", resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false, 3);
                        GC.gSing().LogOut(NotiSetUseListActivity.this);
                    } else {
                        ShowAlert("", resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
                }
            } else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Deletes the stored notification image on the server; it shows no overlay, and failures other
     * than code 1000 lead to silent retries instead of alerts.
     */
    private class ToFromServerSetNotiImgDelete extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(java.lang.String... params) {
            // The image path is appended exactly as stored, with no encoding.
            String param = GC.gSing().CommonParameter(getApplicationContext())
                    + "&image=" + params[0];
            Log.e("A", "ToFromServerSetNotiImgDelete param = https://app-server.example/PUSH/IMG/up_img_delete.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/PUSH/IMG/up_img_delete.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetNotiImgDelete jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    String resultCode = resultObject.getString(getResources().getString(R.string.json_result_code));
                    // Clearing the stored path on success makes the next close skip the delete
                    // request; commit writes the change before returning.
                    if (resultCode.equals("0")) {
                        SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putString("user_noti_img_path", "");
                        editor.commit();
                    } else if (resultCode.equals("1000")) {
                        ShowAlert("", resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(NotiSetUseListActivity.this);
                    } else {
                        SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        // Post-increment means values 0, 1 and 2 pass the test, so after the first
                        // attempt at most three resends happen; the failure seen at 3 sets the
                        // counter to 4 and stops. Each resend uses the path stored at that moment.
                        if (imgDeleteRetry++ < 3) new ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON counts as a failure and uses the same
                    // retry budget.
                    SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    if (imgDeleteRetry++ < 3) new ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    if (imgDeleteRetry++ < 3) new ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    Log.e("A", "Error : ", e);
                }
            } else {
                // A null reply is retried the same way rather than shown to the user.
                SharedPreferences sf = NotiSetUseListActivity.this.getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                if (imgDeleteRetry++ < 3) new ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Loads the group's notification usage rows once per activity instance and appends them to the
     * adapter's list.
     */
    private class ToFromServerGetGroupPushListInfo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(java.lang.String... params) {
            String param = GC.gSing().CommonParameter(getApplicationContext())
                    + "&gname=" + Uri.encode(params[0]);
            Log.e("A", "ToFromServerGetGroupPushListInfo Param == " + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/PUSH/SEND/get_push_group_list.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetGroupPushListInfo jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    String resultCode = resultObject.getString(getResources().getString(R.string.json_result_code));
                    if (resultCode.equals("0")) {
                        // The overlay is hidden as soon as the code is 0, even when
                        // group_push_list is absent.
                        loadingLayout.setVisibility(View.GONE);
                        if(jsonObject.has("group_push_list")){
                            JSONArray useArray = new JSONArray(jsonObject.getString("group_push_list"));
                            if(useArray.length() != 0 ){
                                // Each entry must have use_date, use_time, title, use_type and
                                // use_count; a missing key throws JSONException and ends in the
                                // network-error alert.
                                for(int i=0;i<useArray.length(); i++){
                                    JSONObject useInfo = useArray.getJSONObject(i);
                                    notiGroupPushList.add(new NotiPushUseList(useInfo.getString("use_date"),useInfo.getString("use_time"),useInfo.getString("title"),useInfo.getString("use_type"),useInfo.getString("use_count")));
                                }

                                // Called once after the loop, so the list view redraws a single
                                // time for the whole batch.
                                notiGroupPushAdapter.notifyDataSetChanged();
                            }else{
                                // An empty list with code 0 shows the server's message instead of
                                // an empty screen.
                                ShowAlert("",resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false, 3);
                            }
                        }
                    } else if (resultCode.equals("1000")) {
                        ShowAlert("", resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false, 3);
                        // As in the other tasks, the message dialog is shown before LogOut is
                        // called.
                        GC.gSing().LogOut(NotiSetUseListActivity.this);
                    } else {
                        ShowAlert("", resultObject.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false,3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
                }
            } else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false, 3);
            }
            super.onPostExecute(result);
        }
    }

}
