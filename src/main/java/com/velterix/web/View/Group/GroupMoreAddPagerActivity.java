/*
 * Lets the user pick people from the device contacts, or type one number directly, and asks a
 * server to add them to an existing group. On creation it fetches the group's current member phone
 * string into groupAllMember, and 300 ms later it checks the contacts permission and loads
 * contacts in the background into groupList_Org; groupList holds the same objects, filtered by
 * search, and is what the list adapter shows. The two-page ViewPager is built only after contacts
 * load. Its page 0 creates the list, search box, tag strip, count badge and next button that the
 * selection handlers use. Selections live as check flags on the contact objects, are mirrored as
 * name tags, and are flattened by SetUserNumberData into a comma-joined phone string for the bulk
 * add request. Server code 0 closes the screen, optionally after opening an SMS composer; 1000
 * shows the message and logs out; any other code or error shows a dialog that closes the screen.
 */
package com.velterix.web.View.Group;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements all the listeners itself, so tab buttons, page changes, the contacts
 * search box, list taps and tag removals all arrive at this one object and share the selection
 * fields below.
 */
public class GroupMoreAddPagerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, TagView.OnTagClickListener {

    private ConstraintLayout loadingLayout;
    /**
     * The _line views are the underlines under the two tab buttons; onPageSelected shows one and
     * hides the other. selectCountTextView is looked up only when pager page 0 is built.
     */
    private TextView contactBtn_line, directBtn_line, selectCountTextView;
    /**
     * nextBtn is not in the activity layout but on pager page 0, so it is null until that page is
     * instantiated; onClick compares views against it by identity.
     */
    private Button directBtn, contactBtn, nextBtn;
    private ImageButton closeBtn, backBtn;

    /**
     * Holds the permission check and contact load that onCreate schedules once on mHandler.
     */
    private Runnable mRunnable;
    private Handler mHandler;

    private GroupPeopleAdapter groupAdapter;
    /**
     * groupList_Org holds every loaded contact, sorted; groupList holds references to the same
     * objects, filtered by the search text, so a check flag set through either list is seen
     * through both. A contact load replaces both lists.
     */
    private ArrayList<GroupPeopleList> groupList, groupList_Org;
    private SearchView searchView, searchView2;
    /**
     * Last text typed in the contacts search box, kept current by onQueryTextChange.
     */
    private String searchText = "";
    private ListView listView;
    /**
     * Shows the names of checked contacts; its contents are always reset from the tags list.
     */
    private TagContainerLayout tagView;

