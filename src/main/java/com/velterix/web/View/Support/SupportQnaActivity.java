/*
 * Shows a support Q&A screen where nine menu buttons pick a category, the chosen button is
 * highlighted, and that category's entries are fetched from a server and listed. onCreate inflates
 * the layout, SetObj binds the views and builds the adapter over the shared supportQnaList, then
 * SetMenuClick(1) selects the first category. Each category choice starts a
 * ToFromServerGetSupportQna task. The task shows the loading overlay, posts the common parameters
 * plus the type in the background, and then on the UI thread either refills supportQnaList and
 * notifies the adapter or shows an alert. Tapping a row flips its clicked flag, and close or back
 * finishes the screen with a custom transition.
 */
package com.velterix.web.View.Support;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
 * The activity is its own click listener for the close and menu buttons and its own item listener
 * for the list, so onClick tells these apart by which view it receives.
 */
public class SupportQnaActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Overlay shown while a request runs; it is hidden on a result code of "0" and whenever
     * ShowAlert opens a dialog.
     */
    private ConstraintLayout loadingLayout;

    ImageButton closeBtn;

    /**
     * Category buttons: SetMenuClick treats menuN as category N, and onClick reads that number
     * from the clicked button's tag.
     */
    private Button menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9;

    /**
     * The adapter is built over this instance, which is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<SupportNotiList> supportQnaList;
    private SupportNotiAdapter supportQnaAdapter;

    private ListView listView;

    /**
     * Shown when a successful response has no result_qna key, and hidden when it has one.
     */
    private LinearLayout empty_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_qna);

        // Passes this activity to AL.gSing().AA; the close and back paths later pass it to RA
        // before finishing.
        AL.gSing().AA(SupportQnaActivity.this);

        // Views must be bound before SetMenuClick runs, because it dereferences every menu button
        // and the task it starts uses loadingLayout.
        SetObj();

        // Selects category 1 at start, which also issues the first fetch.
        SetMenuClick(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Looks up the views and makes this activity the listener for close and all nine menus. It
     * then attaches a list_support_noti adapter over an empty supportQnaList.
     */
    private void SetObj() {
        loadingLayout = findViewById(R.id.loadingLayout);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        menu1 = findViewById(R.id.menu1);
        menu2 = findViewById(R.id.menu2);
        menu3 = findViewById(R.id.menu3);
        menu4 = findViewById(R.id.menu4);
        menu5 = findViewById(R.id.menu5);
        menu6 = findViewById(R.id.menu6);
        menu7 = findViewById(R.id.menu7);
        menu8 = findViewById(R.id.menu8);
        menu9 = findViewById(R.id.menu9);

        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu5.setOnClickListener(this);
        menu6.setOnClickListener(this);
        menu7.setOnClickListener(this);
        menu8.setOnClickListener(this);
        menu9.setOnClickListener(this);

        supportQnaList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        supportQnaAdapter = new SupportNotiAdapter(this, R.layout.list_support_noti, supportQnaList);
        listView.setAdapter(supportQnaAdapter);
        listView.setOnItemClickListener(this);

        empty_layout = findViewById(R.id.empty_layout);
    }

    /**
     * Resets all nine buttons to white with dark gray text, then paints the button matching type
     * in SUPPORT_QNA_RED with white text. For 1 to 9 exactly one button is highlighted, while any
     * other type leaves none highlighted but still sends the request. For example, type 4
     * highlights menu4 and fetches with type=4.
     */
    private void SetMenuClick(int type) {
        menu1.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu2.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu2.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu3.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu3.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu4.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu4.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu5.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu5.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu6.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu6.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu7.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu7.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu8.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu8.setTextColor(getResources().getColor(R.color.DARK_GRAY));
        menu9.setBackgroundColor(getResources().getColor(R.color.WHITE));
        menu9.setTextColor(getResources().getColor(R.color.DARK_GRAY));

        switch (type) {
            case 1:
                menu1.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu1.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 2:
                menu2.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu2.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 3:
                menu3.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu3.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 4:
                menu4.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu4.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 5:
                menu5.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu5.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 6:
                menu6.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu6.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 7:
                menu7.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu7.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 8:
                menu8.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu8.setTextColor(getResources().getColor(R.color.WHITE));
                break;
            case 9:
                menu9.setBackgroundColor(getResources().getColor(R.color.SUPPORT_QNA_RED));
                menu9.setTextColor(getResources().getColor(R.color.WHITE));
                break;
        }

        // The type is sent as its decimal string, and a request is issued on every call, even when
        // the same category is chosen again.
        new ToFromServerGetSupportQna().execute(String.valueOf(type));
    }

    /**
     * Hides the loading overlay first so it does not stay on top of the dialog. A negative button
     * is added only when isNegative is true, and only then can the dialog be cancelled; otherwise
     * only the positive button dismisses it.
     */
    private void ShowAlert(String title, String message, String positive, String negative, Boolean isNegative, final int ActionType) {
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (ActionType) {
                            case 1:
                                break;
                        }
                    }
                });

        if (isNegative) {
            builder.setNegativeButton(negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (ActionType) {
                                case 1:
                                    break;
                            }
                        }
                    });

            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }

        // Skips showing when the activity is finishing, since a server reply can arrive after
        // close or back has called finish.
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Close is matched by identity; every other view reaching here is treated as a menu
        // button.
        if (v == closeBtn) {
            AL.gSing().RA(SupportQnaActivity.this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        } else {
            // The tag must hold the category number as text, e.g. "3", which parseInt turns into 3
            // for SetMenuClick.
            SetMenuClick(Integer.parseInt(v.getTag().toString()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Toggles the tapped row's clicked flag and then notifies the adapter so the row is
        // redrawn with the new state.
        supportQnaList.get(position).set_isClicked(!supportQnaList.get(position).get_isClicked());
        supportQnaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AL.gSing().RA(SupportQnaActivity.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }

    /**
     * Runs one Q&A fetch. onPreExecute and onPostExecute run on the UI thread and touch views,
     * while doInBackground only builds the request and performs the network call.
     */
    private class ToFromServerGetSupportQna extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params){
            String URL = "https://support-service.example/SUPPORT/get_support_qna.php";
            // Appends the type to the common parameter string, so for type 2 the body ends in
            // &type=2. Only params[0] is read.
            String param = String.format("%s&type=%s", GC.gSing().CommonParameter(getApplicationContext()), params[0]);
            Log.e("A", "ToFromServerGetSupportQna = " + URL + "/?" + param);
            // Returns the raw response text; a null return is reported as a network error in
            // onPostExecute.
            return Util.CommunicateServer.HttpPostData(URL, param);
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                try {
                    // The reply must hold an array under the json_result key whose first element
                    // carries the result code and message; result_qna is a separate key on the
                    // top-level object.
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("A", "jsonObject = " + jsonObject);
                    JSONArray jArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result = jArray.getJSONObject(0);
                    String resultcode = result.getString(getResources().getString(R.string.json_result_code));

                    // Only code "0" counts as success. Any other code shows the server's message
                    // from the json_result_msg key and leaves the list unchanged.
                    if (resultcode.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        // The list is cleared before the has check, so a successful reply without
                        // result_qna empties the list and the empty layout is shown in its place.
                        supportQnaList.clear();

                        if (jsonObject.has("result_qna")) {
                            empty_layout.setVisibility(View.GONE);
                            JSONArray qnaArray = new JSONArray(jsonObject.getString("result_qna"));
                            for (int i = 0; i < qnaArray.length(); i++) {
                                JSONObject qna = qnaArray.getJSONObject(i);
                                Log.e("A", "result_qna_data title == " + qna.getString("title"));
                                Log.e("A", "result_qna_data body == " + qna.getString("body"));
                                Log.e("A", "result_qna_data body_img == " + qna.getString("body_img"));
                                // Each entry becomes a SupportNotiList with first argument 1, its
                                // id, title, an empty fourth value, body, body image and a clicked
                                // flag of false.
                                supportQnaList.add(new SupportNotiList(1, qna.getInt("id"), qna.getString("title"), "", qna.getString("body"), qna.getString("body_img"), false));
                            }

                            supportQnaAdapter.notifyDataSetChanged();
                        } else {
                            supportQnaAdapter.notifyDataSetChanged();
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ShowAlert("", result.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                }catch (JSONException jsonE) {
                    Log.e("A", "Error : ", jsonE);
                    supportQnaAdapter.notifyDataSetChanged();
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    supportQnaAdapter.notifyDataSetChanged();
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            } else {
                // A null response shows the network-error alert and leaves the list as it was.
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }

            super.onPostExecute(s);
        }
    }

}
