/*
 * Shows a list of support notices fetched from a server. onCreate binds the views and starts a
 * background POST, and the reply is parsed on the UI thread into the list that backs the adapter.
 * A result code other than "0", a parse failure or a null reply all end in the same error dialog.
 * Tapping a row flips that row's clicked flag, and when the screen is destroyed the id of the
 * first notice in the list is saved to private preferences.
 */
package com.velterix.web.View.Support;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Support.SupportNotiAdapter;
import com.velterix.web.List.Support.SupportNotiList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: the close button's clicks and every row tap arrive in the two
 * callbacks below.
 */
public class SupportNotiActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private LinearLayout empty_layout;
    private SupportNotiAdapter supportNotiAdapter;
    /**
     * Shared with supportNotiAdapter by reference. It is cleared and refilled in place rather than
     * replaced, so each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<SupportNotiList> supportNotiList;
    private ConstraintLayout loadingLayout;

    ImageButton closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_noti);

        AL.gSing().AA(this);
        SetObj();

        // Started only after SetObj, because onPreExecute and onPostExecute use loadingLayout, the
        // list and the adapter that SetObj assigns.
        new ToFromServerGetSupportNoti().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard keeps get(0) from throwing. When no notice loaded (null reply, error code,
        // parse failure or no result_noti key), the value stored earlier is left as it was.
        if(supportNotiList.size() > 0) {
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The notice index is a double, stored by its raw bits
            editor.putLong("user_support_noti_idx", Double.doubleToRawLongBits(supportNotiList.get(0).get_noti_idx()));
            // commit writes synchronously before returning, so the value is on disk before
            // destruction finishes.
            editor.commit();
        }
    }

    /**
     * Must run after setContentView, since every lookup searches that layout. The list is created
     * before the adapter so both hold the same instance.
     */
    private void SetObj() {

        loadingLayout = findViewById(R.id.loadingLayout);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        supportNotiList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        supportNotiAdapter = new SupportNotiAdapter(SupportNotiActivity.this, R.layout.list_support_noti, supportNotiList);
        listView.setAdapter(supportNotiAdapter);
        listView.setOnItemClickListener(this);
        empty_layout = (LinearLayout)findViewById(R.id.empty_layout);
    }

    /**
     * Hides the loading overlay first, so an error never leaves the spinner up. With isTwo false
     * only the positive button exists and back or outside taps cannot dismiss the dialog. With
     * isTwo true a negative button is added and the dialog becomes cancelable.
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
        // Skips the dialog when the reply arrives after the screen has begun closing, since
        // showing a dialog on a finishing activity can fail.
        if (!SupportNotiActivity.this.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onClick(View view) {

        // Only closeBtn registers this listener, so other views never reach here.
        if (view == closeBtn) {
            AL.gSing().RA(SupportNotiActivity.this);
            finish();
            // Called after finish so the fade and top-out pair is used for this exit.
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles per row. A row whose flag is false becomes true, and a second tap sets it back
        // to false. The refresh below lets the adapter redraw that row in its new state.
        if(supportNotiList.get(position).get_isClicked()){
            supportNotiList.get(position).set_isClicked(false);
        }else{
            supportNotiList.get(position).set_isClicked(true);
        }
        supportNotiAdapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread, so only the network call happens off the main thread.
     */
    private class ToFromServerGetSupportNoti extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... temp) {

            String parameter = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));
            Log.e("A", "ToFromServerGetSupportNoti = https://support-api.example/SUPPORT/get_support_noti.php/?" + parameter);

            // Returns the raw reply text. A null here takes the error branch in onPostExecute.
            return Util.CommunicateServer.HttpPostData("https://support-api.example/SUPPORT/get_support_noti.php", parameter);

        }

        @Override
        protected void onPostExecute(String ServerRevMSG) {

            if (ServerRevMSG != null){

                try {
                    JSONObject jsonObject = new JSONObject(ServerRevMSG);
                    Log.e("A", "jsonObject = " + jsonObject);

                    // Both key names come from string resources. The value under the result key is
                    // itself JSON array text whose first object carries the result code.
                    JSONArray array = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    String result = array.getJSONObject(0).getString(getResources().getString(R.string.json_result_code));

                    // Only the exact string "0" counts as success. For example, "1" shows the
                    // error dialog and leaves the current list untouched.
                    if (!result.equals("0")){
                        ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                    }else{
                        loadingLayout.setVisibility(View.GONE);

                        // Cleared before refilling so a repeat load does not duplicate rows.
                        supportNotiList.clear();
                        if(jsonObject.has("result_noti")) {
                            empty_layout.setVisibility(View.GONE);
                            JSONArray notiArray = new JSONArray(jsonObject.getString("result_noti"));
                            for (int pos = 0; pos < notiArray.length(); pos++) {
                                JSONObject noti = notiArray.getJSONObject(pos);
                                Log.e("A", "result_noti title == " + noti.getString("title"));
                                Log.e("A", "result_noti body == " + noti.getString("body"));
                                Log.e("A", "result_noti body_img == " + noti.getString("body_img"));
                                Log.e("A", "result_noti date == " + noti.getString("date"));

                                // id is read as a double and stored as the notice index. A missing
                                // or non-numeric field throws JSONException, which jumps to the
                                // error dialog and skips the adapter refresh below.
                                supportNotiList.add(new SupportNotiList(0, noti.getDouble("id"), noti.getString("title"), noti.getString("date"), noti.getString("body"), noti.getString("body_img"), false));
                            }
                            supportNotiAdapter.notifyDataSetChanged();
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
        // Follows the same exit steps as the close button so both ways out behave alike.
        super.onBackPressed();
        AL.gSing().RA(SupportNotiActivity.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }
}