    /* 선택된 연락처 */
    private List<String> tags;
    /**
     * Null until GetContacts finishes, which is why the tab button handlers test it before use.
     */
    private ViewPager mPager;
    /**
     * allMemberPhone is the comma-joined phones of checked contacts, rebuilt by SetUserNumberData.
     * directMemberPhone is the last number submitted on page 1. groupAllMember is the server's
     * member string, which the code searches with String.contains to refuse people already in the
     * group. While it is still empty, those checks refuse no non-empty number.
     */
    private String allMemberPhone = "", directMemberPhone = "", groupAllMember = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_add_pager_next);
        AL.gSing().AA(this);
        // SetObj looks views up in the layout set just above, so it must come after
        // setContentView.
        SetObj();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // If the permission is denied, the runnable requests it with code 775, which
                // onRequestPermissionsResult matches to start the load once it is granted. If the
                // permission is already held, contacts load straight away.
                if (ContextCompat.checkSelfPermission(GroupMoreAddPagerActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(GroupMoreAddPagerActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 775);
                    // Both branches show the same toast, so the rationale check only chooses
                    // between two identical messages.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(GroupMoreAddPagerActivity.this, Manifest.permission.READ_CONTACTS)) {
                        Toast.makeText(GroupMoreAddPagerActivity.this, getString(R.string.PERMISSION_CONTACT_NEED), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GroupMoreAddPagerActivity.this, getString(R.string.PERMISSION_CONTACT_NEED), Toast.LENGTH_SHORT).show();
                    }
                } else READCONECT();
            }
        };
        mHandler = new Handler();
        // The permission check runs on the main thread 300 ms after creation, through mHandler.
        mHandler.postDelayed(mRunnable, 300);

        Intent intent = getIntent();
        // Stores the group name where the SMS invitation body later reads it back.
        GC.gSing().S_groupName = intent.getStringExtra("gname");

        /* 그룹에 설정되어 있는 전체 연락처 얻어오기 ( 이미 그룹에 추가되어 있는 사람 체크 ) */
        new ToFromServerGetGroupALLMember().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* 폼 값 인코딩 */
    private static String encodeParam(String value) {
        try {
            // Form-encodes the value as UTF-8; for example "a b&c" becomes "a+b%26c".
            // String.valueOf turns a null argument into the text "null" before encoding. If
            // encoding throws, the raw text is returned instead.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /* Object 셋팅 */
    private void SetObj() {
        // Binds only views in the activity layout itself; views on the pager pages are bound in
        // PagerAdapterClass.instantiateItem.
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        contactBtn = (Button) findViewById(R.id.contactBtn);
        contactBtn.setOnClickListener(this);
        contactBtn_line = (TextView) findViewById(R.id.contactBtn_line);

        directBtn = (Button) findViewById(R.id.directBtn);
        directBtn.setOnClickListener(this);
        directBtn_line = (TextView) findViewById(R.id.directBtn_line);
    }

    /* 추가할 유저 번호 */
    private void SetUserNumberData() {
        // Rebuilds the string from scratch over groupList_Org, not the filtered groupList, so
        // checked contacts hidden by a search are still included. For example, checked phones
        // 01011112222 and 01033334444 give "01011112222,01033334444", and nothing checked gives
        // "". A phone field that already holds several joined numbers is appended as it is.
        allMemberPhone = "";
        for (int count = 0; count < groupList_Org.size(); count++) {
            if (groupList_Org.get(count).get_check()) {
                if (allMemberPhone.equals("")) {
                    allMemberPhone = groupList_Org.get(count).get_phone();
                } else {
                    allMemberPhone = String.format("%s,%s", allMemberPhone, groupList_Org.get(count).get_phone());
                }
            }
        }
    }

    /* 연락처에서 회원 정보 얻어오기 */
    private void GetUserContactsList(Context context) {
        // This method runs on the GetContacts worker thread, so it shows the loading overlay by
        // messaging the main-thread handler instead of touching the view here.
        final Message message = handler.obtainMessage();
        handler.sendMessage(message);

        // Fresh lists on every load; groupList is filled later, on the main thread, in
        // GetContacts.onPostExecute.
        groupList_Org = new ArrayList<GroupPeopleList>();
        groupList = new ArrayList<GroupPeopleList>();

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        String[] projection_contact_detail = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        // Reads only contacts whose HAS_PHONE_NUMBER is 1. Following the projection order, column
        // 0 is _ID and column 1 is DISPLAY_NAME.
        Cursor contacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, null);
        while (contacts.moveToNext()) {
            String id = contacts.getString(0);      //연락처 id값
            String name = contacts.getString(1);    //연락처 이름

            // For each contact, reads its phone rows by CONTACT_ID, returning only the NUMBER
            // column.
            Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection_contact_detail, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            String phoneNumbers = "";
            while (phoneCursor.moveToNext()) {
                Log.e("A", "연락처 사용자 폰번호 : " + phoneCursor.getString(0));
                // Each number has '-' and '+' removed and is kept only if isCellphone accepts the
                // result. For example, rows "010-1234-5678" and "01012345678" both become
                // "01012345678", which is kept once.
                if (GC.gSing().isCellphone(phoneCursor.getString(0).replace("-", "").replace("+", ""))) {
                    if (phoneNumbers.equals("")) {
                        phoneNumbers = phoneCursor.getString(0).replace("-", "").replace("+", "");
                    } else {
                        // The duplicate test is String.contains on the text joined so far.
                        if (!phoneNumbers.contains(phoneCursor.getString(0).replace("-", "").replace("+", ""))) {
                            phoneNumbers = String.format("%s,%s", phoneNumbers, phoneCursor.getString(0).replace("-", "").replace("+", ""));
                        }
                    }
                }
            }
            phoneCursor.close();

            // Every contact is added, even one with no accepted number; its phone is then "",
            // which onItemClick refuses. Several numbers stay comma-joined for onItemClick to
            // split.
            groupList_Org.add(new GroupPeopleList(name, false, phoneNumbers, ""));
        }
        contacts.close();

        if (groupList_Org.size() != 0) {
            // Ordering comes from GroupPeopleList's own comparison, since Collections.sort needs
            // the elements to be Comparable.
            Collections.sort(groupList_Org);
        }
    }

    /* 연락처 데이터 반환 핸들러 */
    final Handler handler = new Handler() {
        // The handler is created when the activity object is constructed, so it is bound to the
        // main thread. Any message, whatever it holds, just shows the loading overlay.
        public void handleMessage(Message msg) {
            loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
        }
    };

    /* AlertDialog 생성 함수 */
    private void ShowAlert(String title, String msg, String okTitle, String noTitle, Boolean cancelYn, final int ActionType) {
        // Hides the loading overlay before showing a dialog. With cancelYn true the dialog gets a
        // negative button and can be dismissed; with false, only the positive button closes it.
        // ActionType decides what the positive button does.
        loadingLayout.setVisibility(ConstraintLayout.GONE);
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        popDialog.setTitle(title);
        popDialog.setMessage(msg);
        popDialog.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (ActionType) {
                    // Type 3 leaves this screen. Every server failure and error dialog in this
                    // class uses it.
                    case 3: {
                        AL.gSing().RA(GroupMoreAddPagerActivity.this);
                        finish();
                        break;
                    }
                    case 7: {
                        /* 그룹에 한사람 멤버 추가 */
                        Intent intent = getIntent();
                        // Type 7 sends directMemberPhone as a single-member add. The gname and
                        // gorderEmail extras are read again from the launching intent.
                        new ToFromServerSetAddOneMember().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"), directMemberPhone);
                        break;
                    }
                }
            }//onClick
        });

        if (cancelYn) {
            // The negative button takes no action for any type, so it only closes the dialog.
            popDialog.setNegativeButton(noTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (ActionType) {
                        case 3:
                            break;
                    }
                }//onClick
            });
            popDialog.setCancelable(true);
        } else {
            popDialog.setCancelable(false);
        }

        // Showing a dialog over a finishing activity can fail, so the dialog is skipped in that
        // case.
        if (!isFinishing()) {
            popDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. Before page 0 exists, nextBtn is null and no click can
        // match it.
        if (view == closeBtn) {
            AL.gSing().PRA("View.Group.GroupDetailActivity");
            // Unlike backBtn, the close path does not call finish() here.
            AL.gSing().PRA("View.Group.GroupMoreAddPagerActivity");
        } else if (view == backBtn) {
            AL.gSing().RA(GroupMoreAddPagerActivity.this);
            finish();
        } else if (view == nextBtn) {
            // Rebuilds the phone string right before sending so that it matches the current
            // checks. With nothing checked, enter_member_phone is sent empty.
            SetUserNumberData();

            /* 그룹에 멤버 추가 */
            Intent intent = getIntent();
            new ToFromServerSetAddMembers().execute(intent.getStringExtra("gname"), intent.getStringExtra("gorderEmail"), allMemberPhone);
        } else if (view == contactBtn) {
            // The tab buttons only move the pager (0 is contacts, 1 is direct entry);
            // onPageSelected then restyles the tabs.
            if (mPager != null) mPager.setCurrentItem(0, true);
        } else if (view == directBtn) {
            if (mPager != null) mPager.setCurrentItem(1, true);
        }
    }

    /* 결과 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 775 matches the request made in mRunnable. An empty grantResults array counts as a
        // denial, and any exception raised in this block is caught and dropped.
        if (requestCode == 775) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    READCONECT();
                } else {
                    Toast.makeText(GroupMoreAddPagerActivity.this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /* 연락처 읽어오기 */
    private void READCONECT() {
        // Each call starts a new GetContacts task, which replaces both lists and sets a new
        // adapter on the pager.
        new GetContacts().execute();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering happens only on submit. groupList is cleared and refilled with the contacts
        // whose name or joined phone string contains the query as a case-sensitive substring; for
        // example "010" keeps everyone with 010 anywhere in their numbers. The same objects are
        // reused, so check flags survive filtering. Returning true tells SearchView the submit was
        // handled here.
        groupList.clear();
        Log.e("A", "onQueryTextSubmit == " + groupList_Org.size());
        for (int count = 0; count < groupList_Org.size(); count++) {
            if (groupList_Org.get(count).get_peopleName().contains(s) || groupList_Org.get(count).get_phone().contains(s)) {
                groupList.add(groupList_Org.get(count));
            }
        }
        groupAdapter.notifyDataSetChanged();
        Log.e("A", "groupList = " + groupList.size());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Clearing the box restores the full list, but other edits leave the list unchanged until
        // the next submit.
        Log.e("A", "onQueryTextChange == " + s);
        searchText = s;
        if (s.equals("")) {
            groupList.clear();
            for (int count = 0; count < groupList_Org.size(); count++) {
                groupList.add(groupList_Org.get(count));
            }
            groupAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onTagClick(int position, String text) {

    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    /**
     * Tags hold display names, so removal is matched by name. The loop finds the first contact
     * with the crossed name, unchecks every contact with that name, and refills tags from those
     * still checked. If no contact has that name, tags stays cleared and the strip is emptied.
     */
    @Override
    public void onTagCrossClick(int position) {
        /* 지운 태그의 이름을 먼저 보관 */
        String removedName = tags.get(position);
        // The tag view is reset from tags with setTags further down, after tags has been rebuilt.
        tagView.removeTag(position);
        tags.clear(); /* 아래에서 선택된 사람으로 다시 채움 */
        int selectCount = 0;
        for (int i = 0; i < groupList_Org.size(); i++) {
            if (groupList_Org.get(i).get_peopleName().equals(removedName)) {
                groupList_Org.get(i).set_check(false);
                for (int a = 0; a < groupList_Org.size(); a++) {
                    // One inner pass both unchecks same-named entries and collects the entries
                    // still checked. For example, with Alpha checked twice and Beta once, crossing
                    // Alpha leaves tags = [Beta] and selectCount = 1.
                    if (groupList_Org.get(i).get_peopleName().equals(groupList_Org.get(a).get_peopleName())) {
                        groupList_Org.get(a).set_check(false);
                    }
                    if (groupList_Org.get(a).get_check()) {
                        selectCount++;
                        tags.add(groupList_Org.get(a).get_peopleName());
                    }
                }
                // The outer loop stops at the first match, so the tags are collected only once.
                break; /* 같은 이름은 위에서 모두 해제됨 */
            }
        }
        groupAdapter.notifyDataSetChanged();
        tagView.setTags(tags);

        // Zero selected hides the count badge and gives nextBtn the not-ready drawable with no
        // padding. Otherwise the badge shows the count, and nextBtn gets 20 dp of right padding
        // and the ready drawable.
        if (selectCount == 0) {
            selectCountTextView.setVisibility(ConstraintLayout.GONE);
            nextBtn.setPadding(0, 0, 0, 0);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
        } else {
            selectCountTextView.setVisibility(ConstraintLayout.VISIBLE);
            selectCountTextView.setText(String.format("%d", selectCount));
            nextBtn.setPadding(0, 0, GC.gSing().dpToPx(20), 0);
            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
        }
        // Keeps allMemberPhone in step with the checks after a removal.
        SetUserNumberData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long idx) {
        // position indexes the filtered groupList, not groupList_Org. A contact with no phone is
        // refused first, then one already in the group; only after both checks does the selection
        // change.
        if (groupList.get(position).get_phone().equals("")) {
            Toast.makeText(this, groupList.get(position).get_peopleName() + getString(R.string.GROUP_ADD_NOT_HAVE_NUMBER_MSG), Toast.LENGTH_SHORT).show();
        } else if (groupAllMember.contains(groupList.get(position).get_phone())) {
            Toast.makeText(this, groupList.get(position).get_peopleName() + getString(R.string.GROUP_MORE_ADD_EXSIT), Toast.LENGTH_SHORT).show();
        } else {
            /* 멀티 번호 처리 */
            if (groupList.get(position).get_phone().contains(",")) {
                // A contact with several numbers gets a single-choice dialog built from the split
                // numbers, with nothing preselected (-1).
                final String[] allPhoneNumber = groupList.get(position).get_phone().split(",");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.DIALOG_GROUP_ADD_SELECT_TITLE));
                builder.setSingleChoiceItems(allPhoneNumber, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), allPhoneNumber[which] + getString(R.string.GROUP_ADD_SELECT_PHONENUMBER), Toast.LENGTH_SHORT).show();
                        // Overwrites the joined phone string with the chosen number. From then on
                        // the contact has one number, so later taps skip this dialog.
                        groupList.get(position).set_phone(allPhoneNumber[which]);

                        // If the chosen number is already a member, every same-named contact is
                        // unchecked; otherwise every same-named contact is checked. Tags and the
                        // badge are then rebuilt from all checked contacts.
                        if (groupAllMember.contains(allPhoneNumber[which])) {
                            Toast.makeText(GroupMoreAddPagerActivity.this, groupList.get(position).get_peopleName() + getString(R.string.GROUP_MORE_ADD_EXSIT2), Toast.LENGTH_SHORT).show();
                            groupList.get(position).set_check(false);

                            for (int a = 0; a < groupList_Org.size(); a++) {
                                if (groupList.get(position).get_peopleName().equals(groupList_Org.get(a).get_peopleName())) {
                                    groupList_Org.get(a).set_check(false);
                                }
                            }
                        } else {
                            groupList.get(position).set_check(true);

                            for (int a = 0; a < groupList_Org.size(); a++) {
                                if (groupList.get(position).get_peopleName().equals(groupList_Org.get(a).get_peopleName())) {
                                    groupList_Org.get(a).set_check(true);
                                }
                            }
                        }
                        groupAdapter.notifyDataSetChanged();

                        tags.clear();
                        tagView.removeAllTags();

                        int selectCount = 0;
                        /* 선택된 값 셋팅 */
                        for (int a = 0; a < groupList_Org.size(); a++) {
                            if (groupList_Org.get(a).get_check()) {
                                selectCount++;
                                tags.add(groupList_Org.get(a).get_peopleName());
                            }
                        }

                        if (selectCount == 0) {
                            selectCountTextView.setVisibility(ConstraintLayout.GONE);
                            nextBtn.setPadding(0, 0, 0, 0);
                            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                        } else {
                            selectCountTextView.setVisibility(ConstraintLayout.VISIBLE);
                            selectCountTextView.setText(String.format("%d", selectCount));
                            nextBtn.setPadding(0, 0, GC.gSing().dpToPx(20), 0);
                            nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                        }

                        tagView.setTags(tags);
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alert = builder.create();
                // Neither back nor a touch outside closes it, and it has no buttons, so picking a
                // number is the only way out.
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
            // Also runs for multi-number contacts, right after the dialog is shown, because show()
            // does not wait for a choice; the choice handler then sets the check state again.
            tags.clear();
            // Toggles the tapped entry, copies its new state to every same-named contact, and
            // counts and tags every checked contact in the same pass. For example, tapping an
            // unchecked, uniquely named contact while two others are checked gives selectCount 3
            // and three tags.
            groupList.get(position).set_check(!groupList.get(position).get_check());
            int selectCount = 0;
            for (int a = 0; a < groupList_Org.size(); a++) {
                if (groupList.get(position).get_peopleName().equals(groupList_Org.get(a).get_peopleName())) {
                    groupList_Org.get(a).set_check(groupList.get(position).get_check());
                }

                if (groupList_Org.get(a).get_check()) {
                    tags.add(groupList_Org.get(a).get_peopleName());
                    selectCount++;
                }
            }
            groupAdapter.notifyDataSetChanged();

            if (selectCount == 0) {
                selectCountTextView.setVisibility(ConstraintLayout.GONE);
                nextBtn.setPadding(0, 0, 0, 0);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
            } else {
                selectCountTextView.setVisibility(ConstraintLayout.VISIBLE);
                selectCountTextView.setText(String.format("%d", selectCount));
                nextBtn.setPadding(0, 0, GC.gSing().dpToPx(20), 0);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
            }
        }
        // Also runs for refused taps, where it reapplies the unchanged tags.
        tagView.setTags(tags);

        SetUserNumberData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        if (pos == 0) {
            contactBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            directBtn.setTextColor(getResources().getColor(R.color.GROUP_PLUS_DATE_LIGHT_GRAY));

            contactBtn_line.setVisibility(View.VISIBLE);
            directBtn_line.setVisibility(View.GONE);
        } else {
            directBtn.setTextColor(getResources().getColor(R.color.DARK_GRAY));
            contactBtn.setTextColor(getResources().getColor(R.color.GROUP_PLUS_DATE_LIGHT_GRAY));

            directBtn_line.setVisibility(View.VISIBLE);
            contactBtn_line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /* 연락처 데이터 백그라운드 */
    private class GetContacts extends AsyncTask<Void, Void, String> {
        /**
         * Loads contacts off the main thread. onPreExecute shows the overlay and a toast,
         * doInBackground fills groupList_Org, and onPostExecute copies it into groupList and only
         * then creates the pager. The page views and their adapter therefore start from a complete
         * list.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
            Toast.makeText(GroupMoreAddPagerActivity.this, getString(R.string.GROUP_GET_PEPOLE_INFO), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // groupList_Org is written on the worker thread and read in onPostExecute on the main
            // thread, after doInBackground has returned.
            GetUserContactsList(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // groupList starts unfiltered: the full sorted list.
            for (int count = 0; count < groupList_Org.size(); count++) {
                groupList.add(groupList_Org.get(count));
            }

            // The pager is set up here, after the data exists, because page 0's adapter wraps
            // groupList.
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
            mPager.addOnPageChangeListener(GroupMoreAddPagerActivity.this);

            loadingLayout.setVisibility(ConstraintLayout.GONE);
        }
    }

    /**
     * Builds the two pages on demand: page 0 holds the contact list, search box, tags and next
     * button, and page 1 holds direct number entry. Fields bound in instantiateItem exist only
     * after the ViewPager has asked for that page.
     */
    private class PagerAdapterClass extends PagerAdapter {

        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            View v = null;
            if (position == 0) {
                v = mInflater.inflate(R.layout.activity_group_add_pager_1, null);

                listView = (ListView) v.findViewById(R.id.groupListView);
                // The adapter wraps groupList itself, so the filtering and notifyDataSetChanged
                // calls elsewhere update this list view.
                groupAdapter = new GroupPeopleAdapter(GroupMoreAddPagerActivity.this, R.layout.list_group_add_people, groupList);
                listView.setAdapter(groupAdapter);
                listView.setOnItemClickListener(GroupMoreAddPagerActivity.this);

                int searchPlateId = 0;
                /* 색상 변경 */
                searchView = (SearchView) v.findViewById(R.id.groupPeopleText);
                searchView.setIconifiedByDefault(false);
                searchView.setOnQueryTextListener(GroupMoreAddPagerActivity.this);
                // Finds the SearchView's inner text field by the framework id name
                // "android:id/search_src_text" so that its text and hint colours can be changed.
                searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText textView = (EditText) searchView.findViewById(searchPlateId);
                textView.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
                textView.setTextColor(getResources().getColor(R.color.DARK_GRAY));

                selectCountTextView = (TextView) v.findViewById(R.id.selectCountTextView);
                nextBtn = (Button) v.findViewById(R.id.nextBtn);
                nextBtn.setOnClickListener(GroupMoreAddPagerActivity.this);
                tagView = (TagContainerLayout) v.findViewById(R.id.tagView);
                tagView.setOnTagClickListener(GroupMoreAddPagerActivity.this);
                // A new, empty tags list each time page 0 is built; the selection handlers fill
                // it.
                tags = new ArrayList<>();

            } else if (position == 1) {
                v = mInflater.inflate(R.layout.activity_group_add_pager_2, null);
                int searchPlateId = 0;
                /* 색상 변경 */
                searchView2 = (SearchView) v.findViewById(R.id.groupPeopleText);
                searchView2.setIconifiedByDefault(false);
                searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A number submitted on page 1 is kept exactly as typed, without the '-'
                        // and '+' removal used for contacts. Unless groupAllMember already
                        // contains it, a confirmation dialog with type 7 appears, and its OK sends
                        // the single-member request.
                        directMemberPhone = query;
                        if (groupAllMember.contains(directMemberPhone)) {
                            Toast.makeText(GroupMoreAddPagerActivity.this, directMemberPhone + getString(R.string.GROUP_MORE_ADD_EXSIT), Toast.LENGTH_SHORT).show();
                        } else {
                            ShowAlert(getString(R.string.DIALOG_TITLE), directMemberPhone + getString(R.string.DIALOG_ADD_USER), getString(R.string.DIALOG_ADD), getString(R.string.DIALOG_NO), true, 7);
                        }
                        // Returning false leaves the default submit handling to SearchView.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
                searchPlateId = searchView2.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText textView = (EditText) searchView2.findViewById(searchPlateId);
                textView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
                textView.setHintTextColor(getResources().getColor(R.color.GROUP_LIST_PEOPLE_COUNT_GRAY));
            }
            ((ViewPager) pager).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        // 현재 페이지의 구성 완료 후 원하는 처리를 할 수 있도록 호출
        // 이 메소드를 이용해서, 하나의 페이지에서 다른 페이지로 넘어갈 때 특정 작업을 할 수 있음
        @Override
        public void finishUpdate(View arg0) {
        }

        // 화면에 표시해야할 페이지 개수를 리턴
        @Override
        public int getCount() {
            // Always two pages: contacts and direct entry.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Pages are keyed by their own View, because instantiateItem returns the same view it
            // adds.
            return v == obj;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /* 그룹에 멤버 추가 ( 서버 통신 ) */
    private class ToFromServerSetAddMembers extends AsyncTask<String, Void, String> {

        /**
         * Posts the bulk add. The request shows the overlay first and sends the common parameters
         * plus form-encoded gname, gorderemail and enter_member_phone.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Commas in the phone list are encoded too; for example "0101,0102" is sent as
            // "0101%2C0102".
            String param = String.format("%s&gname=%s&gorderemail=%s&enter_member_phone=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(arg0[0]), encodeParam(arg0[1]), encodeParam(arg0[2]));
            Log.e("A", "ToFromServerSetAddMembers Param == " + param);
            // A null result is treated as a network error in onPostExecute.
            return Util.CommunicateServer.HttpPostData("https://groupapp.example/GROUP/set_group_add_members.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            // resultYn stays false, so every dialog below has no cancel button and closes this
            // screen on OK (type 3).
            Boolean resultYn = false;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetAddMembers jsonObject = " + jsonObject);
                    // The response is expected to be an object whose result array's first element
                    // carries the code; code 0 is success.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject json = jsonArray.getJSONObject(0);
                    if (json.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(ConstraintLayout.GONE);

                        /* 가입되어 있지 않는 사용자 알림 ( SMS ) */
                        JSONArray enableArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch_enable)));
                        JSONObject enableJson = enableArray.getJSONObject(0);

                        if (enableJson.getString(getResources().getString(R.string.json_result_code)).equals("1")) {
                            JSONArray notMatchArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch)));
                            String smsTo = "";
                            for (int i = 0; i < notMatchArray.length(); i++) {
                                JSONObject notMatchJson = notMatchArray.getJSONObject(i);
                                if (smsTo.equals("")) {
                                    smsTo = String.format("smsto:%s", notMatchJson.getString(getString(R.string.json_notmatch_number)));
                                } else {
                                    smsTo = String.format("%s,%s", smsTo, notMatchJson.getString(getString(R.string.json_notmatch_number)));
                                }
                            }
                            // The invitation body uses the group name that onCreate stored.
                            String smsBody = String.format("[%s]어디야로 초대합니다.\n아래 링크를 눌러 들어오세요.\n링크는 프로그램에 따라~~\nFrom %s", GC.gSing().S_groupName, GC.gSing().S_name);
                            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsTo));
                            it.putExtra("sms_body", smsBody);
                            startActivity(it);
                        }

                        // On success the screen closes whether or not an SMS was offered.
                        GroupMoreAddPagerActivity.this.finish();
                        AL.gSing().RA(GroupMoreAddPagerActivity.this);
                    } else if (json.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        // Code 1000 shows the server message, and the logout call then runs right
                        // away, without waiting for OK.
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                        /* 로그아웃 */
                        GC.gSing().LogOut(GroupMoreAddPagerActivity.this);
                    } else {
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                    }
                } catch (JSONException e) {
                    // Parse failures, such as a missing key, and any other exception show the
                    // generic network-error dialog.
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                }
            } else ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
            super.onPostExecute(result);
        }
    }

    /* 그룹에 멤버 한명 추가 ( 서버 통신 ) */
    private class ToFromServerSetAddOneMember extends AsyncTask<String, Void, String> {

        /**
         * Follows the same flow as ToFromServerSetAddMembers, but posts one number under the phone
         * key to the single-member endpoint. It is started only from the page 1 confirmation
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The typed number is form-encoded here; for example "+82 10" is sent as "%2B82+10".
            String param = String.format("%s&gname=%s&gorderemail=%s&phone=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(arg0[0]), encodeParam(arg0[1]), encodeParam(arg0[2]));
            Log.e("A", "ToFromServerSetAddOneMember Param == " + param);
            return Util.CommunicateServer.HttpPostData("https://groupapp.example/GROUP/set_group_add_one_member.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            Boolean resultYn = false;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetAddOneMember jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject json = jsonArray.getJSONObject(0);
                    // Success and failure are handled exactly as in the bulk add, including the
                    // optional SMS invitation and closing the screen.
                    if (json.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(ConstraintLayout.GONE);

                        /* 가입되어 있지 않는 사용자 알림 ( SMS ) */
                        JSONArray enableArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch_enable)));
                        JSONObject enableJson = enableArray.getJSONObject(0);

                        if (enableJson.getString(getResources().getString(R.string.json_result_code)).equals("1")) {
                            JSONArray notMatchArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_notmatch)));
                            String smsTo = "";
                            for (int i = 0; i < notMatchArray.length(); i++) {
                                JSONObject notMatchJson = notMatchArray.getJSONObject(i);
                                if (smsTo.equals("")) {
                                    smsTo = String.format("smsto:%s", notMatchJson.getString(getString(R.string.json_notmatch_number)));
                                } else {
                                    smsTo = String.format("%s,%s", smsTo, notMatchJson.getString(getString(R.string.json_notmatch_number)));
                                }
                            }
                            String smsBody = String.format("[%s]어디야로 초대합니다.\n아래 링크를 눌러 들어오세요.\n링크는 프로그램에 따라~~\nFrom %s", GC.gSing().S_groupName, GC.gSing().S_name);
                            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsTo));
                            it.putExtra("sms_body", smsBody);
                            startActivity(it);
                        }

                        GroupMoreAddPagerActivity.this.finish();
                        AL.gSing().RA(GroupMoreAddPagerActivity.this);
                    } else if (json.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                        /* 로그아웃 */
                        GC.gSing().LogOut(GroupMoreAddPagerActivity.this);
                    } else {
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                }
            } else ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
            super.onPostExecute(result);
        }
    }

    /* 그룹에 설정된 회원 리스트 */
    private class ToFromServerGetGroupALLMember extends AsyncTask<String, Void, String> {

        /**
         * Runs once from onCreate to learn who is already in the group. Only the common
         * parameters, gname and gorderemail are sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String param = String.format("%s&gname=%s&gorderemail=%s", GC.gSing().CommonParameter(getApplicationContext()), encodeParam(arg0[0]), encodeParam(arg0[1]));
            Log.e("A", "ToFromServerGetGroupALLMember Param == " + param);
            return Util.CommunicateServer.HttpPostData("https://groupapp.example/GROUP/get_group_all_member.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            Boolean resultYn = false;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetGroupALLMember jsonObject = " + jsonObject);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject json = jsonArray.getJSONObject(0);
                    if (json.getString(getResources().getString(R.string.json_result_code)).equals("0")) {
                        loadingLayout.setVisibility(ConstraintLayout.GONE);
                        // On code 0, the enter-member string from the first element of the group
                        // member array becomes groupAllMember, which onItemClick and the page 1
                        // submit then search with contains.
                        JSONArray groupAllMembers = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_group_all_member)));
                        JSONObject memberJson = groupAllMembers.getJSONObject(0);
                        groupAllMember = memberJson.getString(getString(R.string.json_enter_member));
                        Log.e("A", "groupAllMember == " + groupAllMember);
                    } else if (json.getString(getResources().getString(R.string.json_result_code)).equals("1000")) {
                        // Code 1000, any other code, a parse error or a null response all end in a
                        // type 3 dialog, whose OK closes this screen.
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                        /* 로그아웃 */
                        GC.gSing().LogOut(GroupMoreAddPagerActivity.this);
                    } else {
                        ShowAlert("", json.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", resultYn, 3);
                    }
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
                }
            } else ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", resultYn, 3);
            super.onPostExecute(result);
        }
    }
}
