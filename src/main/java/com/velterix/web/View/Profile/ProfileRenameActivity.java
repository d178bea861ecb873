package com.velterix.web.View.Profile;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProfileRenameActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    Button nextBtn;
    ImageButton closeBtn, groupClearBtn;
    EditText groupEditText;
    TextView howMuchTextView;
    private ConstraintLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile_rename);
        AL.gSing().AA(this);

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

    private void SetObj(){

        loadingLayout = findViewById(R.id.loadingLayout);

        closeBtn = (ImageButton)findViewById(R.id.backBtn); closeBtn.setOnClickListener(this);
        nextBtn = (Button)findViewById(R.id.nextBtn); nextBtn.setOnClickListener(this);
        groupClearBtn = (ImageButton)findViewById(R.id.groupClearBtn); groupClearBtn.setOnClickListener(this);

        howMuchTextView = (TextView)findViewById(R.id.howMuchTextView);

        groupEditText = (EditText)findViewById(R.id.groupEditText);
        groupEditText.addTextChangedListener(this);
        groupEditText.setText(GC.gSing().S_name);
        groupEditText.setSelection(groupEditText.getText().length());

    }

    private void CheckStateNextBtn(){

        if(groupEditText.getText().toString().length() > 0){

            nextBtn.setClickable(true);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));

        }else{

            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }
    }

    private void ShowAlert(String title, String message, String ok, String cancel, Boolean cancelable, final int type){

        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (type){
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;


                        }

                    }
                });


        if(cancelable){
            builder.setNegativeButton(cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (type){
                                case 1:
                                    break;
                                case 2:
                                    break;
                                case 3:

                                    break;
                            }

                        }
                    });

            builder.setCancelable(true);
        }else
            builder.setCancelable(false);

        if (!isFinishing()){
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {

        if(v == closeBtn){

            ProfileRenameActivity.this.setResult(8);
            AL.gSing().RA(ProfileRenameActivity.this);
            ProfileRenameActivity.this.finish();

        }else if(v == groupClearBtn){

            groupEditText.setText("");

        }else if(v == nextBtn){

            new ToFromServerSetRenameMY().execute(groupEditText.getText().toString());


        }

    }


    private class ToFromServerSetRenameMY extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... values) {

            String page = "https://locator.example/PROFILE/set_myname_rename.php";
            String chName;
            try {
                chName = URLEncoder.encode(values[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("A", "Error : ", e);
                return null;
            }
            String data = String.format("%s&ch_name=%s", GC.gSing().CommonParameter(getApplicationContext()), chName);


            return Util.CommunicateServer.HttpPostData(page, data);


        }

        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    Log.e("A", "ToFromServerSetRenameMY = " + result);

                    JSONObject Allresult = new JSONObject(result);
                    JSONArray Allresult_JA = new JSONArray(Allresult.getString(getResources().getString(R.string.json_result)));
                    JSONObject Result = Allresult_JA.getJSONObject(0);

                    if(Result.getString(getResources().getString(R.string.json_result_code)).equals("0")){


                        loadingLayout.setVisibility(View.GONE);

                        GC.gSing().S_name = groupEditText.getText().toString();

                        ProfileRenameActivity.this.setResult(8);
                        AL.gSing().RA(ProfileRenameActivity.this);
                        ProfileRenameActivity.this.finish();

                    }else{

                        if(Result.getString(getResources().getString(R.string.json_result_code)).equals("1000")){

                            ShowAlert("", Result.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK), "", false, 3);

                            GC.gSing().LogOut(ProfileRenameActivity.this);

                        }else{

                            ShowAlert("", Result.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK), "", false, 3);

                        }


                    }


                } catch (JSONException e) {

                    Log.e("A", "Error : ", e);

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);

                } catch (Exception e) {

                    Log.e("A", "Error : ", e);

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);

                }

            }else{

                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK), "", false, 3);

            }

            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        ProfileRenameActivity.this.setResult(8);
        super.onBackPressed();

        AL.gSing().RA(ProfileRenameActivity.this);
        ProfileRenameActivity.this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        CheckStateNextBtn();
        howMuchTextView.setText(String.format("%d/20",editable.toString().length()));
    }
}
