package com.velterix.web.View.Support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support hub (bell button of the home and profile screens): notices, news, FAQ and my
 * questions, with the unread marks. Each mark compares the newest lists with what the screen
 * behind it stored when it was last left: user_support_noti_idx (notice row 0's id),
 * user_support_push_idx (news row 0's id) and user_support_question_idx (the id of the last
 * answered question in list order).
 */
public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int TYPE_NOTI = 0;
    private static final int TYPE_PUSH = 1;
    private static final int TYPE_QUESTION = 2;

    ImageButton closeBtn;
    private LinearLayout supportNotiBtn, supportPushBtn, supportQnaBtn, supportQuestionBtn;
    private TextView notiNewText, pushNewText, questionNewText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        AL.gSing().AA(this);
        SetObj();

        // The opener leaves its unread news count here; onResume refreshes it.
        SetBadge(pushNewText, (int) GC.gSing().G_MyNotiCount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every return, since the screens opened from here mark their lists read.
        new ToFromServerGetSupportNew().execute(TYPE_NOTI);
        new ToFromServerGetSupportNew().execute(TYPE_PUSH);
        new ToFromServerGetSupportNew().execute(TYPE_QUESTION);
    }

    private void SetObj() {
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        supportNotiBtn = findViewById(R.id.supportNotiBtn);
        supportNotiBtn.setOnClickListener(this);
        supportPushBtn = findViewById(R.id.supportPushBtn);
        supportPushBtn.setOnClickListener(this);
        supportQnaBtn = findViewById(R.id.supportQnaBtn);
        supportQnaBtn.setOnClickListener(this);
        supportQuestionBtn = findViewById(R.id.supportQuestionBtn);
        supportQuestionBtn.setOnClickListener(this);

        notiNewText = findViewById(R.id.notiNewText);
        pushNewText = findViewById(R.id.pushNewText);
        questionNewText = findViewById(R.id.questionNewText);
    }

    private void SetBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void OpenSupport(Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.topin_n, R.anim.hold);
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            AL.gSing().RA(SupportActivity.this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        } else if (view == supportNotiBtn) {
            OpenSupport(SupportNotiActivity.class);
        } else if (view == supportPushBtn) {
            OpenSupport(SupportPushActivity.class);
        } else if (view == supportQnaBtn) {
            OpenSupport(SupportQnaActivity.class);
        } else if (view == supportQuestionBtn) {
            OpenSupport(SupportQuestionActivity.class);
        }
    }

    /**
     * Reads one of the lists the support screens show and sets its mark. A failed read leaves
     * the mark as it was; the screen behind it reports the error when opened.
     */
    private class ToFromServerGetSupportNew extends AsyncTask<Integer, Void, String> {
        private int type;

        @Override
        protected String doInBackground(Integer... types) {
            type = types[0];
            String parameter = String.format("%s", GC.gSing().CommonParameter(getApplicationContext()));

            String url;
            if (type == TYPE_NOTI) {
                url = "https://support-api.example/SUPPORT/get_support_noti.php";
            } else if (type == TYPE_PUSH) {
                url = "https://support-api.example/SUPPORT/get_support_push.php";
            } else {
                url = "https://support-server.example/SUPPORT/get_support_question.php";
            }

            return Util.CommunicateServer.HttpPostData(url, parameter);
        }

        @Override
        protected void onPostExecute(String ServerRevMSG) {
            if (ServerRevMSG != null) {
                try {
                    JSONObject jsonObject = new JSONObject(ServerRevMSG);

                    JSONArray array = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    String result = array.getJSONObject(0).getString(getResources().getString(R.string.json_result_code));

                    if (result.equals("0")) {
                        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);

                        if (type == TYPE_NOTI) {
                            // Newest first: count the notices above the id stored on leaving the list.
                            double lastIdx = Double.longBitsToDouble(pref.getLong("user_support_noti_idx", Double.doubleToRawLongBits(0)));
                            int count = 0;
                            if (jsonObject.has("result_noti")) {
                                JSONArray notiAry = new JSONArray(jsonObject.getString("result_noti"));
                                for (int i = 0; i < notiAry.length() && notiAry.getJSONObject(i).getDouble("id") > lastIdx; i++) {
                                    count++;
                                }
                            }
                            SetBadge(notiNewText, count);
                        } else if (type == TYPE_PUSH) {
                            // Counted as the home screen counts its news badge.
                            double lastIdx = Double.valueOf(pref.getString("user_support_push_idx", "0"));
                            int count = 0;
                            if (jsonObject.has("result_push")) {
                                JSONArray pushAry = new JSONArray(jsonObject.getString("result_push"));
                                for (int i = 0; i < pushAry.length(); i++) {
                                    double id = Double.valueOf(pushAry.getJSONObject(i).getString("id"));
                                    if (i == 0) {
                                        GC.gSing().G_MyNotiLastIdx = id;
                                    }
                                    if (id > lastIdx) {
                                        count++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            GC.gSing().G_MyNotiCount = count;
                            SetBadge(pushNewText, count);
                        } else {
                            // SupportQuestionActivity stores the id of the last answered question
                            // in list order, which the server gives oldest first: a different one
                            // now means an answer not yet seen.
                            double lastIdx = Double.longBitsToDouble(pref.getLong("user_support_question_idx", Double.doubleToRawLongBits(0)));
                            boolean isNew = false;
                            if (jsonObject.has("result_question")) {
                                JSONArray questionAry = new JSONArray(jsonObject.getString("result_question"));
                                for (int i = 0; i < questionAry.length(); i++) {
                                    JSONObject object = questionAry.getJSONObject(i);
                                    if (!object.getString("answer").equals("")) {
                                        isNew = object.getDouble("id") != lastIdx;
                                    }
                                }
                            }
                            if (isNew) {
                                questionNewText.setText(getString(R.string.SUPPORT_NEW_MARK));
                                questionNewText.setVisibility(View.VISIBLE);
                            } else {
                                questionNewText.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                }
            }
            super.onPostExecute(ServerRevMSG);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AL.gSing().RA(SupportActivity.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }
}
