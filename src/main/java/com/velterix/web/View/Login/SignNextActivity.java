/*
 * Second sign-up screen. It fills the phone field from the device's own line number, lets the user
 * pick an entry from a raw-resource list for phone_space, and posts both, with the email, name,
 * login type and image values read from GC.gSing(), to the signup endpoint. ObjectSet builds the
 * views. MyNumber then either reads the number directly or requests READ_PHONE_STATE, and the flow
 * resumes in onRequestPermissionsResult. The next button is enabled only while the field has text,
 * and tapping it runs ToFromServerSetSNSSignup, which saves the login and opens HomeActivity on
 * result code "0". Failures go through ShowAlert, whose ActionType 12 closes the screen.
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

public class SignNextActivity  extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Holds the text of the spinner item last reported by onItemSelected. It is sent URL-encoded
     * as phone_space and stays empty until a selection callback arrives.
     */
    String selectPhoneSpace = "";

    /**
     * Overlay shown while the signup request runs; ShowAlert hides it again, and so does the
     * success path.
     */
    private ConstraintLayout loadingLayout;

    Button nextBtn;
    ImageButton closeBtn;

    EditText phoneEditText;

    SpinnerAdapter phoneSpaceAdapter;
    Spinner phoneSpaceSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_next);

        AL.gSing().AA(this);

        ObjectSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    private void ObjectSet() {

        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        // Each line of the raw phone_space resource becomes one spinner entry, in file order.
        phoneSpaceAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, LineArray());

        phoneSpaceSpinner = (Spinner) findViewById(R.id.phoneSpaceSpinner);
        phoneSpaceSpinner.setAdapter(phoneSpaceAdapter);
        // Preselects position 28, which is the 29th line of that list.
        phoneSpaceSpinner.setSelection(28);
        phoneSpaceSpinner.setOnItemSelectedListener(this);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        // This must follow setOnClickListener, which makes the view clickable again. The button
        // stays disabled until afterTextChanged sees text.
        nextBtn.setClickable(false);
        nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));

        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        phoneEditText.addTextChangedListener(this);
        // Touch does not focus the field, so its content normally comes from PHONEREAD rather than
        // from typing.
        phoneEditText.setFocusableInTouchMode(false);

        MyNumber();
    }

    // 폰번호 읽기 퍼미션 체크
    private void MyNumber () {
        // If permission is denied, the result arrives in onRequestPermissionsResult with code 774;
        // otherwise the number is read at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 774);

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, getString(R.string.PERMISSION_PHONE_NEED), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, getString(R.string.PERMISSION_PHONE_NEED), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            PHONEREAD ();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 774 matches the request made in MyNumber. An empty grantResults array, as when the
        // request is interrupted, counts as a denial, and the denial alert uses ActionType 12 so
        // its OK button closes this screen.
        if(requestCode == 774) {
            try {
                if (grantResults.length > 0
                        && grantResults[0]  == PackageManager.PERMISSION_GRANTED) {
                    PHONEREAD();
                } else {
                    ShowAlert("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR2), getResources().getString(R.string.DIALOG_OK), "", false, 12);
                }
            } catch (Exception e) {
            }
        }
    }
    private void PHONEREAD () {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number needs READ_PHONE_STATE. Without it this method leaves the field untouched
        // and shows nothing.
        if (checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String phoneNumber = tm.getLine1Number(); // phone number

        try {
            // Every "+82" becomes "0" and every dash is dropped, so "+82-10-1234-5678" becomes
            // "0-10-1234-5678" and then "01012345678". A null number becomes empty text.
            phoneNumber = phoneNumber != null ? phoneNumber.replace("+82", "0").replace("-", "") : "";
            phoneEditText.setText(phoneNumber);

            // An empty result, from null or blank device data, gets the same closing alert as an
            // exception does.
            if (phoneEditText.length() == 0) {
                ShowAlert("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR), getResources().getString(R.string.DIALOG_OK), "", false, 12);
            }
        }
        catch (Exception e) {
            ShowAlert("", getResources().getString(R.string.SIGN_PHONE_NUMBER_ERROR), getResources().getString(R.string.DIALOG_OK), "", false, 12);
        }
    }

    /**
     * Returns the lines of the raw phone_space resource, or null if opening or reading it throws.
     */
    private ArrayList LineArray() {

        try {

            InputStream is = getResources().openRawResource(R.raw.phone_space);

            if (is != null) {
                InputStreamReader isw = new InputStreamReader(is, "utf-8");
                BufferedReader reader = new BufferedReader(isw);//텍스트 파일 문자열 배열 처리
                String line;
                StringBuilder sbuffer= new StringBuilder("");
                ArrayList<String> list = new ArrayList<String>();
                while (true) {

                    line = reader.readLine();
                    if (line != null) {
                        sbuffer.append(line);
                        list.add(line);
                    } else break;
                }
                is.close();


                return list;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * URL-encodes one form value as UTF-8 for the POST body, so "a b@c" becomes "a+b%40c". A null
     * argument turns into the text "null" through String.valueOf, and the raw text is returned if
     * the encoding is rejected.
     */
    private static String formValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Shows a message dialog after hiding the loading overlay. With ActionType 12 the OK button
     * calls AL.gSing().RA and finishes this activity; any other value, such as 3, only dismisses
     * the dialog. noBtnNeed adds a negative button that does nothing and makes the dialog
     * cancelable; without it the user must press OK.
     */
    private void ShowAlert(String title, String message, String okBtn, String noBtn, Boolean noBtnNeed, int ActionType) {

        loadingLayout.setVisibility(View.GONE);

        // 생성자 통해서 AlertDialog.Bulider 객체 얻어오기
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Blder를 통해서 여러가지 알림창 설정하기
        // 예) 아이콘, 알림창 제목,  내용, 버튼 등 설정

        // 제복설정
        builder.setTitle(title);

        // 내용설정
        builder.setMessage(message);

        // 버튼설정
        builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
            // callBack 처리
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ActionType이 12인경우 화면 종료
                if(ActionType == 12) {

                    AL.gSing().RA(SignNextActivity.this);

                    SignNextActivity.this.finish();
                }

            }
        });


        if(noBtnNeed == true) {
            builder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
                // callBack 처리
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setCancelable(true);
        }


        else {
            builder.setCancelable(false);
        }

        // Dialog 티젠설정
        if (!isFinishing()) {
            // show() 를 해야 생성한 dialog를 화면에 보여준다.
            builder.show();
        }
    }


    /**
     * Runs the signup POST off the main thread and handles the reply on it. onPreExecute shows the
     * overlay, and each outcome in onPostExecute either finishes the screen or calls ShowAlert,
     * which hides the overlay.
     */
    private class ToFromServerSetSNSSignup extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... voids) {


            // The body starts with the common parameters from GC.gSing() and then appends each
            // field URL-encoded through formValue. pw is always sent empty, and phone and
            // phone_space come from this screen's field and spinner.
            return Util.CommunicateServer.HttpPostData("https://api.example/USER/set_signup.php",
                    String.format("%s&" +
                                    "email=%s&" +
                                    "name=%s&" +
                                    "pw=&" +
                                    "type=%s&" +
                                    "phone=%s&" +
                                    "phone_space=%s&" +
                                    "profile_image=%s",
                            GC.gSing().CommonParameter(getApplicationContext()),
                            formValue(GC.gSing().S_email), formValue(GC.gSing().S_name), formValue(GC.gSing().S_loginType),
                            formValue(phoneEditText.getText().toString()), formValue(selectPhoneSpace), formValue(GC.gSing().S_image)));

        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    Log.e("A", "jsonObject = " + jsonObject);

                    // The reply must hold a result array under the key named by json_result. Only
                    // the result code of its first object is checked, and "0" means success.
                    JSONArray jsonArrayResult = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    JSONObject jsonResult = jsonArrayResult.getJSONObject(0);

                    if (jsonResult.getString(getResources().getString(R.string.json_result_code)).equals("0")) {

                        // 서버에 등록했으니까 홈으로 돌아가자
                        JSONArray jsonArrayData = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_data)));
                        // User data is likewise the first element of the json_data array, and its
                        // id is stored as user_id.
                        JSONObject jsonData = jsonArrayData.getJSONObject(0);

                        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putBoolean("isLogin", true);
                        editor.putString("user_id", jsonData.getString("id"));
                        editor.putString("user_email", GC.gSing().S_email);

                        // commit writes synchronously, so the login flag is saved before
                        // HomeActivity starts.
                        editor.commit();

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task is
                        // brought forward with the screens above it removed, instead of a new copy
                        // being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        AL.gSing().RA(SignNextActivity.this);

                        SignNextActivity.this.finish();

                        loadingLayout.setVisibility(View.GONE);
                    }
                    else {
                        // A non-zero code shows the server's own message, and ActionType 3 leaves
                        // the user on this screen to try again.
                        ShowAlert("", jsonResult.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }

                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    // Malformed JSON, a missing key, or any other failure while handling the reply
                    // gets the same network-error alert as a null result.
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }
            else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(result);
        }
    }


    // onClick
    @Override
    public void onClick(View v) {

        // Close calls AL.gSing().RA before finishing, in the same order used on success and in the
        // type-12 alert.
        if(v == closeBtn) {

            AL.gSing().RA(this);

            finish();
        }
        else if(v == nextBtn) {

            // 여기에서 서버에 로그인 안되어있는 상태에 대한 정보 전달하고 서버에서 JSON데이터가 넘어오면 메인페이지로 이동하면서 로그인 성공 화면 보여줌

            // 여기에서 서버에서 전달받은 데이터에 대해서 사용자 정보를 스트링으로 따로 저장해야함
            new ToFromServerSetSNSSignup().execute();
        }

    }

    // 콤보박스
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Stores the chosen line's text as the phone_space value for the next submit.
        selectPhoneSpace = parent.getItemAtPosition(position).toString();

        Log.e("A", "Select Item : " + selectPhoneSpace );
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    // 에디트 텍스트
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Any text, such as the number PHONEREAD fills in, enables the next button and swaps in
        // the ready background; clearing the field disables the button again.
        if (s.toString().length() > 0) {

            nextBtn.setClickable(true);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }

        else {

            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }
    }
}
