/*
 * Builds a push message for one group and either sends it at once or schedules it for a chosen
 * date and time, while listing the group's pending scheduled pushes, each of which can be deleted.
 * SetObj reads the launching intent's extras and wires every view to this activity as its
 * listener. Each onResume refreshes the group from the server. Five AsyncTasks post URL-encoded
 * forms and, on result code "0", rebuild the pending list, the remaining-count and member-count
 * labels and the send button's look, while "1000" shows the message and logs out. The uploaded
 * image path lives in shared preferences under "user_noti_img_path" with the
 * "user_noti_img_path_en" flag, so the upload screen and this one stay in step, and leaving the
 * screen asks the server to delete that image.
 */
package com.velterix.web.View.Noti;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Dialog.Noti.PushImgUpload;
import com.velterix.web.Dialog.Noti.PushLatterSetDate;
import com.velterix.web.Dialog.Noti.PushLatterSetTime;
import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Noti.NotiPushObjectAdapter;
import com.velterix.web.List.Noti.NotiPushObjectList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, check-change, text-change and adapter-delete listener, so every
 * handler works directly on the view fields below and on the two counters.
 */
public class NotiSetActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, NotiPushObjectAdapter.NotiPushObjectAdapterInterface {
    //남은 푸시 수와 그룹 멤버 수
    private int pushCount_i = 0;
    /**
     * Parsed from the "gcount" extra in SetObj and overwritten from "group_info" in each
     * successful reply. It is forwarded as an int "gcount" extra to the use-list and app-icon
     * screens and compared with pushCount_i to pick the send button's look.
     */
    private int groupCount_i = 0;

    //xml 변수
    /**********************************************
     * activity_noti_set.xml 참조변수
     **********************************************/
    private ConstraintLayout loadingLayout; //로딩레이아웃
    private ImageButton closeBtn; //닫기버튼 이미지 버튼
    private ImageButton backBtn; //백버튼 이미지 버튼
    private TextView groupName; //그룹 이름 텍스트
    private TextView groupCount; //그룹 멤버 수 텍스트
    private TextView cannotPush; //푸시 불가능 텍스트
    private Button ImgSelectBtn; //이미지 선택 버튼
    private TextView imageName; //이미지 이름 텍스트
    private EditText push_title; //푸시 타이틀 에딧
    private TextView push_title_count; //푸시 타이틀 글자 수
    private EditText push_body; //푸시 내용 에딧
    private Button nextBtn; // 다음 버튼
    private TextView notiCount; //100지 알림 텍스트
    private CheckBox enableCheck; //체크 박스
    private LinearLayout dateTimeLayout; //시간과 날짜 레이아웃
    private LinearLayout dateBtn; //날짜 버튼 레이아웃
    private LinearLayout timeBtn; //시간 버튼 레이아웃
    private TextView dateTextView; //날짜 텍스트
    private TextView timeTextView; //시간 텍스트
    private Button useListBtn; //100지 사용 내역
    private Button iAppBtn; //앱 아이콘 등록
    private ListView listView; //푸시 등록 리스트 뷰
    /**
     * The adapter keeps a reference to this same list, so server replies clear and refill it in
     * place and then call notifyDataSetChanged. Replacing the instance would leave the ListView
     * showing stale rows.
     */
    private ArrayList<NotiPushObjectList> notiPushObjectList; //리스트뷰에 올리기 위해 어레이 리스트
    private NotiPushObjectAdapter notiPushObjectAdapter; //리스트뷰를 위해
    /**
     * The field is checked with a post-increment, so retries run while it reads 0, 1 or 2. The
     * fourth failure stops the chain. The count belongs to the activity instance and is shared by
     * every delete task it starts.
     */
    private int imgDeleteRetry = 0; //이미지 삭제를 다시 보낸 횟수 (3번까지)

