/*
 * Shows the signed-in user's profile screen: name, picture, app version, a menu of profile
 * actions, a notification badge and a rotating banner strip. onCreate binds the views through
 * SetObj and starts the banner request, while each onResume re-requests the support push list to
 * recount the badge and reloads the profile picture. Every network call is an AsyncTask that shows
 * loadingLayout before its POST and reads the JSON reply back on the UI thread, hiding the overlay
 * or raising a ShowAlert dialog. The banner array, the pager, the timer pair and the tapped banner
 * index are fields shared by the banner task, the pager adapter and the banner count task.
 */
package com.velterix.web.View.Profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.velterix.web.Dialog.Profile.ProfileImgUpload;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.CustomViewPager;
import com.velterix.web.View.Support.SupportActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every tappable view, so onClick tells them apart by
 * comparing the clicked view against the stored fields.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen overlay made visible in each task's onPreExecute; ShowAlert also hides it, so an
     * error dialog never sits under it.
     */
    private ConstraintLayout loadingLayout;

    /**
     * Unread badge; the push task writes its text only as an integer count, and notiBtn reads it
     * back as a number.
     */
    private TextView pushTextView;
    private ImageButton notiBtn;
    private ImageView top_logo;
    private ImageView profileImageView;
    private TextView username;
    private TextView appversion;

    private LinearLayout my_menu1;
    private LinearLayout my_menu2;
    private LinearLayout my_menu3;
    private LinearLayout my_menu4;
    private LinearLayout my_menu5;
    private LinearLayout my_menu6;

    /**
     * The task and its timer are created together when banners arrive, and onStop and onDestroy
     * cancel and null them together. A cancelled TimerTask cannot be scheduled again, so nulling
     * it lets the next creation build a fresh one.
     */
    private TimerTask bannerTask = null;
    private Timer bannerTimer = null;

    /**
     * Shows one banner per page; its adapter is attached only after result_banner has been filled.
     */
    private CustomViewPager mPager;
    /**
     * Banner list from the last successful banner reply. The adapter, the rotation timer and the
     * count task all index into it. It stays null until that reply arrives.
     */
    private JSONArray result_banner;
    /**
     * Position of the banner last tapped. The adapter's click listener sets it before the count
     * request, so the reply handler knows which banner's action to use.
     */
    private int result_banner_idx = 0;

    /**
     * The layout is set before SetObj so that its findViewById lookups succeed. The banner request
     * is made only here, once per creation of the activity.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        AL.gSing().AA(ProfileActivity.this);

        SetObj();

        new ToFromServerGetBanner().execute();
    }

    /**
     * The push request runs on every resume, so the badge is recounted each time the screen comes
     * back into view. The picture is reloaded from the current S_image value, and an empty value
     * leaves the view unchanged.
     */
    @Override protected void onResume() {
        super.onResume();

        new ToFromServerGetSupportPush().execute();

        if(!GC.gSing().S_image.equals("")){
            Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(profileImageView);
        }
    }

    /**
     * Stops the banner rotation while the screen is not visible by cancelling both the timer and
     * the task and clearing the fields.
     */
    @Override protected void onStop() {
        super.onStop();

        if(bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        if(bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    /**
     * Repeats the onStop cleanup; the null checks make it do nothing when onStop has already
     * cleared both fields.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if(bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        if(bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    /**
     * Looks up every view and wires click handling. It must run after setContentView and before
     * any task touches loadingLayout, pushTextView or mPager.
     */
    private void SetObj() {
        top_logo = (ImageView)findViewById(R.id.top_logo);
        top_logo.setOnClickListener(this);

        // Picks the logo by system language: a Korean locale ("ko") gets R.mipmap.logo, and any
        // other language gets logo_en.
        if(getResources().getConfiguration().locale.getLanguage().equals("ko")) {
            top_logo.setImageDrawable(getResources().getDrawable(R.mipmap.logo));
        }
        else {
            top_logo.setImageDrawable(getResources().getDrawable(R.mipmap.logo_en));
        }

        loadingLayout = (ConstraintLayout)findViewById(R.id.loadingLayout);

        profileImageView = (ImageView)findViewById(R.id.profileImageView);
        // The picture load is skipped when S_image is empty, which leaves profileImageView as it
        // is.
        if(!GC.gSing().S_image.equals("")){
            Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(profileImageView);
        }
        profileImageView.setOnClickListener(this);

        username = (TextView)findViewById(R.id.username);
        username.setText(GC.gSing().S_name);

        appversion = (TextView)findViewById(R.id.appversion);
        appversion.setText(Util.DeviceInfo.getAppVersion(getApplicationContext()));

        my_menu1 = (LinearLayout)findViewById(R.id.my_menu1);
        my_menu1.setOnClickListener(this);

        my_menu2 = (LinearLayout)findViewById(R.id.my_menu2);
        my_menu2.setOnClickListener(this);

        my_menu3 = (LinearLayout)findViewById(R.id.my_menu3);
        my_menu3.setOnClickListener(this);

        my_menu4 = (LinearLayout)findViewById(R.id.my_menu4);
        my_menu4.setOnClickListener(this);

        my_menu5 = (LinearLayout)findViewById(R.id.my_menu5);
        my_menu5.setOnClickListener(this);

        my_menu6 = (LinearLayout)findViewById(R.id.my_menu6);
        my_menu6.setOnClickListener(this);

        pushTextView = (TextView)findViewById(R.id.pushTextView);
        notiBtn = (ImageButton)findViewById(R.id.notiBtn);
        notiBtn.setOnClickListener(this);

        mPager = (CustomViewPager) findViewById(R.id.pager);
    }

    /**
     * Builds and shows a modal message. flag selects what the positive button does: 9 starts
     * ToFromServerSetLogout, 10 starts ToFromServerSetUserDelete, and 3 or any other value just
     * closes the dialog. vis adds the negative button and makes the dialog cancelable; with vis
     * false the user must press the positive button.
     */
    private void ShowAlert(String title, String message, String ok_msg, final String cancel_msg, Boolean vis, final int flag) {
        // Hides the loading overlay first, because the tasks' error paths reach this method with
        // the overlay still showing.
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(ok_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (flag) {
                    case 3: {
                        break;
                    }
                    case 9: {
                        new ToFromServerSetLogout().execute();
                        break;
                    }
                    case 10: {
                        new ToFromServerSetUserDelete().execute();
                        break;
                    }
                }
            }
        });
        if(vis) {
            alertDialog.setNegativeButton(cancel_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(flag) {
                        case 3: {
                            break;
                        }
                    }
                }
            });
            alertDialog.setCancelable(true);
        }
        else {
            alertDialog.setCancelable(false);
        }
        // Skips showing the dialog when the activity is finishing, since a dialog cannot be
        // attached to a window that is going away.
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Dispatches on the identity of the clicked view. Menus 1 and 2 open screens for a result
     * (request codes 8 and 9), and menus 3 and 4 open screens without one. Menus 5 and 6 ask for
     * confirmation before running ToFromServerSetLogout (flag 9) or ToFromServerSetUserDelete
     * (flag 10).
     */
    @Override public void onClick(View v) {
        if(v == top_logo){
            AL.gSing().RA(ProfileActivity.this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.fadel);
        }
        else if(v == my_menu1){
            Intent intent =  new Intent(getApplicationContext(), ProfileRenameActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, if the target screen is already in the task, the
            // activities above it are cleared and it receives the intent instead of being
            // recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 8);
        }
        else if(v == my_menu2){
            Intent intent =  new Intent(getApplicationContext(), ProfileImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9);
        }
        else if(v == profileImageView){
            // The zoomable enlarged view opens only when a picture URL is set; with an empty
            // S_image the tap does nothing.
            if(!GC.gSing().S_image.equals("")) {
                Dialog load_dialog = new Dialog(this);
                load_dialog.setContentView(R.layout.dialog_chat_img_detail);
                PhotoView imgdetail = (PhotoView) load_dialog.findViewById(R.id.image);
                Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(imgdetail);
                load_dialog.show();
            }
        }
        else if(v == my_menu3){
            Intent intent =  new Intent(getApplicationContext(), ProfileMySpaceHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if(v == my_menu4){
            Intent intent =  new Intent(getApplicationContext(), ProfileMapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if(v == my_menu5){
            ShowAlert(getResources().getString(R.string.MY_MENU5),getResources().getString(R.string.DIALOG_MY_MENU5_BODY), getResources().getString(R.string.DIALOG_OK2), getResources().getString(R.string.DIALOG_NO2), true, 9);
        }
        else if(v == my_menu6){
            ShowAlert(getResources().getString(R.string.MY_MENU6),getResources().getString(R.string.DIALOG_MY_MENU6_BODY), getResources().getString(R.string.DIALOG_OK2), getResources().getString(R.string.DIALOG_NO2), true, 10);
        }
        else if(v == notiBtn) {
            // Copies the badge number, parsed from its text, into G_MyNotiCount before opening
            // SupportActivity with a slide-in animation.
            GC.gSing().G_MyNotiCount = Double.parseDouble(pushTextView.getText().toString());

            Intent intent =  new Intent(getApplicationContext(), SupportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);
        }
    }

    /**
     * Switches on resultCode: 8 refreshes the displayed name from S_name and 9 reloads the
     * picture. Any other result leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode){
            case 8:{
                username.setText(GC.gSing().S_name);
                break;
            }
            case 9:{
                if(!GC.gSing().S_image.equals("")){
                    Glide.with(getApplicationContext()).load(GC.gSing().S_image).into(profileImageView);
                }
                break;
            }
        }
    }

    /**
     * Back takes the same exit steps as tapping the logo: the AL call, finish, and the fade
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AL.gSing().RA(ProfileActivity.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }

    /**
     * Counts the support pushes newer than the last index recorded in shared preferences and shows
     * that count on the badge.
     */
    private class ToFromServerGetSupportPush extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE); // 로딩화면 visible
        }
        @Override protected String doInBackground(String... args) {
            // String.format with "%s" passes the common parameter string through unchanged, so
            // this request carries no extra fields.
            String param = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));
            Log.e("A","ToFromServerGetSupportPush = " + "https://service-host.example/SUPPORT/get_support_push.php/?"+param);
            return Util.CommunicateServer.HttpPostData("https://service-host.example/SUPPORT/get_support_push.php", param);
        }
        @Override protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("A","jsonObject = " + jsonObject);

                    // Each reply in this class is read the same way: the json_result key holds a
                    // JSON array whose first element carries the result code, and "0" means
                    // success. A missing key or an empty array throws, and the catch blocks then
                    // show the network error.
                    JSONArray jsonResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_data = jsonResult.getJSONObject(0);
                    if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        if(jsonObject.has("result_push")) {
                            JSONArray result_push = new JSONArray(jsonObject.getString("result_push"));
                            // Hides the badge before counting so that it stays hidden when nothing
                            // new is found.
                            pushTextView.setVisibility(View.GONE);

                            // user_support_push_idx is stored as a string and defaults to "0" when
                            // absent, so on first use every push with an id above zero counts as
                            // new.
                            SharedPreferences pref = getSharedPreferences("group.com.whereis.web",MODE_PRIVATE);
                            double push_cnt = 0;
                            // Relies on the list being ordered newest first: it counts entries
                            // whose id exceeds the stored index and stops at the first one that
                            // does not. With a stored value of 5 and ids 8, 7, 5, 3, the count is
                            // 2 and the loop ends at 5.
                            for(int i=0; i<result_push.length(); i++) {
                                JSONObject result_push_data = result_push.getJSONObject(i);
                                Log.e("A","result_push_data id2 == " + pref.getString("user_support_push_idx","0"));
                                // The first entry's id is kept in G_MyNotiLastIdx, whatever the
                                // count turns out to be.
                                if(i == 0) {
                                    GC.gSing().G_MyNotiLastIdx = Double.valueOf(result_push_data.getString("id"));
                                }

                                if(Double.valueOf(pref.getString("user_support_push_idx","0")) < Double.valueOf(result_push_data.getString("id"))) {
                                    push_cnt += 1;
                                }
                                else {
                                    break;
                                }
                            }

                            // The count is held as a double but shown as an int, so 2.0 displays
                            // as "2".
                            if(push_cnt != 0) {
                                pushTextView.setText(String.valueOf((int)push_cnt));
                                pushTextView.setVisibility(View.VISIBLE);
                            }
                            else {
                                pushTextView.setVisibility(View.GONE);
                            }
                        }
                        else {
                            pushTextView.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // A non-zero result code is handled like a network failure, and ShowAlert
                        // then hides the overlay.
                        ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                    }
                }
                catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
                catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
            }
            else {
                ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the common parameters to set_logout.php. It is started only from the flag 9
     * confirmation in ShowAlert.
     */
    private class ToFromServerSetLogout extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE); // 로딩화면 visible
        }
        @Override protected String doInBackground(String... args) {
            String param = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));
            return Util.CommunicateServer.HttpPostData("https://service-host.example/PROFILE/set_logout.php", param);
        }
        @Override protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    Log.e("A","ToFromServerSetLogout = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_data = jsonResult.getJSONObject(0);
                    // Code "0" hides the overlay and passes this activity to GC.gSing().LogOut.
                    // Code "1000" shows the server's json_result_msg and then makes the same call.
                    // Any other code only shows the message.
                    if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        GC.gSing().LogOut(ProfileActivity.this);
                    }
                    else if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",result_data.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false,3);
                        GC.gSing().LogOut(ProfileActivity.this);
                    }
                    else{
                        ShowAlert("",result_data.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false,3);
                    }
                }
                catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
                catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
            }
            else {
                ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the same request and reply handling as ToFromServerSetLogout, but against
     * set_userdelete.php. It is started only from the flag 10 confirmation.
     */
    private class ToFromServerSetUserDelete extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE); // 로딩화면 visible
        }
        @Override protected String doInBackground(String... args) {
            String param = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));
            return Util.CommunicateServer.HttpPostData("https://service-host.example/PROFILE/set_userdelete.php", param);
        }
        /**
         * Success ("0") and code "1000" both end in the LogOut call, with "1000" showing the
         * server's message first. Any other code only shows the message and leaves the user on
         * this screen.
         */
        @Override protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    Log.e("A","ToFromServerSetUserDelete = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_data = jsonResult.getJSONObject(0);
                    if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        GC.gSing().LogOut(ProfileActivity.this);
                    }
                    else if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",result_data.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false,3);
                        GC.gSing().LogOut(ProfileActivity.this);
                    }
                    else{
                        ShowAlert("",result_data.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "",false,3);
                    }
                }
                catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
                catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
                }
            }
            else {
                ShowAlert("",getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "",false,3);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the banner list and starts automatic paging. On any failure it hides the banner area
     * instead of raising a dialog.
     */
    private class ToFromServerGetBanner extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE); // 로딩화면 visible
        }
        @Override protected String doInBackground(String... args) {
            // space=2 is appended to the common parameters for this request only.
            String param = String.format("%s&space=2", GC.gSing().CommonParameter(getApplicationContext()));
            return Util.CommunicateServer.HttpPostData("https://service-host.example/BANNER/get_banner.php", param);
        }
        @Override protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    Log.e("A","ToFromServerGetBanner = " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_data = jsonResult.getJSONObject(0);
                    if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        if(jsonObject.has("banner")) {
                            result_banner = GC.gSing().shuffleJsonArray(new JSONArray(jsonObject.getString("banner")));

                            ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                            mainBannerLayout.setVisibility(View.VISIBLE);

                            // The adapter is attached only after result_banner is assigned,
                            // because getCount reads its length.
                            mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));

                            // Rotation starts only when no timer exists, so a later reply does not
                            // schedule a second timer; an existing task is reused.
                            if(bannerTimer == null)
                            {
                                if(bannerTask == null) {
                                    bannerTask = new TimerTask() {
                                        @Override public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    // Runs through runOnUiThread because the Timer fires
                                                    // on its own thread. It advances one page and wraps:
                                                    // with 3 banners, page 2 would move to 3, which is
                                                    // not below 3, so the pager returns to 0.
                                                    int nextPage = mPager.getCurrentItem()+1;
                                                    if(nextPage < result_banner.length())
                                                        mPager.setCurrentItem(nextPage);
                                                    else
                                                        mPager.setCurrentItem(0);
                                                }
                                            });
                                        }
                                    };
                                }
                                bannerTimer = new Timer();
                                // G_reflashBannerTime serves as both the first delay and the
                                // repeat period, in milliseconds as Timer.schedule expects.
                                bannerTimer.schedule(bannerTask, GC.gSing().G_reflashBannerTime, GC.gSing().G_reflashBannerTime);
                            }
                        }
                        else
                        {
                            ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                            mainBannerLayout.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                        mainBannerLayout.setVisibility(View.GONE);
                    }
                    // Hides the overlay on every outcome of a parsed reply, including a non-zero
                    // code or a missing banner key.
                    loadingLayout.setVisibility(View.GONE);
                }
                catch (JSONException e) {
                    ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                    mainBannerLayout.setVisibility(View.GONE);

                    loadingLayout.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                    mainBannerLayout.setVisibility(View.GONE);

                    loadingLayout.setVisibility(View.GONE);
                }
            }
            else {
                // A null reply hides the banner area and the overlay, just as a parse error does.
                ConstraintLayout mainBannerLayout = (ConstraintLayout)findViewById(R.id.constraintLayout4);
                mainBannerLayout.setVisibility(View.GONE);

                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Reports a banner tap and, on success, passes that banner's action string to
     * GC.gSing().callBrowser. args[0] must be the banner's b_key.
     */
    private class ToFromServerSetBannerCount extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE); // 로딩화면 visible
        }
        @Override protected String doInBackground(String... args) {
            // b_key is appended to the common parameters exactly as given.
            String param = String.format("%s&b_key=%s", GC.gSing().CommonParameter(getApplicationContext()), args[0]);
            return Util.CommunicateServer.HttpPostData("https://service-host.example/BANNER/set_banner_count.php", param);
        }
        @Override protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    Log.e("A","ToFromServerSetBannerCount = " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_data = jsonResult.getJSONObject(0);
                    if(result_data.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        // result_banner_idx is read after the reply arrives, so it holds whatever
                        // position the adapter's click listener set last. A non-zero code skips
                        // the action and only hides the overlay.
                        JSONObject current_banner = result_banner.getJSONObject(result_banner_idx);
                        GC.gSing().callBrowser(current_banner.getString("action"), getApplicationContext());
                    }

                    loadingLayout.setVisibility(View.GONE);
                }
                catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
            else {
                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds one page per entry of result_banner. Saved state is neither produced nor restored, so
     * pages are rebuilt from the list each time.
     */
    private class PagerAdapterClass extends PagerAdapter {
        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Reads result_banner on every call, so the adapter must not be attached while the
            // list is null.
            return result_banner.length();
        }

        @Override
        public Object instantiateItem(View pager, final int position) {
            // Inflated with no parent; the view is then added to the pager at index 0 and returned
            // as the page key.
            View view = mInflater.inflate(R.layout.banner_home, null);

            ImageView bannerImg = (ImageView) view.findViewById(R.id.bannerImg);

            // The listener captures position, so each page reports its own banner. It records that
            // index in result_banner_idx before sending the banner's b_key to the count task.
            bannerImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        JSONObject current_banner = result_banner.getJSONObject(position);
                        result_banner_idx = position;
                        new ToFromServerSetBannerCount().execute(current_banner.getString("b_key"));
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            try {
                JSONObject current_banner = result_banner.getJSONObject(position);

                // The image is loaded from bfile2 only when that value is non-empty. A missing key
                // throws and is only logged, which leaves the page without an image.
                if(!current_banner.getString("bfile2").equals("")) {
                    Glide.with(getApplicationContext()).load(current_banner.getString("bfile2")).into(bannerImg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((ViewPager)pager).addView(view, 0);

            return view;
        }

        @Override public void destroyItem(View pager, int position, Object view) {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        @Override public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override public Parcelable saveState() {   return null; }

        @Override public void startUpdate(View container) {}

        @Override public void finishUpdate(View container) {}
    }
}
