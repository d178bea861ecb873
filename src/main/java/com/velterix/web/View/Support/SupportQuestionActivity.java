/*
 * Shows the user's support questions in a list fetched from the support server, and lets the user
 * expand a question or its answer, delete a question, or open SupportQuestionWriteActivity to
 * write a new question or edit an existing one. onCreate wires the views and the adapter around
 * one shared ArrayList. The two AsyncTasks clear and refill that list on the UI thread in
 * onPostExecute, then call notifyDataSetChanged. The adapter calls back through
 * SupportQuestionAdapterInterface with row positions that index the same list. Every failed
 * request ends in one non-cancelable alert, and on destroy the id of an answered question is saved
 * to SharedPreferences.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Support.SupportQuestionAdapter;
import com.velterix.web.List.Support.SupportQuestionList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close and next buttons, and as the adapter's callback
 * target for taps inside a row.
 */
public class SupportQuestionActivity extends AppCompatActivity implements View.OnClickListener, SupportQuestionAdapter.SupportQuestionAdapterInterface {

    /**
     * Made visible in each task's onPreExecute; every outcome of a request hides it again, either
     * on a "0" result code or through ShowAlert.
     */
    private ConstraintLayout loadingLayout;
    private Button nextBtn;
    ImageButton closeBtn;

