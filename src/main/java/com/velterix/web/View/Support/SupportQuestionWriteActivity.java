/*
 * Lets the user write a support question with a title, a body and up to five image attachments,
 * then posts it to a server, either as a new question or as an edit of an existing one. Attachment
 * state is kept in a private SharedPreferences file with keys for each slot 1 to 5: a path string
 * (user_support_img_pathN), an enabled flag (user_support_img_path_enN), and a shared
 * user_support_img_type int that names the slot being worked on. Tapping an image row stores its
 * slot number and opens SupportImgUpload; on return, onResume reads that slot back and either
 * shows its path or asks the server to delete it, and AttFileSet then reveals further rows. Back,
 * close and system back delete every stored path whose flag is false and clear all five flags,
 * while a successful send clears every slot key and finishes. Both network calls run in AsyncTask
 * subclasses whose onPostExecute parse a JSON result array and treat a code of "0" in its first
 * element as success.
 */
package com.velterix.web.View.Support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Dialog.Support.SupportImgUpload;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implementing both listener interfaces lets this one instance receive every button and row click
 * in onClick and every checkbox change in onCheckedChanged, as registered in SetObj.
 */
public class SupportQuestionWriteActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private ConstraintLayout loadingLayout;
    private ImageButton backBtn, closeBtn;
    /**
     * imageName through imageName5 show the attachment path for slots 1 to 5, and their text is
     * sent as Attachments1..5. title and body hold the user's text, which is URL-encoded before
     * sending.
     */
    private TextView imageName, imageName2, imageName3, imageName4, imageName5, title, body;
    private Button nextBtn;
    /**
     * The checkbox must be checked before nextBtn will send anything; see onCheckedChanged and the
     * tag test in onClick.
     */
    private CheckBox checkBox;
    // ********************************************************** 생성자 관련 함수 시작
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_question_write);
        AL.gSing().AA(this);
        // SetObj calls findViewById, so it has to run after setContentView has inflated the
        // layout; otherwise every view field would be null.
        SetObj();
    }
    @Override protected void onResume() {
        // Runs on every return to this screen, including the return from SupportImgUpload, so the
        // slot chosen before leaving is checked again each time.
        super.onResume();
        // 이전화면에서 텍스트 읽어오기 시작
        SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        // Only the one slot named by user_support_img_type is handled, and it defaults to 1 if the
        // key was never written. For example, after tapping imageName3 the type is 3, so only the
        // keys ending in 3 and row imageName3 are touched here.
        switch(SP.getInt("user_support_img_type", 1)){
            case 1:
                // An enabled slot shows its stored path; an empty path blanks the row rather than
                // leaving old text in it.
                if(SP.getBoolean("user_support_img_path_en1", false)){
                    if(SP.getString("user_support_img_path1", "").equals("")){
                        imageName.setText("");
                    }else {
                        imageName.setText(SP.getString("user_support_img_path1", ""));
                    }
                }else{
                    // A disabled slot that still has a stored path has that path sent for
                    // deletion. Its keys and row are cleared later, and only if the server reports
                    // success, in ToFromServerSetSupportImgDelete.onPostExecute.
                    if(!SP.getString("user_support_img_path1", "").equals("")){
                        new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path1", ""));// 서버 이미지 삭제
                    }
                }
                break;
            case 2:
                if(SP.getBoolean("user_support_img_path_en2", false)){
                    if(SP.getString("user_support_img_path2", "").equals("")){
                        imageName2.setText("");
                    }else {
                        imageName2.setText(SP.getString("user_support_img_path2", ""));
                    }
                }else{
                    if(!SP.getString("user_support_img_path2", "").equals("")){
                        new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path2", ""));// 서버 이미지 삭제
                    }
                }
                break;
            case 3:
                if(SP.getBoolean("user_support_img_path_en3", false)){
                    if(SP.getString("user_support_img_path3", "").equals("")){
                        imageName3.setText("");
                    }else {
                        imageName3.setText(SP.getString("user_support_img_path3", ""));
                    }
                }else{
                    if(!SP.getString("user_support_img_path3", "").equals("")){
                        new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path3", ""));// 서버 이미지 삭제
                    }
                }
                break;
            case 4:
                if(SP.getBoolean("user_support_img_path_en4", false)){
                    if(SP.getString("user_support_img_path4", "").equals("")){
                        imageName4.setText("");
                    }else {
                        imageName4.setText(SP.getString("user_support_img_path4", ""));
                    }
                }else{
                    if(!SP.getString("user_support_img_path4", "").equals("")){
                        new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path4", ""));// 서버 이미지 삭제
                    }
                }
                break;
            case 5:
                if(SP.getBoolean("user_support_img_path_en5", false)){
                    if(SP.getString("user_support_img_path5", "").equals("")){
                        imageName5.setText("");
                    }else {
                        imageName5.setText(SP.getString("user_support_img_path5", ""));
                    }
                }else{
                    if(!SP.getString("user_support_img_path5", "").equals("")){
                        new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path5", ""));// 서버 이미지 삭제
                    }
                }
                break;
        }
        // 이전화면에서 텍스트 읽어오기 끝

        AttFileSet();
    }
    /**
     * Only defers to the superclass; the attachment keys in SharedPreferences are left as they are
     * when the activity is destroyed this way.
     */
    @Override protected void onDestroy() { super.onDestroy(); }
    private void SetObj(){
        loadingLayout = findViewById(R.id.loadingLayout);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        imageName = findViewById(R.id.imageName);
        imageName2 = findViewById(R.id.imageName2);
        imageName3 = findViewById(R.id.imageName3);
        imageName4 = findViewById(R.id.imageName4);
        imageName5 = findViewById(R.id.imageName5);
        imageName.setOnClickListener(this);
        imageName2.setOnClickListener(this);
        imageName3.setOnClickListener(this);
        imageName4.setOnClickListener(this);
        imageName5.setOnClickListener(this);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(this);
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        // Tag 0 means "not ready to send". onClick unboxes this tag with an (int) cast, so it must
        // be set before any click, or a null tag would throw.
        nextBtn.setTag(0);
        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        // 기존 데이터 불러와서 수정가능 시작
        GC.gSing().G_SP_EDIT = false;
        Intent intent = getIntent();
        // A qid extra marks edit mode: the title, body and five attachment names from the extras
        // prefill the form, and the same qid is sent back by the send task.
        if(intent.hasExtra("qid")){
            GC.gSing().G_SP_EDIT = true;
            title.setText(intent.getStringExtra("title"));
            body.setText(intent.getStringExtra("body"));
            imageName.setText(intent.getStringExtra("attachments1"));
            imageName2.setText(intent.getStringExtra("attachments2"));
            imageName3.setText(intent.getStringExtra("attachments3"));
            imageName4.setText(intent.getStringExtra("attachments4"));
            imageName5.setText(intent.getStringExtra("attachments5"));
        }
        // 기존 데이터 불러와서 수정가능 끝
    }
    /**
     * Reveals rows in a chain: each enabled slot N makes row N+1 visible. For example, with en1
     * and en2 true, rows 2 and 3 become visible. Visibility is only ever set to VISIBLE here, so a
     * row once shown stays shown for the life of the activity.
     */
    private void AttFileSet(){
        SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        if(SP.getBoolean("user_support_img_path_en1",false)){
            imageName2.setVisibility(View.VISIBLE);
        }
        if(SP.getBoolean("user_support_img_path_en2",false)){
            imageName3.setVisibility(View.VISIBLE);
        }
        if(SP.getBoolean("user_support_img_path_en3",false)){
            imageName4.setVisibility(View.VISIBLE);
        }
        if(SP.getBoolean("user_support_img_path_en4",false)){
            imageName5.setVisibility(View.VISIBLE);
        }
    }
    // ********************************************************** 생성자 관련 함수 끝

    // ********************************************************** 화면 세팅 관련 함수 시작
    private void ShowAlert(final String title, String content, String button1, String button2, Boolean cancel, final int actionType) {
        // The loading overlay is hidden first so that a failed send does not leave it showing
        // behind the dialog.
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(content);
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(actionType){
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        }); // Setting Negative "NO" Button
        // The cancel argument decides both whether a negative button exists and whether the dialog
        // can be dismissed outside its buttons. Every call in this class passes false, so the OK
        // button is the only way to close it.
        if (cancel) {
            alertDialog.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (actionType) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                }
            });
            alertDialog.setCancelable(true);
        }else{
            alertDialog.setCancelable(false);
        }
        // Showing a dialog on an activity that is already finishing can fail with a window token
        // error, so the dialog is skipped in that case.
        if(!isFinishing()) {
            alertDialog.show();
        }
    }
    public void onClick(View v) {
        // Views are matched by identity against the fields set in SetObj, so each branch runs only
        // for its own view.
        if(v == backBtn) {
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            // 서버 이미지 삭제 시작
            if(!SP.getString("user_support_img_path1", "").equals("") && !SP.getBoolean("user_support_img_path_en1", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path1", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path2", "").equals("") && !SP.getBoolean("user_support_img_path_en2", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path2", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path3", "").equals("") && !SP.getBoolean("user_support_img_path_en3", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path3", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path4", "").equals("") && !SP.getBoolean("user_support_img_path_en4", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path4", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path5", "").equals("") && !SP.getBoolean("user_support_img_path_en5", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path5", ""));// 서버 이미지 삭제
            }
            SPE.putBoolean("user_support_img_path_en1", false);
            SPE.putBoolean("user_support_img_path_en2", false);
            SPE.putBoolean("user_support_img_path_en3", false);
            SPE.putBoolean("user_support_img_path_en4", false);
            SPE.putBoolean("user_support_img_path_en5", false);
            // commit writes synchronously, so the cleared flags are already stored before the
            // activity is finished just below.
            SPE.commit();
            // 서버 이미지 삭제 끝

            AL.gSing().RA(this);
            finish();
        }else if(v == closeBtn) {
            // Runs the same server deletion and flag reset as the back button before the two AL
            // calls and the exit animation.
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            // 서버 이미지 삭제 시작
            if(!SP.getString("user_support_img_path1", "").equals("") && !SP.getBoolean("user_support_img_path_en1", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path1", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path2", "").equals("") && !SP.getBoolean("user_support_img_path_en2", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path2", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path3", "").equals("") && !SP.getBoolean("user_support_img_path_en3", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path3", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path4", "").equals("") && !SP.getBoolean("user_support_img_path_en4", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path4", ""));// 서버 이미지 삭제
            }
            if(!SP.getString("user_support_img_path5", "").equals("") && !SP.getBoolean("user_support_img_path_en5", false)){
                new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path5", ""));// 서버 이미지 삭제
            }
            SPE.putBoolean("user_support_img_path_en1", false);
            SPE.putBoolean("user_support_img_path_en2", false);
            SPE.putBoolean("user_support_img_path_en3", false);
            SPE.putBoolean("user_support_img_path_en4", false);
            SPE.putBoolean("user_support_img_path_en5", false);
            SPE.commit();
            // 서버 이미지 삭제 끝

            AL.gSing().PRA("View.Support.SupportQuestionWriteActivity");
            AL.gSing().PRA("View.Support.SupportQuestionActivity");

            // Replaces the default transition with a fade-in and a top-out animation for this
            // exit.
            overridePendingTransition(R.anim.fadel,R.anim.topout);
        }else if (v == imageName){
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            // The slot number is committed before SupportImgUpload starts, so onResume and the
            // delete task read the right slot once the user comes back.
            SPE.putInt("user_support_img_type", 1);
            SPE.commit();
            Intent intent = new Intent(getApplicationContext(), SupportImgUpload.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing SupportImgUpload instance in
            // the task instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if (v == imageName2){
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            SPE.putInt("user_support_img_type", 2);
            SPE.commit();
            Intent intent = new Intent(getApplicationContext(), SupportImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if (v == imageName3){
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            SPE.putInt("user_support_img_type", 3);
            SPE.commit();
            Intent intent = new Intent(getApplicationContext(), SupportImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if (v == imageName4){
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            SPE.putInt("user_support_img_type", 4);
            SPE.commit();
            Intent intent = new Intent(getApplicationContext(), SupportImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if (v == imageName5){
            SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor SPE = SP.edit();
            SPE.putInt("user_support_img_type", 5);
            SPE.commit();
            Intent intent = new Intent(getApplicationContext(), SupportImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == nextBtn) {
            // Tag 1 is set only while the checkbox is checked, so a tap with the box unchecked
            // does nothing.
            if( (int)nextBtn.getTag() == 1 ) {
                Intent intent = getIntent();
                // Without a qid extra an empty string is sent, so the server receives "qid=" with
                // no value for a new question.
                String qid = "";
                if(intent.hasExtra("qid")){
                    qid = intent.getStringExtra("qid");
                }
                new ToFromServerSetSupportQuestion().execute(qid);
            }
        }
    }
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag and the background change together, so the button's look always matches whether
        // onClick will send.
        if(isChecked){
            nextBtn.setTag(1);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }else{
            nextBtn.setTag(0);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }
    }

    @Override public void onBackPressed()   {
        super.onBackPressed();

        // Runs the same cleanup as the back button: it deletes every unflagged stored path on the
        // server, clears all five flags and commits them.
        SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        SharedPreferences.Editor SPE = SP.edit();
        // 서버 이미지 삭제 시작
        if(!SP.getString("user_support_img_path1", "").equals("") && !SP.getBoolean("user_support_img_path_en1", false)){
            new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path1", ""));// 서버 이미지 삭제
        }
        if(!SP.getString("user_support_img_path2", "").equals("") && !SP.getBoolean("user_support_img_path_en2", false)){
            new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path2", ""));// 서버 이미지 삭제
        }
        if(!SP.getString("user_support_img_path3", "").equals("") && !SP.getBoolean("user_support_img_path_en3", false)){
            new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path3", ""));// 서버 이미지 삭제
        }
        if(!SP.getString("user_support_img_path4", "").equals("") && !SP.getBoolean("user_support_img_path_en4", false)){
            new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path4", ""));// 서버 이미지 삭제
        }
        if(!SP.getString("user_support_img_path5", "").equals("") && !SP.getBoolean("user_support_img_path_en5", false)){
            new ToFromServerSetSupportImgDelete().execute(SP.getString("user_support_img_path5", ""));// 서버 이미지 삭제
        }
        SPE.putBoolean("user_support_img_path_en1", false);
        SPE.putBoolean("user_support_img_path_en2", false);
        SPE.putBoolean("user_support_img_path_en3", false);
        SPE.putBoolean("user_support_img_path_en4", false);
        SPE.putBoolean("user_support_img_path_en5", false);
        SPE.commit();
        // 서버 이미지 삭제 끝


        AL.gSing().RA(this);
        finish();
    }
    private void SendBtnState() {

    }
    // ********************************************************** 화면 세팅 관련 함수 끝

    // ********************************************************** 서버관련 함수 시작

    // 서버에 지원글 작성 데이터 전송
    private class ToFromServerSetSupportQuestion extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // display a progress dialog for good user experiance
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the overlay is
            // visible for the whole request.
            loadingLayout.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... strings) {
            String url = "https://support-server.example/SUPPORT/set_support_question.php";
            // 제목과 본문은 '&' 등이 포함될 수 있으므로 인코딩
            String titleText = title.getText().toString();
            String bodyText = body.getText().toString();
            try {
                // UTF-8 form encoding turns characters such as '&' and spaces into escapes. For
                // example, "a&b c" becomes "a%26b+c", so the text cannot split into extra
                // parameters. If encoding throws, the raw text is sent.
                titleText = URLEncoder.encode(titleText, "UTF-8");
                bodyText = URLEncoder.encode(bodyText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The exception is only logged; the request still goes out with whatever text the
                // two variables hold at that point.
                Log.e("A", "Error : ", e);
            }
            // Create data variable for sent values to server
            String data = GC.gSing().CommonParameter(getApplicationContext())
                    + "&title=" + titleText
                    + "&body=" + bodyText
                    + "&Attachments1=" + imageName.getText().toString()
                    + "&Attachments2=" + imageName2.getText().toString()
                    + "&Attachments3=" + imageName3.getText().toString()
                    + "&Attachments4=" + imageName4.getText().toString()
                    + "&Attachments5=" + imageName5.getText().toString()
                    + "&qid=" + strings[0]
                    ;
            Log.e("A","ToFromServerSetSupportQuestion = " + url);
            // The response text is handed to onPostExecute, and a null result is handled there as
            // a network failure.
            return Util.CommunicateServer.HttpPostData(url,data);
        }
        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "jsonObject = " + jsonObject);
                    // The value under the result key is read as a string and parsed again, so it
                    // may be a nested array or a string holding one. The key names come from
                    // string resources, not literals.
                    JSONArray results = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    // Only "0" in the first array element counts as success. Any other code shows
                    // the same network error alert as a failed request.
                    if (results.getJSONObject(0).getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);
                        SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor SPE = SP.edit();
                        // On success every path string and every flag is reset, so the next
                        // question starts with all five slots empty.
                        SPE.putString("user_support_img_path1", "");
                        SPE.putString("user_support_img_path2", "");
                        SPE.putString("user_support_img_path3", "");
                        SPE.putString("user_support_img_path4", "");
                        SPE.putString("user_support_img_path5", "");
                        SPE.putBoolean("user_support_img_path_en1", false);
                        SPE.putBoolean("user_support_img_path_en2", false);
                        SPE.putBoolean("user_support_img_path_en3", false);
                        SPE.putBoolean("user_support_img_path_en4", false);
                        SPE.putBoolean("user_support_img_path_en5", false);
                        SPE.commit();
                        AL.gSing().RA(SupportQuestionWriteActivity.this);
                        // finish runs only on success; on any failure the form stays open with its
                        // text intact so the user can try again.
                        finish();
                    } else {
                        ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }else{
                // A null response is treated the same as a server error code.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(result);
        }
    }

    // 서버에 저장된 지원글 첨부 이미지 삭제
    private class ToFromServerSetSupportImgDelete extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... strings) {
            // Set Request parameter
            String url = "https://support-server.example/SUPPORT/IMG/up_img_delete.php";
            // The image name is appended after the common parameters without URL encoding.
            String data = GC.gSing().CommonParameter(getApplicationContext())
                    + "&image=" + strings[0];
            Log.e("A","ToFromServerSetSupportImgDelete param = " + url);
            return Util.CommunicateServer.HttpPostData(url,data);
        }
        protected void onPostExecute(String result) {
            // A null result or a non-zero code leaves the preference keys and rows as they were;
            // failures are only logged.
            if(result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetSupportImgDelete jsonObject = " + jsonObject);
                    JSONArray results = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    if (results.getJSONObject(0).getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        SharedPreferences SP = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor SPE = SP.edit();
                        // The slot to clear is chosen by user_support_img_type as read when the
                        // response arrives. On success, its flag and path are reset and committed,
                        // and its row is blanked.
                        switch(SP.getInt("user_support_img_type", 1)){
                            case 1:
                                SPE.putBoolean("user_support_img_path_en1", false);
                                SPE.putString("user_support_img_path1", "");
                                SPE.commit();
                                imageName.setText("");
                                break;
                            case 2:
                                SPE.putBoolean("user_support_img_path_en2", false);
                                SPE.putString("user_support_img_path2", "");
                                SPE.commit();
                                imageName2.setText("");
                                break;
                            case 3:
                                SPE.putBoolean("user_support_img_path_en3", false);
                                SPE.putString("user_support_img_path3", "");
                                SPE.commit();
                                imageName3.setText("");
                                break;
                            case 4:
                                SPE.putBoolean("user_support_img_path_en4", false);
                                SPE.putString("user_support_img_path4", "");
                                SPE.commit();
                                imageName4.setText("");
                                break;
                            case 5:
                                SPE.putBoolean("user_support_img_path_en5", false);
                                SPE.putString("user_support_img_path5", "");
                                SPE.commit();
                                imageName5.setText("");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                }
            }
            super.onPostExecute(result);
        }
    }
    // ********************************************************** 서버관련 함수 끝
}
