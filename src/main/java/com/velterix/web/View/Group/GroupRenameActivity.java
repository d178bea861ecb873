/*
 * Lets the user rename a group, starting from the current name passed in the gname extra. A text
 * watcher keeps the next button's clickability, its background and the "n/20" character counter in
 * step with the field. Pressing next sends the old name, the new name and the gorderEmail extra to
 * the rename endpoint through ToFromServerSetRenameGroup. Result code "0" closes the screen with
 * an exit animation. Any other outcome shows a one-button alert through ShowAlert, and code "1000"
 * also passes this activity to GC.gSing().LogOut.
 */
package com.velterix.web.View.Group;

import android.content.DialogInterface;
import android.content.Intent;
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

public class GroupRenameActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher{
    private ConstraintLayout loadingLayout;

    ImageButton closeBtn;
    EditText groupEditText;
    TextView howMuchTextView;
    Button nextBtn;
    ImageButton groupClearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_rename);

        AL.gSing().AA(this);

        SetObj();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void SetObj(){
        loadingLayout = findViewById(R.id.loadingLayout);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        groupClearBtn = findViewById(R.id.groupClearBtn);
        groupClearBtn.setOnClickListener(this);

        howMuchTextView = findViewById(R.id.howMuchTextView);

        groupEditText = findViewById(R.id.groupEditText);
        // The watcher is attached before setText below, so filling in the current name already
        // runs afterTextChanged and sets the counter and button state; an empty or missing gname
        // leaves the button disabled.
        groupEditText.addTextChangedListener(this);

        String gName = getIntent().getStringExtra("gname");

        groupEditText.setText(gName);
        // Places the cursor after the prefilled name.
        groupEditText.setSelection(groupEditText.getText().length());
    }

    private void CheckStateNextBtn(){
        // Any single character counts, whitespace included; setClickable(false) keeps the listener
        // attached but stops taps from reaching onClick.
        if(groupEditText.getText().toString().length() > 0){
            nextBtn.setClickable(true);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        } else {
            nextBtn.setClickable(false);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }
    }

    private void ShowAlert(String title, String message, String okText, String cancelText, Boolean option, final int action){
        // Hides loadingLayout first, so callers that end in an alert need no separate hide. Every
        // call in this class passes option false and action 3, giving a single OK button on a
        // dialog that back or an outside tap cannot dismiss.
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(GroupRenameActivity.this);

        builder.setTitle(title);
        builder.setMessage(message);

        // The OK listener does no extra work for any action value; the dialog dismisses itself
        // after the button press.
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which){
                switch (action){
                    case 1 :
                        break;
                    case 2 :
                        break;
                    case 3 :
                        break;
                }
            }
        });

        if(option == true){
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener(){
                @Override public void onClick(DialogInterface dialog, int which){
                    switch (action){
                        case 1 :
                            break;
                        case 2 :
                            break;
                        case 3 :
                            break;
                    }
                }
            });

            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }

        // Skips showing when the activity is finishing, since a dialog cannot attach to a window
        // that is going away.
        if(!GroupRenameActivity.this.isFinishing()){
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == closeBtn){
            AL.gSing().RA(this);
            finish();

            overridePendingTransition(R.anim.fadel, R.anim.topout);
        }else if(view == groupClearBtn){
            // Clearing the field triggers afterTextChanged, which disables next and resets the
            // counter to "0/20".
            groupEditText.setText("");
        }else if(view == nextBtn){
            Intent intent = getIntent();

            String gName = intent.getStringExtra("gname");
            String gOrderEmail = intent.getStringExtra("gorderEmail");

            // Arguments are passed in the order the task reads them: current name, new name, owner
            // email.
            new ToFromServerSetRenameGroup().execute(gName, groupEditText.getText().toString(), gOrderEmail);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count){
    }

    @Override
    public void afterTextChanged(Editable editable){
        CheckStateNextBtn();

        // Shows the current length against 20; a seven-character name such as "Hikers1" shows
        // "7/20".
        howMuchTextView.setText(String.format("%d/20", editable.toString().length()));
    }

    private class ToFromServerSetRenameGroup extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute(){
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override protected String doInBackground(String... srt){
            // The common parameters from GC come first; gname is the current name, ch_gname the
            // new one and gorderemail the owner email, each URL-encoded.
            String param = String.format("%s&gname=%s&ch_gname=%s&gorderemail=%s",
                    GC.gSing().CommonParameter(getApplicationContext()), encodeParam(srt[0]),
                    encodeParam(srt[1]), encodeParam(srt[2]));

            return Util.CommunicateServer.HttpPostData("https://whereis.example/GROUP/set_group_rename.php", param);
        }

        /**
         * UTF-8 support is guaranteed by Java, so the fallback to the raw value is not expected to
         * run; a null input stays null, and String.format then writes it as the text null.
         */
        private String encodeParam(String value){
            if (value == null) {
                return null;
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        /**
         * The reply is an object whose json_result field holds a JSON array as a string; only the
         * first element is read, and its json_result_code decides the outcome.
         */
        @Override protected void onPostExecute(String s){
            try {
                if (s != null) {
                    Log.e("A", "ToFromServerSetRenameGroup = " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject object = jsonArray.getJSONObject(0);

                    // Success hides the loading view directly because this branch does not go
                    // through ShowAlert.
                    if (object.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        AL.gSing().RA(GroupRenameActivity.this);
                        finish();

                        overridePendingTransition(R.anim.fadel, R.anim.topout);
                    } else if (object.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        // The server's message is shown before LogOut is invoked; unlike the
                        // success branch, this one does not finish the screen itself.
                        ShowAlert("", object.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupRenameActivity.this);
                    } else {
                        ShowAlert("", object.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } else {
                    // A null reply and any parse or other exception all end in the same
                    // network-error alert, which also hides the loading view.
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }catch (JSONException jsonException){
                Log.e("A", "Error : " , jsonException);
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK),getString(R.string.DIALOG_OK), "", false, 3);
            } catch (Exception e) {
                Log.e("A", "Error : " , e);
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(s);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        AL.gSing().RA(this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }
}