    //listView
    private ArrayList<SupportQuestionList> supportQuestionList;
    /**
     * Built in SetObj over supportQuestionList; the tasks change that list in place and then
     * notify this adapter, so the list field is never reassigned after SetObj.
     */
    private SupportQuestionAdapter supportQuestionAdapter;
    private ListView listView;
    /**
     * Shown when a successful response has no "result_question" key, and hidden when it has one.
     */
    private LinearLayout empty_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_question);
        AL.gSing().AA(this);

        // Must run before onResume starts the first fetch, because the tasks use loadingLayout,
        // the list and the adapter that SetObj creates.
        SetObj();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so coming back from the write screen reloads
        // the list from the server; the task takes no arguments.
        new ToFromServerGetSupportQuestion().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remember the index of the last question that has an answer
        if (supportQuestionList.size() > 0) {
            // Each answered question overwrites the same key, so the last answered one in list
            // order wins: with answers at positions 0 and 2, two commits happen and the saved
            // value comes from position 2.
            for (int i = 0; i < supportQuestionList.size(); i++) {
                if (!supportQuestionList.get(i).get_answer().equals("")) {
                    SharedPreferences preferences = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The double id is stored as its raw IEEE bits, not as a rounded long, so a
                    // reader must use Double.longBitsToDouble to get 7.0 back from an id of 7.0.
                    editor.putLong("user_support_question_idx", Double.doubleToRawLongBits(supportQuestionList.get(i).get_question_idx()));
                    editor.commit();
                }
            }
        }
    }

    private void SetObj() {
        loadingLayout = findViewById(R.id.loadingLayout);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        // Created empty here, so onDestroy and the position checks work even if no fetch has
        // completed yet.
        supportQuestionList = new ArrayList<SupportQuestionList>();
        listView = (ListView) findViewById(R.id.listView);
        supportQuestionAdapter = new SupportQuestionAdapter(this, R.layout.list_support_question, supportQuestionList);
        supportQuestionAdapter.setOnSupportQuestionAdapter(this);
        listView.setAdapter(supportQuestionAdapter);

        empty_layout = findViewById(R.id.empty_layout);
    }

    /**
     * Shared by both tasks for every failure path; title and negative label are passed empty by
     * all callers.
     */
    private void ShowAlert(String title,  String msg, String positiveButton, String negativeButton, Boolean isCancel, final int ActionType) {
        // Hides the spinner, because every caller is the end of a request.
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder alert = new AlertDialog.Builder(SupportQuestionActivity.this);
        alert.setTitle(title);
        alert.setMessage(msg);

        alert.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All callers pass ActionType 3, and that case does nothing, so pressing the
                // button only closes the dialog.
                switch (ActionType) {
                    case 3:
                        break;
                }
            }
        });
        // Every caller passes false, so no negative button is added and the dialog can't be
        // dismissed by back or by touching outside it.
        if (isCancel) {
            alert.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (ActionType) {
                        case 3:
                            break;
                    }
                }
            });
            alert.setCancelable(true);
        } else {
            alert.setCancelable(false);
        }

        // A task can finish after the user has left the screen; showing a dialog on a finishing
        // activity would fail because its window is going away.
        if(!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view references, which works because SetObj keeps the exact button instances in
        // fields.
        if (v == closeBtn) {
            AL.gSing().RA(this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        } else if (v == nextBtn) {
            // Starts the write screen with no extras; the edit path below is the one that passes
            // "qid" and the other fields.
            Intent intent = new Intent(getApplicationContext(), SupportQuestionWriteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //기존의 스택에 있을경우 해당 액티비티를 포그라운드로 가져오려한다.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //최상단 액티비티를 재활용한다.)

            startActivity(intent);
        }
    }

    @Override
    public void onItemQuestionClick(int position) {
        // Guards against a position from a row drawn before the list was cleared and refilled by a
        // task.
        if (position < supportQuestionList.size()) {
            // Flips the row's expanded state in the model; the adapter redraws from that flag
            // after the notify call.
            supportQuestionList.get(position).set_isClicked(!supportQuestionList.get(position).get_isClicked());

            supportQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAnswerClick(int position) {
        if (position < supportQuestionList.size()) {
            supportQuestionList.get(position).set_isClicked_answer(!supportQuestionList.get(position).get_isClicked_answer());

            supportQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDelBtnClick(int position) {
        if (position < supportQuestionList.size()) {
            // The id is a double, so String.valueOf turns id 12 into "12.0", which is the text
            // sent as qid.
            new ToFromServerSetSupportQuestionDEL().execute(String.valueOf(supportQuestionList.get(position).get_question_idx()));
        }
    }

    @Override
    public void onItemEditBtnClick(int position) {
        if (position < supportQuestionList.size()) {
            Intent intent = new Intent(getApplicationContext(), SupportQuestionWriteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //기존의 스택에 있을경우 해당 액티비티를 포그라운드로 가져오려한다.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //최상단 액티비티를 재활용한다.)

            // Same double-to-text rule as the delete call: an id of 12 is sent as "12.0".
            intent.putExtra("qid", String.valueOf(supportQuestionList.get(position).get_question_idx()));
            intent.putExtra("title", supportQuestionList.get(position).get_title());
            intent.putExtra("body", supportQuestionList.get(position).get_body());

            intent.putExtra("attachments1", supportQuestionList.get(position).get_attachments1());
            intent.putExtra("attachments2", supportQuestionList.get(position).get_attachments2());
            intent.putExtra("attachments3", supportQuestionList.get(position).get_attachments3());
            intent.putExtra("attachments4", supportQuestionList.get(position).get_attachments4());
            intent.putExtra("attachments5", supportQuestionList.get(position).get_attachments5());

            startActivity(intent);


            // Besides the extras, non-empty attachment paths are written to preferences with a
            // matching enabled flag for each of the five slots.
            SharedPreferences preferences = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // An empty attachment writes nothing, so any value saved earlier under that slot's
            // keys stays as it was.
            if (!supportQuestionList.get(position).get_attachments1().equals("")) {
                editor.putString("user_support_img_path1", supportQuestionList.get(position).get_attachments1());
                editor.putBoolean("user_support_img_path_en1", true);
            }

            if (!supportQuestionList.get(position).get_attachments2().equals("")) {
                editor.putString("user_support_img_path2", supportQuestionList.get(position).get_attachments2());
                editor.putBoolean("user_support_img_path_en2", true);
            }

            if (!supportQuestionList.get(position).get_attachments3().equals("")) {
                editor.putString("user_support_img_path3", supportQuestionList.get(position).get_attachments3());
                editor.putBoolean("user_support_img_path_en3", true);
            }

            if (!supportQuestionList.get(position).get_attachments4().equals("")) {
                editor.putString("user_support_img_path4", supportQuestionList.get(position).get_attachments4());
                editor.putBoolean("user_support_img_path_en4", true);
            }

            if (!supportQuestionList.get(position).get_attachments5().equals("")) {
                editor.putString("user_support_img_path5", supportQuestionList.get(position).get_attachments5());
                editor.putBoolean("user_support_img_path_en5", true);
            }

            // commit writes synchronously and returns only when the values are stored, unlike
            // apply.
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the close button, so both ways of leaving look the same.
        super.onBackPressed();
        AL.gSing().RA(this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }

    /**
     * Posts the chosen question id to the delete endpoint; on success the response carries the
     * refreshed question list, which replaces the current rows.
     */
    private class ToFromServerSetSupportQuestionDEL extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String parameter = GC.gSing().CommonParameter(getApplicationContext());
            // If the common parameter string were "a=1" and the id 12, the body becomes
            // "a=1&qid=12.0".
            String urlParameters = String.format("%s&qid=%s", parameter, strings[0]);
            Log.e("A", "ToFromServerSetSupportQuestionDEL = " + "https://support-server.example/" + "SUPPORT/set_support_question_del.php");

            return Util.CommunicateServer.HttpPostData("https://support-server.example/" + "SUPPORT/set_support_question_del.php", urlParameters);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result from HttpPostData goes straight to the network-error alert.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("A", "ToFromServerSetSupportQuestionDEL jsonObject = " + jsonObject);
                    // Only the first entry of the result array is read; an empty array throws
                    // JSONException and ends in the alert.
                    JSONArray ResultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject jsonChildNode = ResultArray.getJSONObject(0);
                    String result_code = jsonChildNode.getString(getResources().getString(R.string.json_result_code));

                    // Any code other than "0" is treated as a failure, with the same alert as a
                    // network error.
                    if (result_code.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        // Old row objects, and any expand toggles set on them, are dropped; every
                        // row is rebuilt from the response.
                        supportQuestionList.clear();
                        if (jsonObject.has("result_question")) {
                            empty_layout.setVisibility(View.GONE);

                            JSONArray result_question = new JSONArray(jsonObject.getString("result_question"));

                            for (int i = 0; i < result_question.length(); i++) {
                                JSONObject object = result_question.getJSONObject(i);

                                Log.e("A", "result_question title == " + object.getString("title"));
                                Log.e("A", "result_question body == " + object.getString("body"));
                                Log.e("A", "result_question date == " + object.getString("question_date"));

                                // Every listed key must be present; a missing one throws
                                // JSONException, and rows added before the failing one stay in the
                                // list.
                                supportQuestionList.add(new SupportQuestionList(object.getDouble("id"),object.getString("title"), object.getString("question_date"), object.getString("body"), object.getString("Attachments1"), object.getString("Attachments2"), object.getString("Attachments3"), object.getString("Attachments4"), object.getString("Attachments5"), object.getString("answer"), object.getString("answer_date"), false, false));
                            }
                            supportQuestionAdapter.notifyDataSetChanged();
                        } else {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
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
            } else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            // Called last, after the list and views have been updated or the alert shown.
            super.onPostExecute(s);
        }
    }

    /**
     * Fetches the user's full question list; apart from the endpoint and the missing qid, its
     * parsing matches the delete task step for step.
     */
    private class ToFromServerGetSupportQuestion extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String parameter = GC.gSing().CommonParameter(getApplicationContext());
            // Sends only the common parameter string, with no question id.
            String urlParameters = String.format("%s", parameter);
            Log.e("A", "ToFromServerGetSupportQuestion = " + "https://support-server.example/" + "SUPPORT/get_support_question.php");

            return Util.CommunicateServer.HttpPostData("https://support-server.example/" + "SUPPORT/get_support_question.php", urlParameters);
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("A", "ToFromServerGetSupportQuestion jsonObject = " + jsonObject);
                    JSONArray ResultArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject jsonChildNode = ResultArray.getJSONObject(0);
                    String result_code = jsonChildNode.getString(getResources().getString(R.string.json_result_code));

                    // Success path: the spinner is hidden before parsing, so a later parse error
                    // still leaves it hidden, and ShowAlert hides it again.
                    if (result_code.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        supportQuestionList.clear();
                        // A successful reply without this key means no questions, so the empty
                        // view is shown instead of rows.
                        if (jsonObject.has("result_question")) {
                            empty_layout.setVisibility(View.GONE);

                            JSONArray result_question = new JSONArray(jsonObject.getString("result_question"));

                            for (int i = 0; i < result_question.length(); i++) {
                                JSONObject object = result_question.getJSONObject(i);

                                Log.e("A", "result_question title == " + object.getString("title"));
                                Log.e("A", "result_question body == " + object.getString("body"));
                                Log.e("A", "result_question date == " + object.getString("question_date"));

                                // Both trailing flags are passed false, so each fetched row is
                                // built in its default state.
                                supportQuestionList.add(new SupportQuestionList(object.getDouble("id"),object.getString("title"), object.getString("question_date"), object.getString("body"), object.getString("Attachments1"), object.getString("Attachments2"), object.getString("Attachments3"), object.getString("Attachments4"), object.getString("Attachments5"), object.getString("answer"), object.getString("answer_date"), false, false));
                            }
                            supportQuestionAdapter.notifyDataSetChanged();
                        } else {
                            // Reached only when the result code is "0" but the key is absent.
                            empty_layout.setVisibility(View.VISIBLE);
                        }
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
            } else {
                // Covers a null reply, the same as in the delete task.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(s);
        }
    }
}
