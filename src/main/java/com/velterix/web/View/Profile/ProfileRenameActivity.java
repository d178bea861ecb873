/*
 * Lets the user edit their display name and sends the new name to a server. SetObj fills the text
 * field from GC.gSing().S_name, and a text watcher keeps the next button's state and a length
 * counter in step with the field. Tapping next starts ToFromServerSetRenameMY, which shows the
 * loading overlay and posts the URL-encoded name along with the common parameters. On result code
 * 0 the task copies the name into S_name and finishes the activity; any failure is shown through
 * ShowAlert, which also hides the overlay. Every exit path sets result code 8 before finishing.
 */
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
    ImageButton closeBtn, nameClearBtn;
    EditText nameEditText;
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

        // The click listeners are set here, before the text watcher first runs. setOnClickListener
        // makes a view clickable, so the watcher's later setClickable call has the final say.
        closeBtn = (ImageButton)findViewById(R.id.backBtn); closeBtn.setOnClickListener(this);
        nextBtn = (Button)findViewById(R.id.nextBtn); nextBtn.setOnClickListener(this);
        nameClearBtn = (ImageButton)findViewById(R.id.groupClearBtn); nameClearBtn.setOnClickListener(this);

        howMuchTextView = (TextView)findViewById(R.id.howMuchTextView);

        nameEditText = (EditText)findViewById(R.id.groupEditText);
        // The watcher is attached before setText on purpose. Setting the initial name then fires
        // afterTextChanged, which sets the next button's state and the counter for that name.
        nameEditText.addTextChangedListener(this);
        nameEditText.setText(GC.gSing().S_name);
        // Puts the cursor after the last character of the loaded name.
        nameEditText.setSelection(nameEditText.getText().length());

    }

    /**
     * Any non-empty text enables next, even text made only of spaces. Empty text makes the button
     * unclickable and swaps in the not-ready background.
     */
    private void CheckStateNextBtn(){

        if(nameEditText.getText().toString().length() > 0){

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

            // Result code 8 is set on every way out of this screen: close, back, and a successful
            // rename.
            ProfileRenameActivity.this.setResult(8);
            AL.gSing().RA(ProfileRenameActivity.this);
            ProfileRenameActivity.this.finish();

        }else if(v == nameClearBtn){

            // Clearing the field fires the watcher, which disables next and resets the counter to
            // 0/20.
            nameEditText.setText("");

        }else if(v == nextBtn){

            // The task receives the text as it is at tap time. The loading overlay appears in
            // onPreExecute.
            new ToFromServerSetRenameMY().execute(nameEditText.getText().toString());


        }

    }


    /**
     * Runs the rename request off the main thread. onPreExecute and onPostExecute run on the main
     * thread and handle the overlay, the dialogs and the navigation.
     */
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
                // URL-encoding keeps characters such as spaces and ampersands from breaking the
                // form body; for example, a b&c becomes a+b%26c.
                chName = URLEncoder.encode(values[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("A", "Error : ", e);
                // Returning null here sends onPostExecute to its network-error alert.
                return null;
            }
            // The encoded name is appended as ch_name after the shared parameters that GC builds
            // from the application context.
            String data = String.format("%s&ch_name=%s", GC.gSing().CommonParameter(getApplicationContext()), chName);


            // Whatever the helper returns goes unchanged to onPostExecute, where a null value is
            // treated as a network failure.
            return Util.CommunicateServer.HttpPostData(page, data);


        }

        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    Log.e("A", "ToFromServerSetRenameMY = " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    // The text stored under the result key is parsed as a JSON array, and only its
                    // first element is read.
                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);

                    // Codes are compared as strings, so a numeric 0 in the JSON only matches if
                    // getString turns it into "0".
                    if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("0")){


                        loadingLayout.setVisibility(View.GONE);

                        // The name is read from the field again at completion time, not taken from
                        // the value that was sent.
                        GC.gSing().S_name = nameEditText.getText().toString();

                        ProfileRenameActivity.this.setResult(8);
                        AL.gSing().RA(ProfileRenameActivity.this);
                        ProfileRenameActivity.this.finish();

                    }else{

                        // For code 1000, LogOut is called right after the dialog is requested, not
                        // from the dialog's OK button.
                        if(result_obj.getString(getResources().getString(R.string.json_result_code)).equals("1000")){

                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK), "", false, 3);

                            GC.gSing().LogOut(ProfileRenameActivity.this);

                        }else{

                            ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK), "", false, 3);

                        }


                    }


                } catch (JSONException e) {

                    // This covers malformed JSON and missing keys, which are reported to the user
                    // as a network error.
                    Log.e("A", "Error : ", e);

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);

                } catch (Exception e) {

                    Log.e("A", "Error : ", e);

                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK), "", false, 3);

                }

            }else{

                // A null result, whether from a failed encoding or from the HTTP helper, gets the
                // same network-error alert.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK), "", false, 3);

            }

            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, because that call finishes the activity
        // and a result set after finish would not reach the caller.
        ProfileRenameActivity.this.setResult(8);
        super.onBackPressed();

        AL.gSing().RA(ProfileRenameActivity.this);
        ProfileRenameActivity.this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        CheckStateNextBtn();
        // Shows the current length over 20; for example, a four-character name shows 4/20.
        howMuchTextView.setText(String.format("%d/20",editable.toString().length()));
    }
}