    //폼 파라미터 값 인코딩
    private static String encodeParam(String value) {
        // String.valueOf turns a null argument into the text "null" instead of throwing, so a
        // missing intent extra is sent as that word. URLEncoder uses form encoding, so a space
        // becomes '+' and "a&b" becomes "a%26b". The encoded value can then sit safely between the
        // '&'-joined fields.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch should not run.
            // Wrapping the checked exception keeps the helper usable inside String.format calls.
            throw new IllegalStateException(e);
        }
    }

    /**********************************************
     * 기본 라이프 사이클
     **********************************************/
    //super에서 onCreate()함수 호출하고 layout을 설정한다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_set);
        AL.gSing().AA(this);
        // SetObj looks views up by id, so it must come after setContentView. It also clears the
        // stored image path before the first onResume reads it.
        SetObj();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again whenever the user returns from the image upload,
        // date, time, use-list or app-icon screens. The image state and the group data are re-read
        // here rather than in onCreate for that reason.
        super.onResume();

        //이미지 file 이름
        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        // When the flag is set, the stored path is the image chosen for this push and is shown as
        // its name. The same text is later sent as push_img.
        if (sf.getBoolean("user_noti_img_path_en", false)) {
            imageName.setText(sf.getString("user_noti_img_path",""));
        } else {
            // When the flag is off but a path is still stored, the upload is treated as abandoned
            // and deleted from the server. ToFromServerSetNotiImgDelete clears the path and the
            // label once the server returns "0".
            if (!sf.getString("user_noti_img_path","").equals("")) {

                //업로드해 둔 이미지를 서버에서 지운다
                new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }
        }

        //그룹 정보 받는 서버에 접속한다
        Intent intent = getIntent();
        // The group name comes from the "gname" extra. The reply replaces the pending list and
        // both counters, so changes made on child screens show up after returning.
        new NotiSetActivity.ToFromServerGetGroupInfo().execute(intent.getStringExtra("gname"));
    }

    //종료
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //백버튼
    @Override
    public void onBackPressed() {
        // The superclass already finishes the activity here. The steps below still start the image
        // delete so an uploaded but unsent image is removed from the server.
        super.onBackPressed();
        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        if (!sf.getString("user_noti_img_path","").equals("")) {

            //업로드해 둔 이미지를 서버에서 지운다
            new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
        }
        AL.gSing().RA(this);
        finish();
    }

    //xml 변수 만들기
    private void SetObj() {
        //넘오온값을 받기위해
        Intent intent = getIntent();
        // This defaults to 0 when the extra is absent, which puts the screen into the cannot-push
        // state below until the server reply says otherwise.
        pushCount_i = intent.getIntExtra("push_count", 0);
        // "gcount" arrives as a String extra. Integer.parseInt throws NumberFormatException for
        // null or non-numeric text, which aborts onCreate.
        groupCount_i = Integer.parseInt(intent.getStringExtra("gcount"));

        //로딩 레이아웃
        loadingLayout = findViewById(R.id.loadingLayout);

        //닫기 버튼
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        //백버튼 이미지 버튼
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        //그룹 이름 텍스트
        groupName = findViewById(R.id.groupName);
        groupName.setText(intent.getStringExtra("gname"));

        //그룹 멤버 수 텍스트
        groupCount = findViewById(R.id.groupCount);
        // The raw "gcount" string is shown with the member suffix here. Later server replies
        // reformat this label from the parsed integer instead.
        groupCount.setText(String.format("%s%s", intent.getStringExtra("gcount"), getResources().getString(R.string.GROUP_SPACE_COUNT)));

        //푸시 불가능 텍스트
        cannotPush = findViewById(R.id.cannotPush);

        //선택된 푸시 이미지 경로 초기화
        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("user_noti_img_path", "");
        // Only the path is reset here, and commit writes it synchronously so the onResume that
        // follows sees an empty path. The "_en" flag keeps whatever value it had.
        editor.commit();

        //이미지 파일 올릴때 사진 이름을 보여줄 텍스트
        imageName = findViewById(R.id.imageName);

        //푸시 이미지 선택 버튼
        ImgSelectBtn = findViewById(R.id.ImgSelectBtn);
        // The upload screen is started without a result code. Its outcome comes back only through
        // the preference keys that onResume reads.
        ImgSelectBtn.setOnClickListener(this);

        //푸시 타이틀 글자 수 텍스트
        push_title_count = findViewById(R.id.push_title_count);

        //푸시 메세지 타이틀 에딧
        push_title = findViewById(R.id.push_title);
        // Only the title has a watcher. afterTextChanged uses it to keep the character counter
        // next to the title up to date.
        push_title.addTextChangedListener(this);

        // 푸시 메세지 내용 에딧
        push_body = findViewById(R.id.push_body);

        //다음 버튼
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        //남은 푸시 수 텍스트
        notiCount = findViewById(R.id.notiCount);
        // The label is the count followed by a fixed suffix string. onClick recovers the number by
        // removing that suffix, so both places must use the same format. For example, a count of
        // 12 becomes "12" plus the suffix and parses back to 12.
        notiCount.setText(String.format("%d%s", intent.getIntExtra("push_count",0), getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));

        //체크 화면
        enableCheck = findViewById(R.id.enableCheck);
        // Toggling the box shows or hides the date and time row. On the send button, its state
        // decides between a scheduled push and an immediate one.
        enableCheck.setOnCheckedChangeListener(this);

        //날짜와 시간 레이아웃
        dateTimeLayout = findViewById(R.id.dateTimeLayout);

        //날짜 레이아웃
        dateBtn = findViewById(R.id.dateBtn);

        //시간 레이아웃
        timeBtn = findViewById(R.id.timeBtn);

        //날짜 클릭
        dateBtn.setOnClickListener(this);

        //시간 클릭
        timeBtn.setOnClickListener(this);

        //날짜 텍스트
        dateTextView = findViewById(R.id.dateTextView);

        //시간 텍스트
        timeTextView = findViewById(R.id.timeTextView);

        //푸시 사용 내역 버튼
        useListBtn = findViewById(R.id.useListBtn);
        useListBtn.setOnClickListener(this);

        //앱 아이콘 버튼
        iAppBtn = findViewById(R.id.iAppBtn);
        // Both this button and the use-list button forward gid, gname, the member count and the
        // remaining push count to their screens.
        iAppBtn.setOnClickListener(this);

        //등록된 푸시 보여주기 위해서...
        notiPushObjectList = new ArrayList<>();

        //아이템 보여주기 위해
        listView = findViewById(R.id.listView);

        //리스트 부
        notiPushObjectAdapter = new NotiPushObjectAdapter(this, R.layout.list_noti_object, notiPushObjectList);
        // This registers the delete callback, so a row's delete action reaches onItemDeleteChanged
        // with that row's position in notiPushObjectList.
        notiPushObjectAdapter.setOnNotiPushObjectAdapterInterface(this);
        listView.setAdapter(notiPushObjectAdapter);

        //푸시를 보낼수 있는 상황인지를 체크 하기 위해서
        if (intent.getIntExtra("push_count", 0) == 0) {
            // The initial state only checks for zero remaining pushes. Server replies apply a
            // stricter three-way rule that also compares the count with the member count.
            cannotPush.setVisibility(View.VISIBLE);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        } else {
            cannotPush.setVisibility(View.GONE);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }
    }

    /**********************************************
     * Alert
     **********************************************/
    private void ShowAlert(
            String title,
            String message,
            String positivaText,
            String negativeText,
            Boolean isNegative,
            int actionType) {
        // Every server error path ends in this method, so hiding the overlay here also ends the
        // loading state when a request fails.
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(positivaText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (actionType) {
                    default:
                        break;
                }
            }
        });
        // Only a dialog with a negative button can be dismissed by back or an outside tap. A
        // single-button alert must be closed with its positive button.
        if (isNegative) {
            alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (actionType) {
                        default:
                            break;
                    }
                }
            });
            alert.setCancelable(true);
        } else {
            alert.setCancelable(false);
        }


        // Replies can arrive after the activity has started finishing. Showing a dialog on a
        // finished window fails, so the alert is skipped then.
        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode, not requestCode. The date and time pickers must finish with
        // codes 6 and 7 for their values to reach this screen.
        switch (resultCode) {
            case 6: //날짜 예약
                // A null or empty "SelectDate" puts back the placeholder text in light gray. The
                // placeholder doubles as the "no date chosen" marker that onClick checks, so it
                // must stay identical to the resource string.
                if (data.getStringExtra("SelectDate") != null) {
                    if (data.getStringExtra("SelectDate").equals("")) {
                        dateTextView.setText(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT));
                        dateTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                    } else {
                        // A real date is shown in dark gray. This exact text is what gets sent as
                        // push_date for a scheduled push.
                        dateTextView.setText(data.getStringExtra("SelectDate"));
                        dateTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                    }
                } else {
                    dateTextView.setText(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT));
                    dateTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                }
                break;
            case 7: //시간 예약
                // This works like the date case. An empty or missing "SelectTime" restores the
                // time placeholder, which onClick treats as "no time chosen".
                if (data.getStringExtra("SelectTime") != null) {
                    if (data.getStringExtra("SelectTime").equals("")) {
                        timeTextView.setText(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT));
                        timeTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                    } else {
                        timeTextView.setText(data.getStringExtra("SelectTime"));
                        timeTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                    }
                } else {
                    timeTextView.setText(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT));
                    timeTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon repeats onBackPressed: it deletes any uploaded image from the server, then
        // closes only this screen.
        if (v == backBtn) {
            SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            if (!sf.getString("user_noti_img_path","").equals("")) {

                //업로드해 둔 이미지를 서버에서 지운다
                new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }
            AL.gSing().RA(this);
            finish();
        } else if (v == closeBtn) {
            SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            if (!sf.getString("user_noti_img_path","").equals("")) {

                //업로드해 둔 이미지를 서버에서 지운다
                new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }
            AL.gSing().PRA("View.Noti.NotiSetActivity");
            AL.gSing().PRA("View.Noti.NotiActivity");
            AL.gSing().PRA("View.Noti.NotiSetUseListActivity");
            AL.gSing().PRA("View.Noti.NotiSetIApp");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        } else if (v == ImgSelectBtn) {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing upload screen instance if one
            // is already on the stack.
            Intent intent = new Intent(getApplicationContext(), PushImgUpload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (v == nextBtn) {
            // Title and body are compared as whole strings, so text made only of spaces passes
            // this check.
            if (push_title.getText().toString().equals("") || push_body.getText().toString().equals("")) { //푸시 제목이나 본문이 비워 있다면 문제..
                Toast.makeText(this, getString(R.string.TOAST_NOTI_EMPTY), Toast.LENGTH_SHORT).show();
            } else {
                if (enableCheck.isChecked()) { //예약 ? ===> 예약일때는 시간을 꼭 넣을 수 있도록 만들자...
                    // The placeholder texts are the only record that no date or time was picked.
                    // Renaming those string resources without updating these comparisons would let
                    // a scheduled push go out with placeholder text.
                    if (dateTextView.getText().equals(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT)) ||
                            timeTextView.getText().equals(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT))) {
                        Toast.makeText(this, getString(R.string.TOAST_NOTI_LATTER_NOT_DATA_ERROR), Toast.LENGTH_SHORT).show();
                    } else {
                        //예약 푸시 메세지 설정 == 예약 누적된 리스트 받아 온다
                        Intent intent = getIntent();
                        // The argument order must match ToFromServerSetLatterPush.doInBackground:
                        // name, member count, title, body, image, date, then time. The image
                        // argument is the label text, which holds the stored upload path or is
                        // empty.
                        new NotiSetActivity.ToFromServerSetLatterPush().execute(
                                intent.getStringExtra("gname"),
                                intent.getStringExtra("gcount"),
                                push_title.getText().toString(),
                                push_body.getText().toString(),
                                imageName.getText().toString(),
                                dateTextView.getText().toString(),
                                timeTextView.getText().toString()
                        );
                    }
                } else {
                    //즉시 푸시 메세지 전송
                    Intent intent = getIntent();
                    // Same as the scheduled call minus date and time. The order must match
                    // ToFromServerSetSendPush's five indices.
                    new NotiSetActivity.ToFromServerSetSendPush().execute(
                            intent.getStringExtra("gname"),
                            intent.getStringExtra("gcount"),
                            push_title.getText().toString(),
                            push_body.getText().toString(),
                            imageName.getText().toString()
                    );
                }
            }
        } else if (v == dateBtn) { //날짜 예약 다이얼로그 오픈
            Intent intent = new Intent(getApplicationContext(), PushLatterSetDate.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 6 matches the result code handled in onActivityResult, although that
            // method switches on the result code.
            startActivityForResult(intent, 6);
        } else if (v == timeBtn) { //시간 예약 다이얼로그 오픈
            // A time cannot be chosen before a date. The check is again the comparison against the
            // date placeholder text.
            if (dateTextView.getText().equals(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT))) {
                Toast.makeText(this, getString(R.string.TOAST_NOTI_LATTER_NOT_DATE_ERROR), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), PushLatterSetTime.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // getText returns a CharSequence, so the extra is stored as a CharSequence rather
                // than a String.
                intent.putExtra("SelectDate", dateTextView.getText());
                startActivityForResult(intent, 7);
            }
        } else if (v == useListBtn) { //100지 리스트
            Intent intent = getIntent();
            Intent nintent = new Intent(getApplicationContext(), NotiSetUseListActivity.class);
            nintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nintent.putExtra("gid", intent.getStringExtra("gid"));
            nintent.putExtra("gname", intent.getStringExtra("gname"));
            // Here gcount is sent as an int, while this screen reads its own "gcount" extra as a
            // String, so the receiving screen must read it with the int getter.
            nintent.putExtra("gcount", groupCount_i);
            // The remaining count is parsed back from the label rather than taken from
            // pushCount_i. If the label held anything besides digits and the suffix, parseInt
            // would throw.
            nintent.putExtra("push_count", Integer.parseInt(notiCount.getText().toString().replace(getResources().getString(R.string.NOTI_SET_NOTI_COUNT),"")));
            startActivity(nintent);
        } else if (v == iAppBtn) { //앱 아이콘 등록
            Intent intent = getIntent();
            Intent nintent = new Intent(getApplicationContext(), NotiSetIApp.class);
            nintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nintent.putExtra("gid", intent.getStringExtra("gid"));
            nintent.putExtra("gname", intent.getStringExtra("gname"));
            nintent.putExtra("gcount", groupCount_i);
            // This repeats the use-list extras exactly, including the int member count and the
            // count recovered from the label.
            nintent.putExtra("push_count", Integer.parseInt(notiCount.getText().toString().replace(getResources().getString(R.string.NOTI_SET_NOTI_COUNT),"")));
            startActivity(nintent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every time the box is checked, both fields are reset to their placeholders. Unchecking
        // and re-checking therefore discards an earlier pick, while unchecking alone only hides
        // the row.
        if (isChecked) {
            dateTimeLayout.setVisibility(View.VISIBLE);
            dateTextView.setText(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT));
            dateTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
            timeTextView.setText(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT));
            timeTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
        } else {
            dateTimeLayout.setVisibility(View.GONE);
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
        // The count is in UTF-16 code units, so a two-syllable Korean title shows "2/20". The 20
        // is only printed here; this method does not trim longer input.
        int length = s.toString().length(); //받아들일 텍스트의 길이를 구한다
        push_title_count.setText(String.format("%s/20", length));
    }

    //예약된 푸시 삭제
    @Override
    public void onItemDeleteChanged(int position) {
        // The position indexes the adapter's backing list. The row's id, gid and gcount travel
        // with the current group name label in the order that ToFromServerSetLatterPushDelete
        // expects.
        new ToFromServerSetLatterPushDelete().execute(
                notiPushObjectList.get(position).get_id(),
                notiPushObjectList.get(position).get_gid(),
                groupName.getText().toString(),
                notiPushObjectList.get(position).get_gcount()
        );
    }

    //업로드된 푸시 이미지 삭제 Server 작업 ToFromServerSetNotiImgDelete
    //파라미터 = 이미지 경로
    private class ToFromServerSetNotiImgDelete extends AsyncTask<String, Void, String> {
        // 보내기전 작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 서버 전송 작업
        @Override
        protected String doInBackground(String... params) {
            // The form body is the shared prefix from GC, followed by image set to the encoded
            // path passed as the only argument.
            String param = String.format("%s&image=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0])
            );
            Log.e("A", "ToFromServerSetNotiImgDelete request = https://pushgroup.example/PUSH/IMG/up_img_delete.php");

            // A null return counts as failure in onPostExecute and triggers a retry.
            return Util.CommunicateServer.HttpPostData("https://pushgroup.example/PUSH/IMG/up_img_delete.php", param);
        }

        // 결과 받은 후 처리
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Every reply is expected to carry, under the key from R.string.json_result, a
                    // JSON array given as a string. Its first element holds the result code and
                    // message.
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetNotiImgDelete jsonObject = " + jsonObject);
                    JSONArray resultArr = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = resultArr.getJSONObject(0);

                    // Only "0" confirms the delete. The stored path and the label are then cleared
                    // so later resumes and sends do not use the removed image.
                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putString("user_noti_img_path", "");
                        editor.commit();
                        imageName.setText("");
                    } else if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                        GC.gSing().LogOut(NotiSetActivity.this);
                    } else {
                        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        // A retry re-reads the stored path instead of reusing the original
                        // argument, so it always targets the path currently in preferences.
                        if (imgDeleteRetry++ < 3) new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    }
                } catch (JSONException e) {
                    SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    // A malformed reply or one missing the result key counts as a failure and uses
                    // the same bounded retry.
                    if (imgDeleteRetry++ < 3) new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    Log.e("A", "Error : ", e);
                } catch (Exception e) {
                    SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                    // Any other exception, such as a missing code field, also uses the shared
                    // retry counter.
                    if (imgDeleteRetry++ < 3) new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
                    Log.e("A", "Error : ", e);
                }
            } else {
                SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                // No reply at all is retried in the same way, while imgDeleteRetry stays below
                // three.
                if (imgDeleteRetry++ < 3) new NotiSetActivity.ToFromServerSetNotiImgDelete().execute(sf.getString("user_noti_img_path",""));
            }
            super.onPostExecute(result);
        }
    }

    //그룹 정보를 받아오기 위한 Server 작업 ToFromServerGetGroupInfo
    //파라미터 = 그룹이름
    private class ToFromServerGetGroupInfo extends AsyncTask<String, Void, String> {
        // 보내기전 작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay shown here is hidden by the success branches that fill the list or the
            // group info, or by ShowAlert on errors.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // 서버 전송 작업
        @Override
        protected String doInBackground(String... params) {
            // Only the group name is sent after the shared prefix. The server resolves the group
            // from that name.
            String param = String.format("%s&gname=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0])
            );
            Log.e("A", "ToFromServerGetGroupInfo request");

            return Util.CommunicateServer.HttpPostData("https://pushgroup.example/GROUP/get_group_info.php", param);
        }

        // 결과 받은 후 처리
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetGroupInfo jsonObject = " + jsonObject);
                    JSONArray resultArr = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = resultArr.getJSONObject(0);

                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        //대기중인 예약 푸시 목록
                        if (jsonObject.has("push_latter_info")) {
                            JSONArray push_latter_info = new JSONArray(jsonObject.getString("push_latter_info"));
                            if (push_latter_info.length() != 0) { //대기중인 게 있어
                                loadingLayout.setVisibility(View.GONE);

                                // Clearing before refilling makes the list an exact copy of the
                                // server's pending pushes with no duplicates.
                                notiPushObjectList.clear();
                                for (int i = 0; i < push_latter_info.length(); i++) {
                                    JSONObject push_latter_info_j = push_latter_info.getJSONObject(i);
                                    notiPushObjectList.add(new NotiPushObjectList(
                                            push_latter_info_j.getString("push_timestemp"),
                                            push_latter_info_j.getString("gid"),
                                            push_latter_info_j.getString("push_date"),
                                            push_latter_info_j.getString("push_time"),
                                            push_latter_info_j.getString("push_title"),
                                            push_latter_info_j.getString("gcount"),
                                            push_latter_info_j.getString("push_body"),
                                            push_latter_info_j.getString("push_img")
                                    ));
                                }
                                notiPushObjectAdapter.notifyDataSetChanged();
                            } else {
                                // An empty array or an absent key both empty the list, so a pushed
                                // reply with nothing pending removes stale rows.
                                notiPushObjectList.clear();
                                notiPushObjectAdapter.notifyDataSetChanged();
                            }
                        } else {
                            notiPushObjectList.clear();
                            notiPushObjectAdapter.notifyDataSetChanged();
                        }

                        //그룹 정보 갱신한다.
                        if (jsonObject.has("group_info")) {
                            JSONArray group_info = new JSONArray(jsonObject.getString("group_info"));
                            if (group_info.length() != 0) { //그룹 정보가 있다면
                                loadingLayout.setVisibility(View.GONE);
                                // Only the first element of "group_info" is used. push_count is
                                // read as an int and gcount as a numeric string.
                                JSONObject group_info_j = group_info.getJSONObject(0);

                                Log.e("A", "gname == " + group_info_j.getString("gname"));
                                Log.e("A", "gcount == " + group_info_j.getString("gcount"));
                                Log.e("A", "push_count == " + group_info_j.getInt("push_count"));

                                pushCount_i = group_info_j.getInt("push_count"); //전역 변수로 넣어 주고....
                                groupCount_i = Integer.parseInt(group_info_j.getString("gcount"));
                                notiCount.setText(String.format("%d%s", pushCount_i, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
                                // Unlike SetObj, this label is built from the parsed integer, so
                                // "08" from the server would show as 8.
                                groupCount.setText(String.format("%d%s", groupCount_i, getResources().getString(R.string.GROUP_SPACE_COUNT)));

                                // There are three cases. Zero remaining shows the warning. A
                                // remaining count at or above the member count shows ready. Fewer
                                // remaining than members shows the warning. For example, 5
                                // remaining for 8 members is not ready, and 8 for 8 is ready.
                                if (pushCount_i == 0) { //푸시 보내면 안된다
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                } else if (pushCount_i >= groupCount_i) {
                                    cannotPush.setVisibility(View.GONE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                                } else {
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                }
                            }
                        }
                    } else if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                        GC.gSing().LogOut(NotiSetActivity.this);
                    } else {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    // A parse failure is reported with the generic network message, not the server
                    // text.
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    // This branch also catches NumberFormatException from parsing gcount, which
                    // likewise ends in the network message.
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                }
            } else {
                // A null reply means the request itself failed. The alert also hides the loading
                // overlay.
                ShowAlert("",
                        getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK),
                        "",
                        false,
                        3);
            }
            super.onPostExecute(result);
        }
    }

    //예약 푸시 삭제 Server 작업 ToFromServerSetLatterPushDelete
    //파라미터 = id, gid, 그룹이름, 그룹 멤버 수
    private class ToFromServerSetLatterPushDelete extends AsyncTask<String, Void, String> {
        // 보내기전 작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // 서버 전송 작업
        @Override
        protected String doInBackground(String... params) {
            // The four encoded fields follow the shared prefix in the same order
            // onItemDeleteChanged passes them: id, gid, gname, gcount.
            String param = String.format("%s&id=%s&gid=%s&gname=%s&gcount=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0]),
                    encodeParam(params[1]),
                    encodeParam(params[2]),
                    encodeParam(params[3])
            );
            Log.e("A", "ToFromServerSetLatterPushDelete request");

            return Util.CommunicateServer.HttpPostData("https://pushgroup.example/PUSH/SEND/set_push_latter_delete.php", param);
        }

        // 결과 받은 후 처리
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetLatterPushDelete jsonObject = " + jsonObject);
                    JSONArray resultArr = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = resultArr.getJSONObject(0);

                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        //전송 결과
                        if (jsonObject.has("push_result")) {
                            JSONArray json_push_result = new JSONArray(jsonObject.getString("push_result"));
                            JSONObject json_push_result_j = json_push_result.getJSONObject(0);
                            ShowAlert("",
                                    json_push_result_j.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK),
                                    "",
                                    false,
                                    3);
                        }

                        //대기중인 예약 푸시 목록
                        if (jsonObject.has("push_latter_info")) {
                            JSONArray push_latter_info = new JSONArray(jsonObject.getString("push_latter_info"));
                            // The reply carries the updated pending list, so the deleted row
                            // disappears by rebuilding the list rather than by removing the item
                            // at its position.
                            if (push_latter_info.length() != 0) { //대기중인 게 있어
                                loadingLayout.setVisibility(View.GONE);

                                notiPushObjectList.clear();
                                for (int i = 0; i < push_latter_info.length(); i++) {
                                    JSONObject push_latter_info_j = push_latter_info.getJSONObject(i);
                                    notiPushObjectList.add(new NotiPushObjectList(
                                            push_latter_info_j.getString("push_timestemp"),
                                            push_latter_info_j.getString("gid"),
                                            push_latter_info_j.getString("push_date"),
                                            push_latter_info_j.getString("push_time"),
                                            push_latter_info_j.getString("push_title"),
                                            push_latter_info_j.getString("gcount"),
                                            push_latter_info_j.getString("push_body"),
                                            push_latter_info_j.getString("push_img")
                                    ));
                                }
                                notiPushObjectAdapter.notifyDataSetChanged();
                            } else {
                                notiPushObjectList.clear();
                                notiPushObjectAdapter.notifyDataSetChanged();
                            }
                        } else {
                            notiPushObjectList.clear();
                            notiPushObjectAdapter.notifyDataSetChanged();
                        }

                        //그룹 정보 갱신한다.
                        if (jsonObject.has("group_info")) {
                            JSONArray group_info = new JSONArray(jsonObject.getString("group_info"));
                            // Refreshing the counters here keeps the send button's state correct
                            // after a delete changes the remaining count.
                            if (group_info.length() != 0) { //그룹 정보가 있다면
                                loadingLayout.setVisibility(View.GONE);
                                JSONObject group_info_j = group_info.getJSONObject(0);

                                Log.e("A", "gname == " + group_info_j.getString("gname"));
                                Log.e("A", "gcount == " + group_info_j.getString("gcount"));
                                Log.e("A", "push_count == " + group_info_j.getInt("push_count"));

                                pushCount_i = group_info_j.getInt("push_count"); //전역 변수로 넣어 주고....
                                groupCount_i = Integer.parseInt(group_info_j.getString("gcount"));
                                notiCount.setText(String.format("%d%s", pushCount_i, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
                                groupCount.setText(String.format("%d%s", groupCount_i, getResources().getString(R.string.GROUP_SPACE_COUNT)));

                                // This uses the same three-way rule as the group-info reply, so
                                // the button's look depends only on the latest server counts.
                                if (pushCount_i == 0) { //푸시 보내면 안된다
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                } else if (pushCount_i >= groupCount_i) {
                                    cannotPush.setVisibility(View.GONE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                                } else {
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                }
                            }
                        }
                    } else if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                        GC.gSing().LogOut(NotiSetActivity.this);
                    } else {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                }
            } else {
                ShowAlert("",
                        getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK),
                        "",
                        false,
                        3);
            }
            super.onPostExecute(result);
        }
    }

    //예약 푸시 등록 Server 작업 ToFromServerSetLatterPush
    //파라미터 = 그룹이름, 그룹 멤버 수, 제목, 내용, 이미지, 날짜, 시간
    private class ToFromServerSetLatterPush extends AsyncTask<String, Void, String> {
        // 보내기전 작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // 서버 전송 작업
        @Override
        protected String doInBackground(String... params) {
            // The date and time are the texts shown in the two labels, sent as they are. The image
            // field is the label text, possibly empty.
            String param = String.format("%s&gname=%s&gcount=%s&push_title=%s&push_body=%s&push_img=%s&push_date=%s&push_time=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0]),
                    encodeParam(params[1]),
                    encodeParam(params[2]),
                    encodeParam(params[3]),
                    encodeParam(params[4]),
                    encodeParam(params[5]),
                    encodeParam(params[6])
            );
            Log.e("A", "ToFromServerSetLatterPush request");

            return Util.CommunicateServer.HttpPostData("https://pushgroup.example/PUSH/SEND/set_push_latter.php", param);
        }

        // 결과 받은 후 처리
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetLatterPush jsonObject = " + jsonObject);
                    JSONArray resultArr = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = resultArr.getJSONObject(0);

                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        // The overlay is hidden first, so it is gone even if neither
                        // "push_latter_info" nor "group_info" is present.
                        loadingLayout.setVisibility(View.GONE);

                        //대기중인 예약 푸시 목록
                        if (jsonObject.has("push_latter_info")) {
                            JSONArray push_latter_info = new JSONArray(jsonObject.getString("push_latter_info"));
                            if (push_latter_info.length() != 0) { //대기중인 게 있어
                                loadingLayout.setVisibility(View.GONE);

                                // The reply's pending list already includes the push that was just
                                // scheduled, so the rebuilt list shows it with no local insert.
                                notiPushObjectList.clear();
                                for (int i = 0; i < push_latter_info.length(); i++) {
                                    JSONObject push_latter_info_j = push_latter_info.getJSONObject(i);
                                    notiPushObjectList.add(new NotiPushObjectList(
                                            push_latter_info_j.getString("push_timestemp"),
                                            push_latter_info_j.getString("gid"),
                                            push_latter_info_j.getString("push_date"),
                                            push_latter_info_j.getString("push_time"),
                                            push_latter_info_j.getString("push_title"),
                                            push_latter_info_j.getString("gcount"),
                                            push_latter_info_j.getString("push_body"),
                                            push_latter_info_j.getString("push_img")
                                    ));
                                }
                                notiPushObjectAdapter.notifyDataSetChanged();
                            } else {
                                notiPushObjectList.clear();
                                notiPushObjectAdapter.notifyDataSetChanged();
                            }
                        } else {
                            notiPushObjectList.clear();
                            notiPushObjectAdapter.notifyDataSetChanged();
                        }

                        //그룹 정보 갱신한다.
                        if (jsonObject.has("group_info")) {
                            JSONArray group_info = new JSONArray(jsonObject.getString("group_info"));
                            if (group_info.length() != 0) { //그룹 정보가 있다면
                                loadingLayout.setVisibility(View.GONE);
                                JSONObject group_info_j = group_info.getJSONObject(0);

                                Log.e("A", "gname == " + group_info_j.getString("gname"));
                                Log.e("A", "gcount == " + group_info_j.getString("gcount"));
                                Log.e("A", "push_count == " + group_info_j.getInt("push_count"));

                                // The remaining count reported after scheduling replaces the local
                                // value and feeds the label and the button state below.
                                pushCount_i = group_info_j.getInt("push_count"); //전역 변수로 넣어 주고....
                                groupCount_i = Integer.parseInt(group_info_j.getString("gcount"));
                                notiCount.setText(String.format("%d%s", pushCount_i, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
                                groupCount.setText(String.format("%d%s", groupCount_i, getResources().getString(R.string.GROUP_SPACE_COUNT)));

                                if (pushCount_i == 0) { //푸시 보내면 안된다
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                } else if (pushCount_i >= groupCount_i) {
                                    cannotPush.setVisibility(View.GONE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                                } else {
                                    cannotPush.setVisibility(View.VISIBLE);
                                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                                }
                            }
                        }

                        // After scheduling, the form is emptied. The checkbox keeps its state, but
                        // the date and time go back to placeholders, so the next scheduled push
                        // needs a new pick.
                        push_title.setText("");
                        push_body.setText("");
                        imageName.setText("");
                        SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putString("user_noti_img_path", "");
                        // The path and flag are both cleared, so the next onResume neither shows
                        // the sent image's name nor asks the server to delete it.
                        editor.putBoolean("user_noti_img_path_en", false);
                        editor.commit();
                        dateTextView.setText(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT));
                        dateTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                        timeTextView.setText(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT));
                        timeTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                    } else if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                        GC.gSing().LogOut(NotiSetActivity.this);
                    } else {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                }
            } else {
                ShowAlert("",
                        getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK),
                        "",
                        false,
                        3);
            }
            super.onPostExecute(result);
        }
    }

    //즉시 푸시 전송 Server 작업 ToFromServerSetSendPush
    //파라미터 = 그룹이름, 그룹 멤버 수, 제목, 내용, 이미지
    private class ToFromServerSetSendPush extends AsyncTask<String, Void, String> {
        // 보내기전 작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // 서버 전송 작업
        @Override
        protected String doInBackground(String... params) {
            // Five encoded fields follow the shared prefix: name, member count, title, body and
            // image.
            String param = String.format("%s&gname=%s&gcount=%s&push_title=%s&push_body=%s&push_img=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0]),
                    encodeParam(params[1]),
                    encodeParam(params[2]),
                    encodeParam(params[3]),
                    encodeParam(params[4])
            );
            Log.e("A", "ToFromServerSetSendPush request");

            return Util.CommunicateServer.HttpPostData("https://pushgroup.example/PUSH/SEND/set_send_push.php", param);
        }

        // 결과 받은 후 처리
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetSendPush jsonObject = " + jsonObject);
                    JSONArray resultArr = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject resultObject = resultArr.getJSONObject(0);

                    if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(View.GONE);

                        //결과 받는 부분
                        JSONArray result_push_result = new JSONArray(jsonObject.getString("result_push_result"));
                        if (result_push_result.length() != 0) { //전송 결과가 있다면
                            String json_push_result_data = result_push_result.getString(0);
                            Log.e("A", "json_push_result_data == " + json_push_result_data);
                            // Success is detected by the exact text "success":1 with no space
                            // inside the raw string. A result written as "success": 1 would show
                            // the failure toast.
                            if (!json_push_result_data.contains("\"success\":1")) {
                                //실패했다는 이야기
                                Toast.makeText(NotiSetActivity.this, getString(R.string.TOAST_NOTI_FAIL), Toast.LENGTH_SHORT).show();
                            }
                        }

                        //그룹 정보 갱신한다.
                        JSONArray group_info = new JSONArray(jsonObject.getString("group_info"));
                        if (group_info.length() != 0) { //그룹 정보가 있다면
                            JSONObject group_info_j = group_info.getJSONObject(0);

                            Log.e("A", "gname == " + group_info_j.getString("gname"));
                            Log.e("A", "gcount == " + group_info_j.getString("gcount"));
                            Log.e("A", "push_count == " + group_info_j.getInt("push_count"));

                            pushCount_i = group_info_j.getInt("push_count"); //전역 변수로 넣어 주고....
                            groupCount_i = Integer.parseInt(group_info_j.getString("gcount"));
                            notiCount.setText(String.format("%d%s", pushCount_i, getResources().getString(R.string.NOTI_SET_NOTI_COUNT)));
                            groupCount.setText(String.format("%d%s", groupCount_i, getResources().getString(R.string.GROUP_SPACE_COUNT)));

                            if (pushCount_i == 0) { //푸시 보내면 안된다
                                cannotPush.setVisibility(View.VISIBLE);
                                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                            } else if (pushCount_i >= groupCount_i) {
                                cannotPush.setVisibility(View.GONE);
                                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                            } else {
                                cannotPush.setVisibility(View.VISIBLE);
                                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                            }

                            // The form is reset only when group info came back. With an empty
                            // "group_info", the typed message stays so it can be sent again.
                            push_title.setText("");
                            push_body.setText("");
                            imageName.setText("");
                            SharedPreferences sf = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sf.edit();
                            editor.putString("user_noti_img_path", "");
                            editor.putBoolean("user_noti_img_path_en", false);
                            editor.commit();
                            dateTextView.setText(getResources().getString(R.string.NOTI_SET_DATE_DEFAULT_TEXT));
                            dateTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                            timeTextView.setText(getResources().getString(R.string.NOTI_SET_TIME_DEFAULT_TEXT));
                            timeTextView.setTextColor(getResources().getColor(R.color.GROUP_ADD_SUB_TEXT_LIGHT_GRAY));
                        } else {
                            // A "0" reply with an empty "group_info" array falls back to showing
                            // the server message from the result object.
                            ShowAlert("",
                                    resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                    getString(R.string.DIALOG_OK),
                                    "",
                                    false,
                                    3);
                        }
                    } else if (resultObject.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                        // As in every task, the logout runs right after the alert is requested,
                        // without waiting for the user to dismiss it.
                        GC.gSing().LogOut(NotiSetActivity.this);
                    } else {
                        ShowAlert("",
                                resultObject.getString(getResources().getString(R.string.json_result_msg)),
                                getString(R.string.DIALOG_OK),
                                "",
                                false,
                                3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("",
                            getString(R.string.SERVER_ERROR_NETWORK),
                            getString(R.string.DIALOG_OK),
                            "",
                            false,
                            3);
                }
            } else {
                ShowAlert("",
                        getString(R.string.SERVER_ERROR_NETWORK),
                        getString(R.string.DIALOG_OK),
                        "",
                        false,
                        3);
            }
            // The superclass onPostExecute is called last in every task, after all view and
            // preference updates for the reply.
            super.onPostExecute(result);
        }
    }
}
