/*
 * Shows one group member from a map as a dimmed, full-screen dialog with a profile image, a
 * shortened name, a distance, an optional goal row with its own address and distance, and call and
 * chat controls. The constructor only stores the values and listeners. onCreate, which runs when
 * the dialog is first shown, inflates the layout, looks up the views and applies the stored values
 * to them. The two enable flags set each control's colour and enabled state, and together they
 * decide whether the bottom button and update layouts appear at all.
 */
package com.velterix.web.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.velterix.web.R;

public class GroupMapMember extends Dialog {
    private LinearLayout bg, bottomBtnLayout, updateLayout, degreesGoal;
    private ConstraintLayout callBtn, chatBtn;
    private ImageView profileImageView;
    private TextView memberTextView,distTextView,memberNameTextView, addressTextView, distTextView2, memberTextView2, goalAddress, dateTime;
    private Button callBtn2,chatBtn2;
    /**
     * These defaults are replaced by whatever the constructor receives. onCreate calls methods on
     * profileImage and memberName, and on addressTitle when the goal row is shown, so a null in
     * any of them throws there.
     */
    private String profileImage = "", memberName = "", dist = "", addressTitle ="",dist2="",addressDetail="",datetime="";
    private View.OnClickListener mCallClickListener;
    private View.OnClickListener mChatClickListener;
    private View.OnClickListener mBgClickListener;
    private boolean isDegreesGoal = false;
    private boolean callEnable = false, chatEnable = false;
    /**
     * Call and chat each have two views, a ConstraintLayout and a Button, and each pair shares the
     * same listener and enabled state.
     */
    public GroupMapMember(Context context, String profileImage, String memberName, String dist, boolean isDegreesGoal,
                          String addressTitle, String dist2,String addressDetail,String datetime,boolean callEnable,boolean chatEnable,
                          View.OnClickListener callClickListener,View.OnClickListener chatClickListener, View.OnClickListener bgClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.profileImage = profileImage;
        this.memberName = memberName;
        this.dist = dist;
        this.isDegreesGoal = isDegreesGoal;
        this.addressTitle = addressTitle;
        this.dist2 = dist2;
        this.addressDetail = addressDetail;
        this.datetime = datetime;
        this.callEnable = callEnable;
        this.chatEnable = chatEnable;
        this.mCallClickListener = callClickListener;
        this.mChatClickListener = chatClickListener;
        this.mBgClickListener = bgClickListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new params carry only the dim flag and dim amount, and they are applied before
        // setContentView inflates the layout.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f; //어둡기 설정
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_map_member);
        profileImageView = (ImageView)findViewById(R.id.profileImageView);
        memberNameTextView = (TextView)findViewById(R.id.memberNameTextView);
        memberTextView = (TextView)findViewById(R.id.memberTextView);
        distTextView = (TextView)findViewById(R.id.distTextView);
        degreesGoal = (LinearLayout)findViewById(R.id.degreesGoal);
        memberTextView2 = (TextView)findViewById(R.id.memberTextView2);
        addressTextView = (TextView)findViewById(R.id.addressTextView);
        distTextView2 = (TextView)findViewById(R.id.distTextView2);
        goalAddress = (TextView)findViewById(R.id.goalAddress);
        //bottomMenu
        callBtn = (ConstraintLayout)findViewById(R.id.callBtn);
        chatBtn = (ConstraintLayout)findViewById(R.id.chatBtn);
        callBtn2 = (Button)findViewById(R.id.callBtn2);
        chatBtn2 = (Button)findViewById(R.id.chatBtn2);
        // The container and its inner button are switched together, so a disabled control gets no
        // click from either view, and it also gets the gray background.
        if(callEnable) {
            callBtn.setBackgroundColor(getContext().getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));
            callBtn.setEnabled(true);
            callBtn2.setEnabled(true);

        }else {
            callBtn.setBackgroundColor(getContext().getResources().getColor(R.color.GROUP_DETAIL_MEMBER_POP_BTN_NOT_ENABLE_GRAY));
            callBtn.setEnabled(false);
            callBtn2.setEnabled(false);
        }
        if(chatEnable) {
            chatBtn.setBackgroundColor(getContext().getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));
            chatBtn.setEnabled(true);
            chatBtn2.setEnabled(true);

        }else {
            chatBtn.setBackgroundColor(getContext().getResources().getColor(R.color.GROUP_DETAIL_MEMBER_POP_BTN_NOT_ENABLE_GRAY));
            chatBtn.setEnabled(false);
            chatBtn2.setEnabled(false);
        }
        // An empty string keeps the layout's default image. The literal "goal" shows the bundled
        // goal icon, and any other value is passed to Glide to load.
        if(!profileImage.equals("")) {
            if(profileImage.equals("goal")) {
                profileImageView.setImageResource(R.mipmap.goal);
            }else
                Glide.with(getContext()).load(profileImage).into(profileImageView);
        }
        memberNameTextView.setText(memberName);
        // shorter limit when the goal row is shown
        int nameLength = 13;
        // For example, "Alexandria Smith" has 16 characters. With the goal row shown the limit is
        // 10, so it becomes "Alexan..."; without the row it is 13, so it becomes "Alexandri...".
        if(isDegreesGoal && memberName.length()>3) nameLength = 10;

        // The kept part is nameLength-4 characters long, so the text plus "..." comes to one
        // character under the limit. Both name views get the same text.
        if(memberName.length() > nameLength) {
            String tmp=memberName.substring(0,nameLength-4);
            memberTextView.setText(String.format("%s...", tmp));
            memberTextView2.setText(String.format("%s...", tmp));
        } else{
            String tmp=memberName;
            memberTextView.setText(tmp);
            memberTextView2.setText(tmp);
        }
        // dist is shown as given, with no rounding or unit conversion.
        distTextView.setText(dist+"km");
        String tmp="";
        if(isDegreesGoal) {
            degreesGoal.setVisibility(View.VISIBLE);
            // The address title is cut with the same nameLength as the name, so it depends on the
            // member name's length.
            if(addressTitle.length() > nameLength) {
                tmp=addressTitle.substring(0,nameLength-4);
                addressTextView.setText(String.format("%s...", tmp));
            } else{
                tmp=addressTitle;
                addressTextView.setText(tmp);
            }
            distTextView2.setText(dist2+"km");
        } else {
            // GONE takes the goal row out of the layout, leaving addressTextView and distTextView2
            // unset.
            degreesGoal.setVisibility(View.GONE);
        }
        // The detail address is set even when the goal row is hidden.
        goalAddress.setText(addressDetail);
        bg = (LinearLayout)findViewById(R.id.bg);
        bottomBtnLayout = (LinearLayout)findViewById(R.id.bottomBtnLayout);
        updateLayout =(LinearLayout)findViewById(R.id.updateLayout);
        // If neither action is allowed, both layouts are hidden instead of showing two gray
        // controls.
        if(!callEnable && !chatEnable){
            bottomBtnLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
        } else{
            bottomBtnLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.VISIBLE);
        }
        dateTime = (TextView)findViewById(R.id.dateTime);
        dateTime.setText(datetime);
        // A null listener leaves those views with no click handler, though the enabled state set
        // above still applies.
        if(mCallClickListener != null) {
            callBtn.setOnClickListener(mCallClickListener);
            callBtn2.setOnClickListener(mCallClickListener);
        }
        if(mChatClickListener != null) {
            chatBtn.setOnClickListener(mChatClickListener);
            chatBtn2.setOnClickListener(mChatClickListener);
        }
        if(mBgClickListener != null) {
            bg.setOnClickListener(mBgClickListener);

        }
    }
}
