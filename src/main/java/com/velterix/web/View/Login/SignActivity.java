/*
 * Sign-up form with email, name, phone, password and confirmation, plus a country-code spinner
 * filled line by line from the phone_space raw resource. The phone field can't be edited by touch;
 * it is filled from the device's line number once READ_PHONE_STATE is granted. A refused
 * permission or an unreadable number shows a dialog whose OK (action 12) closes the screen. Each
 * text change reruns CheckStateNextBtn. When every check passes, next stores the email in GC and
 * runs ToFromServerSetSignup, which builds its form on the UI thread, sends it in the background
 * and, on result code "0", saves the login state and opens HomeActivity.
 */
package com.velterix.web.View.Login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.HomeActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    ImageButton closeBtn;
    Button nextBtn;

    EditText emailEditText;
    EditText nameEditText;
    EditText phoneEditText;

    /**
     * Text of the chosen spinner row, set in onItemSelected. It stays empty until a selection is
     * reported, and it is sent as phone_space without encoding.
     */
    String selectPhoneSpace = "";

    EditText passwordEditText;
    EditText passwordCEditText;

    Spinner phoneSpaceSpinner;
    SpinnerAdapter phoneSpaceAdapter;

    private ConstraintLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        AL.gSing().AA(this);
        ObjectSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void ObjectSet() {
        loadingLayout = findViewById(R.id.loadingLayout);

        // Each line of phone_space becomes one dropdown row, in file order.
        phoneSpaceAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, LineArray());
        phoneSpaceSpinner = findViewById(R.id.phoneSpaceSpinner); phoneSpaceSpinner.setAdapter(phoneSpaceAdapter);
        // Preselects the row at index 28 of that list before the listener is attached.
        phoneSpaceSpinner.setSelection(28);phoneSpaceSpinner.setOnItemSelectedListener(this);
        
        closeBtn = findViewById(R.id.closeBtn);closeBtn.setOnClickListener(this);

        nextBtn = findViewById(R.id.nextBtn);nextBtn.setOnClickListener(this);
        // Must follow setOnClickListener, which would otherwise leave the button clickable on an
        // empty form.
        nextBtn.setClickable(false);
        nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));

        emailEditText = findViewById(R.id.emailEditText);emailEditText.addTextChangedListener(this);
        nameEditText = findViewById(R.id.nameEditText);nameEditText.addTextChangedListener(this);

        phoneEditText = findViewById(R.id.phoneEditText);phoneEditText.addTextChangedListener(this);
        // Touch can't focus the field, so its value comes from PHONEREAD, not from typing.
        phoneEditText.setFocusableInTouchMode(false);

        passwordEditText = findViewById(R.id.passwordEditText);passwordEditText.addTextChangedListener(this);
        passwordCEditText = findViewById(R.id.passwordCEditText);passwordCEditText.addTextChangedListener(this);

        // Runs last, because PHONEREAD writes to phoneEditText and Show uses loadingLayout, and
        // both must already be bound.
        MyNumber();
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 774;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //  권한 수락
                        PHONEREAD();
                    }else{
                        Show("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR2),getResources().getString(R.string.DIALOG_OK),"" ,false ,12);
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * If the permission is denied, it asks for it and shows a toast, and the answer arrives in
     * onRequestPermissionsResult. Both rationale branches show the same text. If already granted,
     * it reads the number at once.
     */
    private void MyNumber(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, getString(R.string.PERMISSION_PHONE_NEED), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.PERMISSION_PHONE_NEED), Toast.LENGTH_SHORT).show();
            }
        }else{
            //  권한 설정이 되어있을 경우 내 전화번호읽기
            PHONEREAD();
        }
    }

    private void PHONEREAD(){
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = "";
        // Checked again because this method is also reached from the permission callback.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }else {
            phoneNum = mgr.getLine1Number();
            try {
                if (phoneNum != null) {
                    // replace changes every "+82", not only a prefix. Example: "+821012345678"
                    // becomes "01012345678", and "010-1234-5678" becomes "01012345678" after the
                    // next line.
                    phoneNum = phoneNum.replace("+82", "0");  //  +8210-xxxx-xxxx 와 같은 번호의 +82 를 0 으로 치환
                    phoneNum = phoneNum.replace("-", "");
                }
                // A null number is set as empty text. setText also fires afterTextChanged, which
                // reruns CheckStateNextBtn.
                phoneEditText.setText(phoneNum);
                // An empty result shows action 12, so a device with no readable number can't
                // continue sign-up.
                if (phoneEditText.length() == 0) {
                    Show("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR),getResources().getString(R.string.DIALOG_OK),"" ,false ,12);
                }
            } catch (Exception e) {
                Show("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR),getResources().getString(R.string.DIALOG_OK),"" ,false ,12);
            }
        }
    }

    /**
     * Checks in order: email pattern, non-empty name, non-empty phone, both passwords at least six
     * characters, then equal. For example, "abc123" with "abc124" passes the lengths but fails the
     * last check, so the button stays disabled.
     */
    private void CheckStateNextBtn(){
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(nameEditText.getText().toString().length() == 0){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(phoneEditText.getText().toString().length() == 0){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(passwordEditText.getText().toString().length() < 6){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(passwordCEditText.getText().toString().length() < 6){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else if(!passwordEditText.getText().toString().equals(passwordCEditText.getText().toString())){
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }else{
            nextBtn.setClickable(true);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }
    }

    /**
     * Reads the raw resource as UTF-8 and adds each line as one string, including empty lines. Any
     * exception is printed and gives null.
     */
    private ArrayList LineArray(){
        try {
            InputStream IS = this.getResources().openRawResource(R.raw.phone_space);
            if (IS != null) {
                InputStreamReader ISReader = new InputStreamReader(IS, "utf-8");
                BufferedReader BR = new BufferedReader(ISReader);

                String Data = "";
                StringBuilder SB = new StringBuilder("");
                ArrayList arrayList = new ArrayList();
                while ((Data = BR.readLine()) != null) {
                    SB.append(Data);
                    arrayList.add(Data);
                }
                IS.close();
                return arrayList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Hides the overlay, then builds the dialog. ButtonCase true adds the negative button and
     * allows cancelling; false gives one button that can't be dismissed by back or an outside tap.
     * ButtonCase must not be null, since == true unboxes it. Only ActionType 12 has an effect, and
     * only on the positive button; other values just close the dialog.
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
                    // Used by PHONEREAD and by a permission denial. Because that dialog can't be
                    // cancelled, OK is the only way out, and it ends this screen.
                    case 12:    //  전화번호를 읽지 못함 - 화면 종료
                        AL.gSing().RA(SignActivity.this);
                        finish();
                        break;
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
            //  서버에 회원가입 요청
            GC.gSing().S_email = emailEditText.getText().toString();
            // An AsyncTask instance can run only once, so each press creates a new one.
            new ToFromServerSetSignup().execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the row text, not its index, so the value sent is the exact line read from
        // phone_space.
        selectPhoneSpace = phoneSpaceSpinner.getItemAtPosition(position).toString();
        Log.e("A", "Select Item : "+selectPhoneSpace);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any of the five fields rechecks the whole form.
        CheckStateNextBtn();
    }

private class ToFromServerSetSignup extends AsyncTask<Void, Void, String> {

    /**
     * Filled in onPreExecute on the UI thread, so the fields are read there and doInBackground
     * only sends the prepared string.
     */
    String param = null;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingLayout.setVisibility(View.VISIBLE);
        // Email, name, password and phone are encoded. Login type, selectPhoneSpace and S_image
        // are inserted as they are, so for example "+82" would reach the server with a literal
        // '+'.
        param = String.format("%s&email=%s&name=%s&pw=%s&type=%s&phone=%s&phone_space=%s&profile_image=%s",
                GC.gSing().CommonParameter(getApplicationContext()),encodeParam(emailEditText.getText().toString()), encodeParam(nameEditText.getText().toString()),
                encodeParam(passwordEditText.getText().toString()) , GC.gSing().S_loginType, encodeParam(phoneEditText.getText().toString()), selectPhoneSpace, GC.gSing().S_image);
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = "https://app-server.example/USER/set_signup.php";
        // A null reply is handled in onPostExecute as a network error.
        return Util.CommunicateServer.HttpPostData(url, param);      //  서버접속
    }

    @Override
    protected void onPostExecute(String result) {
        if(result!=null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.e("A", "jsonObject = "+jsonObject);
                JSONArray resultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                JSONObject jsonResult = resultArray.getJSONObject(0);
                if(jsonResult.getString(getResources().getString(R.string.json_result_code)).equals("0")){
                    JSONArray dataArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_data)));
                    JSONObject jsonData = dataArray.getJSONObject(0);
                    //  Share preferenced 값 넣어주기
                    GC.gSing().S_email = emailEditText.getText().toString();
                    SharedPreferences.Editor editor = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", true);
                    editor.putString("user_id", jsonData.getString("id"));
                    editor.putString("user_email", GC.gSing().S_email);
                    // commit writes synchronously, so the saved login is in place before
                    // HomeActivity starts.
                    editor.commit();
                    //-----------------------------화면 이동
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    AL.gSing().RA(SignActivity.this);
                    finish();
                    loadingLayout.setVisibility(View.GONE);
                }else{
                    // A non-zero code shows the server's message. Action 3 matches no case, so the
                    // form stays open for corrections.
                    Show("", jsonResult.getString(getResources().getString(R.string.json_result_msg)),getString(R.string.DIALOG_OK),"",false ,3);
                }
            } catch (JSONException e) {
                Log.e("A", "Error : ", e);
                Show("", getString(R.string.SERVER_ERROR_NETWORK),getResources().getString(R.string.DIALOG_OK),"",false ,3);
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
