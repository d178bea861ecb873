/*
 * Shows one group's chat room: it fetches the message list from the server on a repeating timer,
 * sends text or image messages, filters the shown messages by search text and rotates a banner
 * pager. onCreate binds the views through SetObj and starts the banner fetch, onResume starts the
 * chat refresh timer, and onStop and onDestroy cancel every timer. Each server call is an
 * AsyncTask whose onPostExecute reads a result array whose first object carries a code: "0" means
 * success and "1000" shows the message and then calls LogOut. chatListAll holds every message from
 * the latest fetch, while chatList is the list the adapter draws: either a full copy or a
 * search-filtered view. Shared preferences keep the pending chat image path and, for each group,
 * the id of the last seen message.
 */
package com.velterix.web.View.Chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.velterix.web.Dialog.Chat.PushChatImgUpload;
import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Chat.ChatList;
import com.velterix.web.List.Chat.ChatListAdapter;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;
import com.velterix.web.View.CustomViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, adapter callback target and search listener. Every AsyncTask
 * onPostExecute also runs on the main thread, so chatList and chatListAll are only ever changed
 * there.
 */
public class GroupChatActivity extends AppCompatActivity implements View.OnClickListener, ChatListAdapter.ChatListAdapterInterface, SearchView.OnQueryTextListener {

    /**
     * The chat refresh task and its timer are created as a pair in onResume and both set back to
     * null when they are cancelled. A cancelled TimerTask cannot be scheduled again, so the next
     * onResume must build a new one.
     */
    private TimerTask reflashTask = null;
    private Timer reflashTimer= null;
    private Button imgBtn,sendBtn;
    private EditText messageText;
    /**
     * The adapter is bound to chatList itself, so every screen update is an in-place change to
     * chatList followed by a notify call, never a new list.
     */
    private ChatListAdapter chatAdapter;
    private ArrayList<ChatList> chatList;
    /**
     * Full result of the latest fetch, in server order; search filtering and the stored last-id in
     * onDestroy both read from it.
     */
    private ArrayList<ChatList> chatListAll;
    private ListView listView;
    private ConstraintLayout loadingLayout;
    private TextView chatTitle,groupCount;
    /**
     * An empty string means no filter is active. After each refresh, ToFromServerGetChatList
     * reapplies a non-empty value through onQueryTextChange.
     */
    private String searchText = "";
    private SearchView searchView;
    /**
     * Shows the selected reply recipient and is hidden when no recipient is set; tapping it clears
     * the selection.
     */
    private Button toName;
    /**
     * Set to true before every timer-driven fetch. ToFromServerGetChatList reads it to decide
     * whether to store the newest message id and to scroll to the bottom, and it clears it after
     * it scrolls.
     */
    private boolean isFirst = true;

    /**
     * Banner objects after shuffling; null until a banner fetch succeeds. onResume only starts the
     * banner timer once this is set.
     */
    private JSONArray result_banner;
    private CustomViewPager mPager;
    private TimerTask bannerTask = null;
    private Timer bannerTimer= null;
    /**
     * Position of the last tapped banner, written just before ToFromServerSetBannerCount runs so
     * that its result handler can open that banner's action.
     */
    private int result_banner_idx = 0;

    private ImageButton backBtn,closeBtn,closeSearchBtn,searchBtn;

    private ConstraintLayout searchViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SetObj must run before loadingLayout is used on the next lines, because it is what looks
        // the views up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        AL.gSing().AA(GroupChatActivity.this);
        SetObj();
        loadingLayout.setVisibility(View.VISIBLE);
        // Only the banners are fetched here; the first chat fetch comes from the refresh timer
        // that onResume starts 100 ms later.
        new ToFromServerGetBanner().execute();

