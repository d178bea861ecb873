/*
 * Email and password login screen. Each edit in either field reruns CheckStateNextBtn, which makes
 * the next button clickable only for a pattern-valid email and a password of at least six
 * characters. Pressing it stores the email in GC.gSing().S_email and runs ToFromServerLogin. That
 * task shows the loading overlay, sends the encoded credentials in the background, and on the UI
 * thread either saves the login in shared preferences and opens HomeActivity, or shows a
 * one-button dialog through Show, which also hides the overlay.
 */
package com.velterix.web.View.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kakao.util.helper.Utility;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNextActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    ImageButton closeBtn;

    Button nextBtn;
    Button findBtn;

    EditText emailEditText;
    EditText passwordEditText;

    /**
     * Overlay shown while a request runs. Show hides it before any dialog, so a failed request
     * never leaves it covering the form.
     */
    private ConstraintLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_next);
        AL.gSing().AA(this);
        // Must come after setContentView, because ObjectSet looks up views in this layout.
        ObjectSet();
    }

    //  응용프로그램 keyhash를 가져옴
    public String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // The failure is only logged, and the loop moves on to the next signature.
                Log.e("A", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void ObjectSet() {
        loadingLayout = findViewById(R.id.loadingLayout);
        findBtn = findViewById(R.id.findBtn);findBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);closeBtn.setOnClickListener(this);

        nextBtn = findViewById(R.id.nextBtn);nextBtn.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to follow it. The button
        // stays off until a text change runs CheckStateNextBtn.
        nextBtn.setClickable(false);
        nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));

        emailEditText = findViewById(R.id.emailEditText);emailEditText.addTextChangedListener(this);
        passwordEditText = findViewById(R.id.passwordEditText);passwordEditText.addTextChangedListener(this);


    }

    private void CheckStateNextBtn(){
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(passwordEditText.getText().toString().length() < 6){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else{
            nextBtn.setClickable(true);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }
    }

    /**
     * Hides the overlay, then builds the dialog. ButtonCase true adds the negative button and
     * allows cancelling; false gives one button that can't be dismissed by back or an outside tap.
     * ButtonCase must not be null, since == true unboxes it. ActionType matches no case here, so
     * either button only closes the dialog.
     */
    private void Show(String title, String message, String positiveTitle, String negativeTitle, Boolean ButtonCase, final int ActionType ){
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (ActionType){

                }
            }
        });
        if(ButtonCase == true) {
            //  두가지 Button
            builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (ActionType){

                    }
                }
            });
            builder.setCancelable(true);
        }else{
            builder.setCancelable(false);
        }

        // Keeps a dialog off an activity that is already going away, such as when a reply arrives
        // after close was pressed.
        if(!this.isFinishing()) {
            builder.show();
        }
    }

    //  요청 파라미터 값 URL 인코딩
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in ObjectSet.
        if(v == closeBtn){
            AL.gSing().RA(this);
            finish();
        }else if(v == nextBtn){
            //  서버에 로그인 요청
            GC.gSing().S_email = emailEditText.getText().toString();
            // An AsyncTask instance can run only once, so each press creates a new one.
            new ToFromServerLogin().execute();
        }else if(v == findBtn){
            //  비밀번호 찾기
            Intent intent = new Intent(getApplicationContext(), FindPwActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing FindPwActivity in the task and drops
            // the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field rechecks the whole form, not just the edited field.
        CheckStateNextBtn();
    }

private class ToFromServerLogin extends AsyncTask<Void, Void, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = "https://app-server.example/USER/get_login_user.php";
        // Joins the common parameters with encoded email and password and the raw login type,
        // giving for example "<common>&email=a%40b.com&pw=abc123&type=<S_loginType>".
        String param = String.format("%s&email=%s&pw=%s&type=%s",
                GC.gSing().CommonParameter(getApplicationContext()),encodeParam(emailEditText.getText().toString()),
                encodeParam(passwordEditText.getText().toString()), GC.gSing().S_loginType);
        return Util.CommunicateServer.HttpPostData(url, param);      //  서버접속
    }

    @Override
    protected void onPostExecute(String result) {
        if(result!=null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.e("A", "jsonObject = "+jsonObject);
                // The value is read as a string and parsed again, so it works whether the server
                // sends a real array or a string that contains one.
                JSONArray resultArray = new JSONArray(jsonObject.getString(LoginNextActivity.this.getResources().getString(R.string.json_result)));
                JSONObject jsonResult = resultArray.getJSONObject(0);
                if(jsonResult.getString(getResources().getString(R.string.json_result_code)).equals("0")){
                    JSONArray dataArray = new JSONArray(jsonObject.getString(LoginNextActivity.this.getResources().getString(R.string.json_data)));
                    JSONObject jsonData = dataArray.getJSONObject(0);
                    //  Share preferenced 값 넣어주기
                    SharedPreferences.Editor editor = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", true);
                    editor.putString("user_id", jsonData.getString("id"));
                    editor.putString("user_email", GC.gSing().S_email);
                    // commit writes synchronously, so isLogin and user_id are stored before
                    // HomeActivity starts.
                    editor.commit();
                    //-----------------------------화면 이동
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    AL.gSing().RA(LoginNextActivity.this);
                    finish();
                    loadingLayout.setVisibility(View.GONE);
                }else{
                    // Any non-zero code shows the server's own message. Action 3 has no case in
                    // Show, so OK only closes the dialog.
                    Show("", jsonResult.getString(getResources().getString(R.string.json_result_msg)),getString(R.string.DIALOG_OK),"",false ,3);
                }
            } catch (JSONException e) {
                Log.e("A", "Error : ", e);
                Show("", getString(R.string.SERVER_ERROR_NETWORK),getString(R.string.DIALOG_OK),"",false ,3);
            }catch (Exception e){
                Log.e("A", "Error : ", e);
                Show("", getString(R.string.SERVER_ERROR_NETWORK),getString(R.string.DIALOG_OK),"",false ,3);
            }
        }else{
            Show("", getString(R.string.SERVER_ERROR_NETWORK),getString(R.string.DIALOG_OK),"",false ,3);
        }
        super.onPostExecute(result);
    }
}
}
