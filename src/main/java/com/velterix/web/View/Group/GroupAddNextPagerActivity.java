/*
 * Lets the user pick members for a new group, either by checking device contacts on the first page
 * of a two-page ViewPager or by typing one number on the second page, and then posts the group to
 * a server. onCreate posts a delayed permission check, and only when READ_CONTACTS is granted does
 * GetContacts load contacts into groupList_Org in the background. Only after that load is the
 * pager adapter built, which is why mPager stays null until then. List clicks and tag cross clicks
 * change the checks in groupList_Org, rebuild the tags and the count, and call SetUserNumberData
 * to rebuild the comma-joined allMemberPhone. The next button, or confirming a direct number, runs
 * ToFromServerSetGroup; when the server reports success it may open an SMS composer for numbers
 * the server returns.
 */
package com.velterix.web.View.Group;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupPeopleAdapter;
import com.velterix.web.List.GroupPeopleList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for buttons, pager page changes, the page-0 search box, list item
 * clicks and tag clicks; page 1's search box gets a separate anonymous listener instead.
 */
public class GroupAddNextPagerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, TagView.OnTagClickListener {
    private Button contactBtn, directBtn;
    private TextView contactBtn_line, directBtn_line;
    private ImageButton closeBtn, backBtn;
    /**
     * Stays null until GetContacts.onPostExecute binds it, so tab button clicks before the
     * contacts finish loading do nothing.
     */
    private ViewPager mPager;

    private ListView listView;
    private GroupPeopleAdapter groupAdapter;
    /**
     * groupList backs the list adapter and holds the same GroupPeopleList objects as
     * groupList_Org, so a check or phone set through either list shows in both; groupList_Org is
     * the full sorted contact list and is replaced on every load.
     */
    private ArrayList<GroupPeopleList> groupList, groupList_Org;
    private SearchView searchView, searchView2;
    private String searchText = "";
    /**
     * Comma-joined phones of every checked entry in groupList_Org, rebuilt by SetUserNumberData;
     * confirming a direct number appends to it.
     */
    private String allMemberPhone = "";
    /**
     * Holds the last number submitted on page 1, read when that confirm dialog's OK button is
     * pressed.
     */
    private String directMemberPhone = "";
    private TextView selectCountTextView;
    private Button nextBtn;
    private TagContainerLayout tagView;
    /**
     * Names of checked contacts shown in tagView; it is created when page 0 is instantiated, so it
     * is null before that.
     */
    private List<String> tags;

    private ConstraintLayout loadingLayout;