        final ConstraintLayout contentView = findViewById(R.id.activity_main);
        // Runs on every layout pass so the list can jump to its last row when the soft keyboard
        // opens and shrinks the visible frame.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                Log.e("A","keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true "_en" flag means an uploaded image is waiting to be attached, so the image button
        // shows the "on" frame while a path is stored and the plain frame when it is empty.
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
        boolean isExist = pref.getBoolean("user_chat_img_path_en",false);
        if(isExist) {
            if (pref.getString("user_chat_img_path", "").equals("")) {
                imgBtn.setBackground(getResources().getDrawable(R.mipmap.frame));
            } else {
                imgBtn.setBackground(getResources().getDrawable(R.mipmap.frame_on));
            }
        }else{
            if(!pref.getString("user_chat_img_path", "").equals("")){
                new ToFromServerSetChatImgDelete().execute(pref.getString("user_chat_img_path", ""));
            }
        }
        // Guarded by a null check so that repeated onResume calls without an onStop in between do
        // not start a second refresh timer.
        if(reflashTimer == null){
            if(reflashTask == null){
                reflashTask = new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable(){
                            public void run() {
                                // Marks every timed fetch as one that may store the newest id and
                                // scroll to the bottom.
                                isFirst = true;
                                Intent intent = getIntent();
                                // The group id comes from the launching intent on each run, so the
                                // same group is fetched each time.
                                new ToFromServerGetChatList().execute(intent.getStringExtra("gid"));
                            } // public void run() {
                        });
                    } // public void run() {
                };
            }
            // The period comes from G_reflashChatTime, so the chat list is fetched again at that
            // interval for as long as the activity stays started.
            reflashTimer = new Timer();
            reflashTimer.schedule(reflashTask, 100, GC.gSing().G_reflashChatTime);// 100은 바로실행
            //reflash 타이머는 여기서 가동 시켜주지만 등록 해제는 onStop()에서 시켜준다.
        }
        // Restarts banner rotation after onStop cancelled it, but only if banners were loaded
        // before; on first launch ToFromServerGetBanner starts the timer itself.
        if(result_banner != null) {
            if (bannerTimer == null) {
                if (bannerTask == null) {
                    bannerTask = new TimerTask() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Advances one page and wraps around. Example: with 3 banners
                                    // and page 2 showing, idx 3 is not below 3, so page 0 is
                                    // shown.
                                    int idx = mPager.getCurrentItem() + 1;
                                    if (idx < result_banner.length()) {
                                        mPager.setCurrentItem(idx);
                                    } else {
                                        mPager.setCurrentItem(0);
                                    }
                                } // public void run() {
                            });
                        } // public void run() {
                    };
                }
                bannerTimer = new Timer();
                bannerTimer.schedule(bannerTask, GC.gSing().G_reflashBannerTime, GC.gSing().G_reflashBannerTime);
            }
        }
    }

    @Override
    protected void onStop() {
        // Cancels both timers and both tasks and sets them to null, so nothing touches the views
        // while the screen is hidden and onResume builds fresh objects.
        super.onStop();

        // 타이머 등록 , 해제는 onResume() onStop()에서 해주면 됨 ! 혹시 모르니 onDestroy()에서도 !
        if(reflashTimer != null){
            reflashTimer.cancel();
            reflashTimer = null;
        }
        if(reflashTask != null){
            reflashTask.cancel();
            reflashTask = null;
        }

        if(bannerTimer != null){
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if(bannerTask != null){
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 타이머 등록 , 해제는 onResume() onStop()에서 해주면 됨 ! 혹시 모르니 onDestroy()에서도 !
        if(chatListAll.size() > 0) {
            Intent intent = getIntent();
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(String.format("WHERE_%s", intent.getStringExtra("gid")), Long.parseLong(chatListAll.get(chatListAll.size() - 1).get_id()));
            editor.commit();
        }

        // Clears the reply recipient kept in shared fields, so the next chat screen does not start
        // with it.
        GC.gSing().G_toUserName = "";
        GC.gSing().G_toUserEmail = "";

        // Same clean-up as onStop, repeated here for the case where the activity is destroyed
        // without that having run.
        if(reflashTimer != null){
            reflashTimer.cancel();
            reflashTimer = null;
        }
        if(reflashTask != null){
            reflashTask.cancel();
            reflashTask = null;
        }

        if(bannerTimer != null){
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if(bannerTask != null){
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation deletes any uploaded image that was not sent yet, in the same way as the
        // back button in onClick.
        super.onBackPressed();
        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
        if(!pref.getString("user_chat_img_path", "").equals("")){
            new ToFromServerSetChatImgDelete().execute(pref.getString("user_chat_img_path", ""));
        }
        AL.gSing().RA(GroupChatActivity.this);
        finish();
    }

    /**
     * URL-encodes one form value. String.valueOf turns null into the text "null" before it is
     * encoded. UTF-8 is supported on every Java platform, so the empty-string fallback is not
     * expected to be reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Looks up the views, attaches this activity as listener and binds the adapter to the empty
     * chatList; it must run before any other method touches these fields.
     */
    private void SetObj() {
        Intent intent = getIntent();

        loadingLayout = findViewById(R.id.loadingLayout);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        closeSearchBtn = findViewById(R.id.closeSearchBtn);
        closeSearchBtn.setOnClickListener(this);
        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        searchViewLayout = findViewById(R.id.searchViewLayout);

        chatTitle = findViewById(R.id.chatTitle);
        // The full title is "name label count", and the second string is the same text without the
        // count; both go to setTextViewColorPartial together with white.
        GC.gSing().setTextViewColorPartial(chatTitle,String.format("%s %s %s",intent.getStringExtra("gname"),getResources().getString(R.string.GROUP_SPACE_BOTTOM_MENU4),intent.getStringExtra("gcount")), String.format("%s %s",intent.getStringExtra("gname"),getResources().getString(R.string.GROUP_SPACE_BOTTOM_MENU4)),Color.WHITE);
        groupCount = findViewById(R.id.groupCount);
        // The group count shown here is also parsed as an integer by the read-count step in both
        // chat list handlers, so the "gcount" extra has to be a number.
        groupCount.setText(intent.getStringExtra("gcount"));
        imgBtn = findViewById(R.id.imgBtn);
        imgBtn.setOnClickListener(this);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        messageText = findViewById(R.id.messageText);

        chatList = new ArrayList<>();
        chatListAll = new ArrayList<>();
        listView = findViewById(R.id.listView);
        chatAdapter = new ChatListAdapter(this, R.layout.list_chat_object, chatList);
        chatAdapter.setOnChatListAdapterInterface(this);
        listView.setAdapter(chatAdapter);

        toName = findViewById(R.id.toName);
        toName.setOnClickListener(this);
        // Restores a recipient that is still set in the shared fields, for example one chosen
        // before the image upload screen opened on top.
        if(!GC.gSing().G_toUserName.equals("")){
            toName.setVisibility(View.VISIBLE);
            toName.setText(GC.gSing().G_toUserName);
        }

        mPager = findViewById(R.id.pager);
    }

    /**
     * Hides the loading overlay and then shows a message dialog. When isBackKey is true a negative
     * button is added and the dialog can be cancelled; otherwise it can only be closed with the
     * positive button.
     */
    private void ShowAlert(String title, String msg, String positive, String negative, Boolean isBackKey, final int type) {
        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        switch (type){
                            case 0:

                                break;
                            case 1:

                                break;
                            case 2:

                                break;
                            case 3:
                                break;
                        }
                    }
                });
        if(isBackKey) {
            builder.setNegativeButton(negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            switch (type){
                                case 0:

                                    break;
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
        }else{
            builder.setCancelable(false);
        }
        // A dialog needs a live window, so nothing is shown while the activity is finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button follows the same steps as onBackPressed: delete the pending image, then
        // finish.
        if(view == backBtn){
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            if(!pref.getString("user_chat_img_path", "").equals("")){
                new ToFromServerSetChatImgDelete().execute(pref.getString("user_chat_img_path", ""));
            }
            AL.gSing().RA(GroupChatActivity.this);
            finish();
        }else if(view == closeBtn){
            // Closing also deletes the pending image first, then passes three activity paths to
            // PRA.
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            if(!pref.getString("user_chat_img_path", "").equals("")){
                new ToFromServerSetChatImgDelete().execute(pref.getString("user_chat_img_path", ""));
            }
            AL.gSing().PRA("View.Chat.GroupChatActivity");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }else if(view == imgBtn){
            // Opens the image upload screen; these two flags make it reuse an existing instance
            // instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), PushChatImgUpload.class);
            // set the clear top and single top flags
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(view == sendBtn){
            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
            // A message is sent when there is text or a pending image. The four arguments, in
            // order, are group id, text, image path and recipient email, where the email may be
            // empty.
            if(!messageText.getText().toString().equals("")||!pref.getString("user_chat_img_path", "").equals("")){
                Intent intent = getIntent();
                new ToFromServerSetChat().execute(intent.getStringExtra("gid"),messageText.getText().toString(),pref.getString("user_chat_img_path", ""),GC.gSing().G_toUserEmail);
            }else{
                Toast.makeText(this, getResources().getString(R.string.DIALOG_CHAT_EMPTY), Toast.LENGTH_SHORT).show();
            }
        }else if(view == toName){
            // Tapping the recipient label clears the recipient both in the shared fields and on
            // screen.
            if(toName.getVisibility() == View.VISIBLE){
                GC.gSing().G_toUserName = "";
                GC.gSing().G_toUserEmail = "";
                toName.setText("");
                toName.setVisibility(View.GONE);
            }
        }else if(view == searchBtn){
            searchViewLayout.setVisibility(View.VISIBLE);
        }else if(view == closeSearchBtn){
            // Closing search drops the filter and shows chatListAll again in full.
            searchText = "";
            chatList.clear();
            chatList.addAll(chatListAll);
            chatAdapter.notifyDataSetChanged();
            searchViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to delete an uploaded chat image by its path. On code "0" the stored path is
     * cleared and the image button goes back to the plain frame. Any other outcome is only logged,
     * so the path stays stored and a later call sends the delete again.
     */
    private class ToFromServerSetChatImgDelete extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {

            // CommonParameter supplies the shared query prefix, and the encoded path is added as
            // the image field.
            String param = String.format("%s&image=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(path[0])
            );
            Log.e("A", "ToFromServerSetChatImgDelete param = " + "https://app-server.example/CHAT/IMG/up_img_delete.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/CHAT/IMG/up_img_delete.php", param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerSetChatImgDelete jsonObject = " + jsonObject);

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    String resultCode = result_obj.getString(getResources().getString(R.string.json_result_code));

                    if (resultCode.equals("0")) {
                        SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("user_chat_img_path", "");
                        editor.commit();
                        imgBtn.setBackground(getResources().getDrawable(R.mipmap.frame));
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

    /**
     * Sends one message and receives the whole updated chat list back. On success it rebuilds both
     * lists from that reply, scrolls to the bottom and clears the text, the pending image and the
     * recipient. Failures are shown through ShowAlert, which also hides the overlay.
     */
    private class ToFromServerSetChat extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The overlay stays visible until onPostExecute hides it, either directly on code "0"
            // or through ShowAlert on every other path.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The caller must pass exactly four values, at indexes 0 to 3, because each one is
            // read by position.
            String param = String.format("%s&gid=%s&message=%s&image=%s&to_email=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0]),
                    encodeParam(params[1]),
                    encodeParam(params[2]),
                    encodeParam(params[3])
            );
            Log.e("A", "ToFromServerSetChat param = " + "https://app-server.example/CHAT/set_group_chat.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/CHAT/set_group_chat.php", param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetChatList jsonObject = " + jsonObject);

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    String resultCode = result_obj.getString(getResources().getString(R.string.json_result_code));

                    if (resultCode.equals("0")) {
                        if (jsonObject.has("group_chat_list")) {
                            JSONArray chList = new JSONArray(jsonObject.getString("group_chat_list"));
                            Log.e("web", "CHAT COUNT : " + chList.length());
                            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Both lists are emptied before the reply is copied in, so the reply
                            // fully replaces the old messages instead of being appended.
                            chatList.clear();
                            chatListAll.clear();
                            chatAdapter.notifyDataSetInvalidated();

                            for (int i = 0; i < chList.length(); i++) {
                                JSONObject chObject = chList.getJSONObject(i);
                                Log.e("web", "chat ID : " + chObject.getString("id"));
                                Log.e("web", "chat gid : " + chObject.getString("gid"));
                                Log.e("web", "chat email : " + chObject.getString("email"));
                                Log.e("web", "chat name : " + chObject.getString("name"));
                                Log.e("web", "chat message : " + chObject.getString("message"));

                                String readCount = "0";

                                // Computes the count shown on a message from its comma-separated
                                // readUser list. An empty list shows the full group count; "a,b,c"
                                // in a group of 5 shows 2; a single name in a group of 5 shows 4.
                                // When a comma list matches the group count, the count stays "0".
                                if(chObject.getString("readUser").equals("")){
                                    readCount = groupCount.getText().toString();
                                }else{
                                    if(chObject.getString("readUser").contains(",")){
                                        String[] readUser = chObject.getString("readUser").split(",");
                                        int result_int = Integer.parseInt(groupCount.getText().toString()) - readUser.length;
                                        if(result_int != 0){
                                            readCount = String.valueOf(result_int);
                                        }
                                    }else{
                                        int result_int = Integer.parseInt(groupCount.getText().toString()) - 1;
                                        readCount = String.valueOf(result_int);
                                    }
                                }

                                // Type 1 marks a message that starts a new send date (and the
                                // first message); type 0 follows a message with the same date.
                                // Example: dates D1, D1, D2 give types 1, 0, 1.
                                int type = 1;
                                if(i != 0){
                                    JSONObject chObject_before = chList.getJSONObject(i - 1);

                                    if (chObject.getString("send_date").equals(chObject_before.getString("send_date"))) {
                                        type = 0;
                                    }else{
                                        type = 1;
                                    }
                                }

                                chatListAll.add(new ChatList(chObject.getString("id"),
                                        chObject.getString("email"),
                                        chObject.getString("name"),
                                        chObject.getString("message"),
                                        chObject.getString("image"),
                                        chObject.getString("send_date"),
                                        chObject.getString("send_time"),
                                        chObject.getString("to_email"),
                                        chObject.getString("to_name"),
                                        chObject.getString("profie_image"),
                                        readCount,
                                        groupCount.getText().toString(),
                                        type));
                            }
                            // The visible list is a full copy here, so any search text still
                            // entered is not applied to this reply.
                            chatList.addAll(chatListAll);
                            chatAdapter.notifyDataSetChanged();
                            listView.setSelection(chatAdapter.getCount() - 1);
                            // After a successful send the pending image is dropped: the flag and
                            // path are cleared and the button frame is reset.
                            editor.putBoolean("user_chat_img_path_en",false);
                            editor.putString("user_chat_img_path", "");
                            editor.commit();
                            messageText.setText("");
                            imgBtn.setBackground(getResources().getDrawable(R.mipmap.frame));

                            // A recipient applies to one message only, so it is cleared after the
                            // send succeeds.
                            if(!GC.gSing().G_toUserName.equals("")){
                                GC.gSing().G_toUserName = "";
                                GC.gSing().G_toUserEmail = "";
                                toName.setText("");
                                toName.setVisibility(View.GONE);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                    } else if (resultCode.equals("1000")) {
                        ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupChatActivity.this);
                    } else {
                        ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } catch (JSONException e) {
                    // Parse failures and an empty response both produce the same network error
                    // dialog.
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                } catch (Exception e) {
                    ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
                }
            }else{
                ShowAlert("", getString(R.string.SERVER_ERROR_NETWORK), getString(R.string.DIALOG_OK), "", false, 3);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Timer-driven fetch of the group's messages. It rebuilds chatListAll, marks messages newer
     * than the stored id, and updates the visible list only when there is a search filter or the
     * message count grew. No overlay is shown when it starts, and failures only hide the overlay
     * without a dialog.
     */
    private class ToFromServerGetChatList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String param = String.format("%s&gid=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(params[0])
            );
            Log.e("A", "ToFromServerGetChatList param = " + "https://app-server.example/CHAT/get_group_chat.php/?" + param);
            return Util.CommunicateServer.HttpPostData("https://app-server.example/CHAT/get_group_chat.php", param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    Log.e("A", "ToFromServerGetChatList jsonObject = " + jsonObject);

                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));

                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    String resultCode = result_obj.getString(getResources().getString(R.string.json_result_code));

                    if (resultCode.equals("0")) {
                        if (jsonObject.has("group_chat_list")) {
                            JSONArray chList = new JSONArray(jsonObject.getString("group_chat_list"));
                            Log.e("web", "CHAT COUNT : " + chList.length());
                            SharedPreferences pref = getSharedPreferences("group.com.whereis.web", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Reads the id saved under WHERE_<gid>; it is 0 when nothing was
                            // saved, and in that case no message is marked as new.
                            long lastId = pref.getLong(String.format("WHERE_%s", getIntent().getStringExtra("gid")), 0);
                            // Only chatListAll is cleared here; chatList keeps its old rows until
                            // the comparison below decides whether to replace it.
                            chatListAll.clear();
                            chatAdapter.notifyDataSetInvalidated();

                            for (int i = 0; i < chList.length(); i++) {
                                JSONObject chObject = chList.getJSONObject(i);
                                Log.e("web", "chat ID : " + chObject.getString("id"));
                                Log.e("web", "chat gid : " + chObject.getString("gid"));
                                Log.e("web", "chat email : " + chObject.getString("email"));
                                Log.e("web", "chat name : " + chObject.getString("name"));
                                Log.e("web", "chat message : " + chObject.getString("message"));

                                String readCount = "0";

                                // Same read-count rule as in ToFromServerSetChat: empty means the
                                // full group count, otherwise the group count minus the number of
                                // readers.
                                if(chObject.getString("readUser").equals("")){
                                    readCount = groupCount.getText().toString();
                                }else{
                                    if(chObject.getString("readUser").contains(",")){
                                        String[] readUser = chObject.getString("readUser").split(",");
                                        int result_int = Integer.parseInt(groupCount.getText().toString()) - readUser.length;
                                        if(result_int != 0){
                                            readCount = String.valueOf(result_int);
                                        }
                                    }else{
                                        int result_int = Integer.parseInt(groupCount.getText().toString()) - 1;
                                        readCount = String.valueOf(result_int);
                                    }
                                }

                                // Same date-boundary rule as in ToFromServerSetChat: 1 starts a
                                // date, 0 continues it.
                                int type = 1;
                                if(i != 0){
                                    JSONObject chObject_before = chList.getJSONObject(i - 1);

                                    if (chObject.getString("send_date").equals(chObject_before.getString("send_date"))) {
                                        type = 0;
                                    }else{
                                        type = 1;
                                    }
                                }
                                // messages newer than the last stored id are marked with +10
                                if(lastId != 0){
                                    // Example: stored id 40 and ids 38 to 45 give ids 41 to 45
                                    // types of 10 or 11. While isFirst is true, the id of the last
                                    // element (45) is written as the new stored value, so the next
                                    // isFirst fetch marks only ids above 45.
                                    if(lastId < Long.parseLong(chObject.getString("id"))){
                                        type += 10;
                                        if(isFirst){
                                            JSONObject chObject_last = chList.getJSONObject(chList.length() - 1);
                                            editor.putLong(String.format("WHERE_%s",chObject.getString("gid")),Long.parseLong(chObject_last.getString("id")));
                                            editor.commit();
                                        }
                                    }
                                }

                                chatListAll.add(new ChatList(chObject.getString("id"),
                                        chObject.getString("email"),
                                        chObject.getString("name"),
                                        chObject.getString("message"),
                                        chObject.getString("image"),
                                        chObject.getString("send_date"),
                                        chObject.getString("send_time"),
                                        chObject.getString("to_email"),
                                        chObject.getString("to_name"),
                                        chObject.getString("profie_image"),
                                        readCount,
                                        groupCount.getText().toString(),
                                        type));
                            }
                            // With a filter active, the fresh data goes back through
                            // onQueryTextChange so the rows on screen stay filtered.
                            if(!searchText.equals("")) {
                                onQueryTextChange(searchText);
                            } else if(chatListAll.size() > chatList.size()) {
                                chatList.clear();
                                chatList.addAll(chatListAll);
                                chatAdapter.notifyDataSetChanged();
                                // Scrolls to the newest message once, then clears isFirst, which
                                // the next timer run sets again.
                                if(isFirst) {
                                    isFirst = false;
                                    listView.setSelection(chatAdapter.getCount() - 1);
                                }
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                    } else if (resultCode.equals("1000")) {
                        ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                        GC.gSing().LogOut(GroupChatActivity.this);
                    } else {
                        ShowAlert("", result_obj.getString(getResources().getString(R.string.json_result_msg)), getString(R.string.DIALOG_OK), "", false, 3);
                    }
                } catch (JSONException e) {
                    // Parse errors only hide the overlay; the next timer run tries again.
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }else{
                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Rebuilds chatList from chatListAll for the given text; matching uses String.contains, so
     * case matters. A row whose type is not 0 (a date start, including the marked 10 and 11) is
     * kept, or replaced by a placeholder that keeps only its send date and type, so date dividers
     * stay. A row of type 0 is kept only if it matches. Example: "hi" over [type 1 "hello", type 0
     * "hi there"] gives [a dated placeholder, "hi there"].
     */
    @Override
    public boolean onQueryTextChange(String s) {
        chatList.clear();
        searchText = s;
        if(!searchText.equals("")) {
            for (int i = 0; i < chatListAll.size(); i++) {
                if(chatListAll.get(i).get_type() != 0) {
                    if (chatListAll.get(i).get_message().contains(searchText)) {
                        chatList.add(chatListAll.get(i));
                    }else{
                        chatList.add(new ChatList("",
                                "",
                                "",
                                "",
                                "",
                                chatListAll.get(i).get_sendDate(),
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                chatListAll.get(i).get_type()));
                    }
                }else{
                    if (chatListAll.get(i).get_message().contains(searchText)){
                        chatList.add(chatListAll.get(i));
                    }
                }
            }
        }else{
            // An empty query restores the full list, which is also what closing search does.
            chatList.addAll(chatListAll);
        }
        chatAdapter.notifyDataSetChanged();
        // Returns false so the SearchView still runs its own handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting adds nothing, since filtering already happens on each text change.
        return false;
    }

    @Override
    public void onImgClick(int pos) {
        // pos indexes the visible chatList, which may be filtered; placeholder rows and text-only
        // rows have an empty image, so no dialog opens for them.
        if(!chatList.get(pos).get_image().equals("")) {
            // Loads the image into a PhotoView inside a plain dialog, so it can be viewed full
            // size and zoomed.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_chat_img_detail);
            PhotoView imageView = (PhotoView) dialog.findViewById(R.id.image);

            Glide.with(this.getApplicationContext())
                    .load(chatList.get(pos).get_image())
                    .into(imageView);
            dialog.show();
        }
    }

    @Override
    public void onSetToUser(int pos) {
        Log.e("A","NAME == " + chatList.get(pos).get_fromName());
        // Takes the sender of the tapped row as the reply recipient; ToFromServerSetChat later
        // sends G_toUserEmail as to_email.
        GC.gSing().G_toUserName = chatList.get(pos).get_fromName();
        GC.gSing().G_toUserEmail = chatList.get(pos).get_fromEmail();
        toName.setVisibility(View.VISIBLE);
        toName.setText(GC.gSing().G_toUserName);
    }

    /**
     * Reports a tap on a banner by its b_key. On code "0" it opens the action of the banner at
     * result_banner_idx through callBrowser. The overlay is hidden on every path.
     */
    private class ToFromServerSetBannerCount extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... b_key) {

            String param = String.format("%s&b_key=%s",
                    GC.gSing().CommonParameter(getApplicationContext()),
                    encodeParam(b_key[0])
            );
            return Util.CommunicateServer.HttpPostData("https://app-server.example/BANNER/set_banner_count.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("A", "ToFromServerSetBannerCount = " + result);

                    final JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    String resultCode = result_obj.getString(getResources().getString(R.string.json_result_code));

                    if (resultCode.equals("0")) {
                        // Reads the index stored by the click listener at the moment of the tap,
                        // not the page showing now.
                        JSONObject banner = result_banner.getJSONObject(result_banner_idx);
                        GC.gSing().callBrowser(banner.getString("action"), getApplicationContext());
                    }
                    loadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("A", "Error : ", e);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the banner list with a fixed space value. On success with a banner array it shuffles
     * it, shows the pager with a new adapter and starts the rotation timer if none is running; on
     * every other outcome it hides the pager.
     */
    private class ToFromServerGetBanner extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String param = String.format("%s&space=4",
                    GC.gSing().CommonParameter(getApplicationContext())
            );
            return Util.CommunicateServer.HttpPostData("https://app-server.example/BANNER/get_banner.php", param);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("A", "ToFromServerGetBanner = " + result);

                    final JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray_result = new JSONArray(jsonObject.getString(getResources().getString(R.string.json_result)));
                    JSONObject result_obj = jsonArray_result.getJSONObject(0);
                    String resultCode = result_obj.getString(getResources().getString(R.string.json_result_code));

                    if (resultCode.equals("0")) {
                        if (jsonObject.has("banner")) {
                            // The array is replaced as a whole, so PagerAdapterClass, which reads
                            // the field directly, always sees the latest list.
                            result_banner = new JSONArray(jsonObject.getString("banner"));
                            result_banner = GC.gSing().shuffleJsonArray(result_banner);

                            if (result_banner != null) {
                                try {
                                    result_banner = GC.gSing().shuffleJsonArray(result_banner);
                                    mPager.setVisibility(View.VISIBLE);
                                    mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Starts rotation on the first load, because onResume ran before any
                            // banners existed and did not start it.
                            if (bannerTimer == null) {
                                if (bannerTask == null) {
                                    bannerTask = new TimerTask() {
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    int idx = mPager.getCurrentItem() + 1;
                                                    if (idx < result_banner.length()) {
                                                        mPager.setCurrentItem(idx);
                                                    } else {
                                                        mPager.setCurrentItem(0);
                                                    }
                                                } // public void run() {
                                            });
                                        } // public void run() {
                                    };
                                }
                                bannerTimer = new Timer();
                                bannerTimer.schedule(bannerTask, GC.gSing().G_reflashBannerTime, GC.gSing().G_reflashBannerTime);
                            }
                        } else {
                            mPager.setVisibility(View.GONE);
                        }
                    } else {
                        mPager.setVisibility(View.GONE);
                    }
                    loadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    mPager.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    mPager.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                mPager.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    // PagerAdapterClass 클래스
    private class PagerAdapterClass extends PagerAdapter {

        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c)
        {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount()
        {
            // The page count follows the current result_banner length.
            return result_banner.length();
        }

        @Override
        public Object instantiateItem(View pager, final int position)
        {
            View v = mInflater.inflate(R.layout.banner_home, null);
            View bannerImg = v.findViewById(R.id.bannerImg);
            bannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is captured when the page is created, so a tap always
                        // refers to the banner that was at that index then.
                        JSONObject banner = result_banner.getJSONObject(position);
                        result_banner_idx = position;
                        new ToFromServerSetBannerCount().execute(banner.getString("b_key"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                JSONObject banner = result_banner.getJSONObject(position);
                if(!banner.getString("bfile4").equals("")) {
                    Glide.with(getApplicationContext()).load(banner.getString("bfile4")).into((ImageView) v.findViewById(R.id.bannerImg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((ViewPager)pager).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view)
        {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj)
        {
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        /**
         * Returns null and restoreState does nothing, so no pager state survives recreation; the
         * banners are fetched again each time onCreate runs.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }

        @Override
        public void finishUpdate(View container)
        {
        }

    }

}