    private Handler mHandler; // 권한 체크 실패후 처리를 위한 실행자

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_pager_next);

        //액티비티 클래스 변수에 추가
        AL.gSing().AA(this);

        // Binds loadingLayout among others, which GetContacts.onPreExecute needs; the runnable
        // below runs 300 ms later, after this binding.
        SetObj();

        // If the permission is denied, it requests it with code 775 and shows the same toast on
        // both branches; the answer arrives in onRequestPermissionsResult. If it is already
        // granted, it loads contacts at once.
        mRunnable= new Runnable(){
            @Override
            public void run() { // 권한 확인 실패시 처리를 위한 공간
                if(ContextCompat.checkSelfPermission(GroupAddNextPagerActivity.this,Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_DENIED){
                    ActivityCompat.requestPermissions(GroupAddNextPagerActivity.this,new String[]{Manifest.permission.READ_CONTACTS},775);
                    if(ActivityCompat.shouldShowRequestPermissionRationale(GroupAddNextPagerActivity.this,Manifest.permission.READ_CONTACTS)){
                        Toast.makeText(GroupAddNextPagerActivity.this, getString(R.string.PERMISSION_CONTACT_NEED),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(GroupAddNextPagerActivity.this, getString(R.string.PERMISSION_CONTACT_NEED),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    READCONECT();
                }
            }
        };
        // Created on the main thread, so the posted runnable, and the AsyncTask it may start, run
        // on the UI thread.
        mHandler = new Handler();
        // 사용자 연락처 불러오는 코드 추가, 권한이 없을경우 권한 확인 Runnable 시작
        mHandler.postDelayed(mRunnable, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() { // 액티비티 종료
        super.onDestroy();
    }

    /**
     * Binds only views in the activity's own layout; the views inside each page are bound later in
     * instantiateItem.
     */
    private void SetObj() {
        loadingLayout = findViewById(R.id.loadingLayout);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        contactBtn = findViewById(R.id.contactBtn);
        contactBtn.setOnClickListener(this);
        contactBtn_line = findViewById(R.id.contactBtn_line);

        directBtn = findViewById(R.id.directBtn);
        directBtn.setOnClickListener(this);
        directBtn_line = findViewById(R.id.directBtn_line);
    }

    /**
     * Reads groupList_Org rather than groupList so that checks hidden by a search filter still
     * count. Example: A checked with "0101", B unchecked, C checked with "0102,0103" gives
     * "0101,0102,0103"; an entry whose number was narrowed in the choice dialog adds just that one
     * number.
     */
    private void SetUserNumberData() {
        allMemberPhone = "";

        for (int i = 0; i < groupList_Org.size(); i++) {
            if (groupList_Org.get(i).get_check()) {
                if (allMemberPhone.equals("")) {
                    allMemberPhone = groupList_Org.get(i).get_phone();
                } else {
                    allMemberPhone = String.format("%s,%s", allMemberPhone, groupList_Org.get(i).get_phone());
                }
            }
        }
    }

    /**
     * Called from doInBackground. It asks for contacts that have a phone number, then runs one
     * phone query per contact id, and keeps the numbers that pass the isCellphone check. It
     * replaces both lists with new empty ones before filling groupList_Org.
     */
    private void GetUserContactsList(Context context) {
        loadingLayout.setVisibility(View.VISIBLE);

        groupList_Org = new ArrayList<>();
        groupList = new ArrayList<>();

        // Column 0 is the id and column 1 the display name, matching the getString(0) and
        // getString(1) reads below.
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        String[] phone = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        String[] contact_id = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        ContentResolver contentResolver = context.getContentResolver();
        Cursor contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, "has_phone_number=1", null, null);

        while (contactCursor.moveToNext()) {
            // 연락처 사용자 ID
            String Id = contactCursor.getString(0);
            Log.e("A", "연락처 사용자 ID : " + contactCursor.getString(0));
            // 연락처 사용자 이름
            Log.e("A", "연락처 사용자 이름 : " + contactCursor.getString(1));
            String name = contactCursor.getString(1);

            // 사용자 ID 번호로 해당 사용자 전화번호 검색하기
            String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + Id;
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone, selection, null, null);

            // Numbers are stored with "-" and "+" removed, so "010-1234-5678" becomes
            // "01012345678". Several numbers are joined with commas, and contains is a substring
            // test, so a number already inside the kept text is skipped.
            String change_phone = "";

            while (phoneCursor.moveToNext()) {
                // 사용자 휴대폰번호 검색
                Log.e("A", "연락처 사용자 폰번호 : " + phoneCursor.getString(0));
                if (GC.gSing().isCellphone(phoneCursor.getString(0).replace("-", "").replace("+", ""))) {
                    if (change_phone.equals("")) {
                        change_phone = phoneCursor.getString(0).replace("-", "").replace("+", "");
                    } else {
                        // 동일 번호 저장하지 않기 위한 조건문
                        if (!change_phone.contains(phoneCursor.getString(0).replace("-", "").replace("+", ""))) {
                            change_phone = String.format("%s,%s", change_phone, phoneCursor.getString(0).replace("-", "").replace("+", ""));
                        }
                    }
                }
            }
            phoneCursor.close();
            // Each contact is added unchecked even if no number passed the filter; such entries
            // carry an empty phone, and onItemClick only shows a toast for them.
            groupList_Org.add(new GroupPeopleList(name, false, change_phone, ""));
        }
        contactCursor.close();

        if (groupList_Org.size() != 0) {
            // Uses GroupPeopleList's own ordering; the adapter list is copied from this sorted
            // list afterwards.
            Collections.sort(groupList_Org);
        }
    }

    /**
     * Hides the loading layout first, because every error path in ToFromServerSetGroup reports
     * through here. Only ActionType 4 acts on OK; types 1 and 3, and the cancel button, just close
     * the dialog.
     */
    private void ShowAlert(String title, String alertMsg, String okButtonText, String cancelButtonText, Boolean isCancel, int ActionType) {
        loadingLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(alertMsg);

        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(ActionType == 1) {

                }
                else if(ActionType == 3) {

                }
                else if(ActionType == 4) {
                    // With no earlier selection the direct number becomes the whole list and the
                    // count is set to 1. Otherwise it is appended and the count goes up, for
                    // example "2" becomes "3".
                    if(allMemberPhone.equals("")) {
                        allMemberPhone = directMemberPhone;
                        selectCountTextView.setText("1");
                    }
                    else {
                        allMemberPhone = String.format("%s,%s", allMemberPhone, directMemberPhone);
                        // parseInt needs digit text; onItemClick and onTagCrossClick always write
                        // digits here, and the view belongs to page 0, so page 0 must already
                        // exist.
                        int Count = Integer.parseInt(selectCountTextView.getText().toString()) + 1;
                        selectCountTextView.setText(String.format("%d", Count));
                    }

                    // The task itself adds one more to this count for the creator, so 3 here is
                    // sent as gcount=4.
                    new ToFromServerSetGroup().execute();
                }
            }
        });

        if (isCancel) {
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(ActionType == 1) {
                    }
                    else if(ActionType == 3) {
                    }
                }
            });
            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }

        // The alert can be raised from an AsyncTask callback after the activity started finishing,
        // and showing it then would fail, so it is skipped.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * closeBtn passes both group-screen class names to PRA and does not call finish itself;
     * backBtn calls RA and then finish.
     */
    @Override
    public void onClick(View v) {
        // Default Button Action
        if (v == closeBtn) {
            AL.gSing().PRA("View.Group.GroupAddActivity");
            AL.gSing().PRA("View.Group.GroupAddNextPagerActivity");
        }
        else if (v == backBtn) {
            AL.gSing().RA(this);
            finish();
        }
        else if (v == nextBtn) {
            // 그룹 만들기가 눌려지면 모든 사용자 데이터 만들기.
            SetUserNumberData();
            // 그룹생성 API 실행
            new ToFromServerSetGroup().execute();
        }
        else if (v == contactBtn) {
            // Page 0 is the contacts list and page 1 the direct-entry page; the pager also calls
            // onPageSelected, which moves the tab highlight.
            if(mPager != null) {
                mPager.setCurrentItem(0, true);
            }
        }
        else if (v == directBtn) {
            if(mPager != null) {
                mPager.setCurrentItem(1, true);
            }
        }
    }

    /**
     * 775 is the request code used by the permission runnable. An empty grantResults array, as
     * when the request is dismissed, falls to the denied toast, and any exception is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 775: // 연락처 권한
                try {
                    if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        READCONECT();
                    }
                    else {
                        Toast.makeText(this, getString(R.string.PERMISSION_DENIED),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){};
                break;
        }
    }

    /**
     * Built in onCreate and posted once through mHandler.
     */
    private Runnable mRunnable; // 권한 확인용 러너블. // 권한체크에 사용됨
    /**
     * Callers must already hold READ_CONTACTS: the permission runnable and
     * onRequestPermissionsResult call this only when it is granted.
     */
    private void READCONECT() { // 사용자의 연락처 저장된것을 모두 받아오는 실행함수
        /** 사용자 연락처 정보 가져오기 */
        new GetContacts().execute();
    }

    // 사용자 연락처정보 받아오는 Task
    private class GetContacts extends AsyncTask<Void, Void, String> {
        /**
         * Shows the loading layout and a toast on the UI thread before the background contact
         * query starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

            Toast.makeText(GroupAddNextPagerActivity.this, getString(R.string.GROUP_GET_PEPOLE_INFO), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Uses the application context only to reach the ContentResolver; the result string is
            // always null and is unused.
            GetUserContactsList(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);


            // Fills the adapter list only after the load, with the same objects as groupList_Org,
            // so checks made through either list stay shared.
            for (int i = 0; i < groupList_Org.size(); i++) {
                groupList.add(groupList_Org.get(i));
            }

            mPager = (ViewPager) findViewById(R.id.pager);
            // The adapter is created here and not in onCreate, so page 0's list adapter is built
            // over an already filled groupList.
            PagerAdapterClass adapter = new PagerAdapterClass(getApplicationContext());
            mPager.setAdapter(adapter);
            mPager.addOnPageChangeListener(GroupAddNextPagerActivity.this);

            // 데이터 불러오기 완료됨.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // 각 페이지 처리하는 View Adpater 클래스
    private class PagerAdapterClass extends PagerAdapter {
        private LayoutInflater mInflater;

        /**
         * Inflates with the application context; the listeners and alerts still use the activity.
         */
        public PagerAdapterClass(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        /**
         * Page 0 binds the list, its search box, the count badge, the next button, the tag view
         * and a new tags list into activity fields; page 1 binds the direct-entry search box.
         * onItemClick, onTagCrossClick, ShowAlert type 4 and ToFromServerSetGroup read those
         * page-0 fields.
         */
        @Override
        public Object instantiateItem(View pager, int position) {
            View view = null;

            if (position == 0) {
                view = mInflater.inflate(R.layout.activity_group_add_pager_1, null);

                listView = view.findViewById(R.id.groupListView);
                groupAdapter = new GroupPeopleAdapter(GroupAddNextPagerActivity.this, R.layout.list_group_add_people, groupList);
                listView.setAdapter(groupAdapter);
                listView.setOnItemClickListener(GroupAddNextPagerActivity.this);

                searchView = view.findViewById(R.id.groupPeopleText);
                searchView.setIconifiedByDefault(false);
                searchView.setOnQueryTextListener(GroupAddNextPagerActivity.this);
                // Finds the EditText inside SearchView through the platform id name and recolors
                // its text and hint.
                int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText searchPlate = searchView.findViewById(id);
                searchPlate.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                searchPlate.setTextColor(getResources().getColor(R.color.DARK_GRAY));

                selectCountTextView = view.findViewById(R.id.selectCountTextView);
                // 다음으로 들어가기
                nextBtn = view.findViewById(R.id.nextBtn);
                nextBtn.setOnClickListener(GroupAddNextPagerActivity.this);

                tagView = view.findViewById(R.id.tagView);
                tagView.setOnTagClickListener(GroupAddNextPagerActivity.this);

                // A new list here means page 0 starts with no tags even if contacts were checked
                // before.
                tags = new ArrayList<>();
            }
            else if (position == 1) {
                view = mInflater.inflate(R.layout.activity_group_add_pager_2, null);

                // 번호 1개만 입력 가능.
                searchView2 = view.findViewById(R.id.groupPeopleText);
                searchView2.setIconifiedByDefault(false);
                searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // The submitted text is taken as-is with no format check, then shown in a
                        // confirm dialog whose OK branch (type 4) adds it and starts group
                        // creation.
                        directMemberPhone = query;

                        ShowAlert(getString(R.string.DIALOG_TITLE), directMemberPhone + getString(R.string.DIALOG_ADD_USER), getString(R.string.DIALOG_ADD), getString(R.string.DIALOG_NO), true, 4);

                        // Returning false lets SearchView run its own default submit handling
                        // after the dialog is shown.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
                int id = searchView2.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText searchPlate = searchView2.findViewById(id);
                searchPlate.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                searchPlate.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            }

            ((ViewPager) pager).addView(view, 0);
            // The returned page view is also the key object, which isViewFromObject depends on.
            return view;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: contacts and direct entry.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // instantiateItem returns the page view itself, so comparing identities is enough.
            return pager == obj;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so pages are rebuilt from the activity fields rather than
            // restored.
            return null;
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    // 그룹 생성 요청 Task.
    private class ToFromServerSetGroup extends AsyncTask<Void, Void, String> {
        /**
         * Copied from the view on the UI thread in onPreExecute, so doInBackground never touches
         * the view.
         */
        private String Count = "0";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

            // An empty count would make parseInt throw in doInBackground, so it is written as "0"
            // first.
            if(selectCountTextView.getText().toString().equals("")) {
                selectCountTextView.setText("0");
            }
            Count = selectCountTextView.getText().toString();
        }

        @Override
        protected String doInBackground(Void... arg) {
            // gcount is the selected count plus one. Each comma-separated phone is URL-encoded on
            // its own, and the user's own phone is appended after a comma; with Count "2" and
            // allMemberPhone "0101,0102" this sends gcount=3 and the value "0101,0102," followed
            // by the user's own phone.
            String urlParameter = String.format(Locale.KOREA, "%s&gname=%s&gcount=%d&enter_member_phone=%s,%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(GC.gSing().S_groupName), (Integer.parseInt(Count) + 1), encodePhoneList(allMemberPhone), encodeParam(GC.gSing().S_phone));
            Log.e("A", "ToFromServerSetGroup URL == "+"https://groupapp.example/GROUP/set_group.php"+urlParameter);

            // A null result is treated in onPostExecute as a network error.
            return Util.CommunicateServer.HttpPostData("https://groupapp.example/GROUP/set_group.php", urlParameter);
        }

        /**
         * Reads the array under the json_result key, and the first object's code decides the
         * branch: "0" is success, "1000" shows the message and then logs out, and any other code
         * just shows the message. All JSON key names come from string resources.
         */
        @Override
        protected void onPostExecute(String str) {
            Boolean check = false;

            if (str != null) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Log.e("A", "jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject jsonObjectJSONResult = jsonArray.getJSONObject(0);
                    if (jsonObjectJSONResult.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        // 성공 상태 코드임.
                        // 1. 그룹멤버 초대 관련 메시지 활성화 넣기.
                        if (new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch_enable))).getJSONObject(0).getString(getResources().getString(R.string.json_result_code)).equals("1")) {
                            JSONArray jsonArray2 = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch)));
                            String smsto = "";

                            for(int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject object = jsonArray2.getJSONObject(i);

                                // 문자 메시지 수신자 목록 만들기
                                if(smsto.equals("")) {
                                    // Builds one recipient URI, for example numbers n1 and n2 give
                                    // "smsto:n1,n2".
                                    smsto = String.format("smsto:%s", object.getString(getString(R.string.json_notmatch_number)));
                                }
                                else {
                                    smsto = String.format("%s,%s", smsto, object.getString(getString(R.string.json_notmatch_number)));
                                }
                            }

                            // Body is the install text, then the group name in brackets, three
                            // more resource texts, a newline and "From" with the user's name.
                            String smsBody = String.format(getResources().getString(R.string.SMS_REQUEST_INSTALL) + "[%s]%s%s%s\nFrom %s", GC.gSing().S_groupName,
                                    getResources().getString(R.string.SMS_REQUEST_INSTALL2),
                                    getResources().getString(R.string.SMS_REQUEST_INSTALL3),
                                    getResources().getString(R.string.SMS_REQUEST_INSTALL4), GC.gSing().S_name);

                            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsto));
                            sms_intent.putExtra("sms_body", smsBody);
                            GroupAddNextPagerActivity.this.startActivity(sms_intent);

                            // 그룹리스트 저장
                            GC.gSing().G_allGroupList = jsonObject;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // Sets the finished flag before the two PRA calls; these run on every "0"
                        // result, whether or not an SMS was opened.
                        GC.gSing().S_groupCreateFini = true;
                        // 메인 액티비티로 이동하기 위한 엑티비티 전체 종료
                        AL.gSing().PRA("View.Group.GroupAddActivity");
                        AL.gSing().PRA("View.Group.GroupAddNextPagerActivity");
                    } else if (jsonObjectJSONResult.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        // check is false, so these alerts cannot be dismissed by tapping outside;
                        // ShowAlert also hides the loading layout.
                        ShowAlert("", jsonObjectJSONResult.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", check, 3);
                        GC.gSing().LogOut(GroupAddNextPagerActivity.this);
                    } else {
                        ShowAlert("", jsonObjectJSONResult.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", check, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", check, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", check, 3);
                }
            } else {
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", check, 3);
            }

            super.onPostExecute(str);
        }
    }

    /**
     * String.valueOf turns null into the text "null"; UTF-8 URL encoding turns spaces into "+". If
     * encoding throws, the raw text is returned.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A null list goes to encodeParam and becomes "null". Splitting with -1 keeps empty pieces, so
     * "a,,b" stays three parts; commas are written back literally rather than encoded, so the
     * server still receives them as separators.
     */
    private static String encodePhoneList(String phones) {
        if (phones == null) {
            return encodeParam(phones);
        }
        String[] parts = phones.split(",", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(encodeParam(parts[i]));
        }
        return builder.toString();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Position 0 highlights the contacts tab; any other position is treated as the direct-entry
     * tab.
     */
    @Override
    public void onPageSelected(int position) {
        if(position == 0) {
            contactBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            directBtn.setTextColor(getResources().getColor(R.color.GROUP_PLUS_DATE_LIGHT_GRAY));

            contactBtn_line.setVisibility(View.VISIBLE);
            directBtn_line.setVisibility(View.GONE);
        }
        else {
            directBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            contactBtn.setTextColor(getResources().getColor(R.color.GROUP_PLUS_DATE_LIGHT_GRAY));

            directBtn_line.setVisibility(View.VISIBLE);
            contactBtn_line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only page 0's search box reaches here. It rebuilds groupList from groupList_Org with a
     * case-sensitive substring match on name or phone, so "01" matches any number containing "01".
     * It toasts when nothing matches and returns true to mark the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        groupList.clear();

        Log.e("A", "onQueryTextSubmit == " + groupList_Org.size());
        for (int i = 0; i < groupList_Org.size(); i++) {
            if (groupList_Org.get(i).get_peopleName().contains(query) || groupList_Org.get(i).get_phone().contains(query)) {
                groupList.add(groupList_Org.get(i));
            }
        }

        groupAdapter.notifyDataSetChanged();
        Log.e("A", "groupList = " + groupList.size());

        if (groupList.size() == 0) {
            Toast.makeText(GroupAddNextPagerActivity.this, getString(R.string.TOAST_SPACE_SEARCH_ERROR), Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Typing alone never filters; only clearing the box restores the full list, and the filter is
     * applied on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("A", "onQueryTextChange2 == " + newText);

        searchText = newText;

        if (newText.equals("")) {
            groupList.clear();

            for (int i = 0; i < groupList_Org.size(); i++) {
                groupList.add(groupList_Org.get(i));
            }

            groupAdapter.notifyDataSetChanged();
        }

        return false;
    }

    /**
     * position indexes the filtered groupList. The toggled check is copied to every groupList_Org
     * entry with the same name, so contacts that share a name are checked together. Tags and the
     * count are rebuilt from all checked entries, for example three checked entries show "3".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 번호가 ,로 연결되어있을경우 선택해서 하나로 갈 수 있게 하기 위한 선택창 팝업
        if (groupList.get(position).get_phone().equals("")) {
            Toast.makeText(GroupAddNextPagerActivity.this, groupList.get(position).get_peopleName() + getString(R.string.GROUP_ADD_NOT_HAVE_NUMBER_MSG), Toast.LENGTH_SHORT).show();
        }
        else {
            // Cleared only on this branch; for a contact without a number, the tagView.setTags
            // call below shows the unchanged tags.
            tags.clear();
            groupList.get(position).set_check(!groupList.get(position).get_check());

            int count = 0;

            for(int i = 0; i < groupList_Org.size(); i++) {
                if (groupList.get(position).get_peopleName().equals(groupList_Org.get(i).get_peopleName())) {
                    groupList_Org.get(i).set_check(groupList.get(position).get_check());
                }

                if (groupList_Org.get(i).get_check()) {
                    tags.add(groupList_Org.get(i).get_peopleName());
                    count ++;
                }
            }

            groupAdapter.notifyDataSetChanged();

            // With nothing selected the badge is hidden, its text is reset to "0" for later
            // parseInt calls, and the button gets the not-ready background.
            if (count == 0) {
                selectCountTextView.setVisibility(View.GONE);
                selectCountTextView.setText("0");

                nextBtn.setPadding(0, 0, 0, 0);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
            }
            else {
                selectCountTextView.setVisibility(View.VISIBLE);
                selectCountTextView.setText(String.format("%d", count));
                // With a count showing, the button gets 20 dp of right padding through dpToPx and
                // the ready background.
                nextBtn.setPadding(0, 0, GC.gSing().dpToPx(20), 0);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
            }

            // A contact with several numbers must pick exactly one: the dialog cannot be
            // cancelled, and the choice overwrites the entry's phone for good. The choice arrives
            // after SetUserNumberData below has already run, so allMemberPhone holds every number
            // until the next rebuild; the next button rebuilds it again before sending.
            if (groupList.get(position).get_phone().contains(",")) {
                final String[] allPhoneNumber = groupList.get(position).get_phone().split(",");

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GroupAddNextPagerActivity.this);

                builder.setTitle(getString(R.string.DIALOG_GROUP_ADD_SELECT_TITLE));//문자열 형식의 문장이 들어옴
                builder.setSingleChoiceItems(allPhoneNumber, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), allPhoneNumber[which] + getString(R.string.GROUP_ADD_SELECT_PHONENUMBER), Toast.LENGTH_SHORT).show();
                        groupList.get(position).set_phone(allPhoneNumber[which]);
                        groupAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }

        tagView.setTags(tags);
        SetUserNumberData();

        return;
    }

    @Override
    public void onTagClick(int position, String text) {
    }

    @Override
    public void onTagLongClick(int position, String text) {
    }

    @Override
    public void onTagCrossClick(int position) {
        // Reads the name before removeTag so the matching entries can still be found; the tags are
        // then rebuilt from the remaining checks.
        String removedName = tags.get(position);
        tagView.removeTag(position);
        tags.clear(); // 아래에서 선택된 사람으로 다시 채움

        int count = 0;
        // Entries are matched by name, like in onItemClick. On the first match the inner loop
        // unchecks every entry with that name and counts the rest that are still checked, and then
        // the outer loop stops.
        for(int i = 0; i < groupList_Org.size(); i++) {
                if (groupList_Org.get(i).get_peopleName().equals(removedName)) {
                    groupList_Org.get(i).set_check(false);

                    for(int j = 0; j < groupList_Org.size(); j++) {
                        if (groupList_Org.get(i).get_peopleName().equals(groupList_Org.get(j).get_peopleName())) {
                            groupList_Org.get(j).set_check(false);
                        }

                        if (groupList_Org.get(j).get_check()) {
                            count ++;
                            tags.add(groupList_Org.get(j).get_peopleName());
                        }
                    }
                    break; // 같은 이름은 위에서 모두 해제됨
                }
        }

        // The adapter is refreshed because the unchecked entries are the same objects as in
        // groupList.
        groupAdapter.notifyDataSetChanged();
        tagView.setTags(tags);

        // Same badge and button states as in onItemClick, so both paths keep the count text
        // numeric.
        if (count == 0) {
            selectCountTextView.setVisibility(View.GONE);
            selectCountTextView.setText("0");

            nextBtn.setPadding(0, 0, 0, 0);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        }
        else {
            selectCountTextView.setVisibility(View.VISIBLE);
            selectCountTextView.setText(String.format("%d", count));
            nextBtn.setPadding(0, 0, GC.gSing().dpToPx(20), 0);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }

        // Rebuilds allMemberPhone so that the removed contact's numbers are no longer sent.
        SetUserNumberData();
    }
}
