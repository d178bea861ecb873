/*
 * Binds GroupList items to rows of a group list, with one list_group layout per item and its views
 * cached in a ViewHolder. getView fills the group name, the owner label with member count, the
 * unread chat count, the creation day, the space switch and the goal block. It wires checkbox,
 * switch and button events to the callback set through setOnGroupListAdapterInterface, and each
 * call carries the row position. The global GC.gSing().G_SpaceNotCheckListener flag is set true at
 * the start of each bind and false at its end.
 */
package com.velterix.web.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;

import java.util.List;

public class GroupListAdapter extends ArrayAdapter<GroupList> {

    private List<GroupList> items;
    private LayoutInflater inflater;

    ViewHolder holder;

    /**
     * Stays null until set; every listener checks it before calling.
     */
    private GroupListAdapterInterface myCallback;
    public void setOnGroupListAdapterInterface(GroupListAdapterInterface callback) {
        myCallback = callback;
    }

    public GroupListAdapter(Context context, int layoutResoure, List<GroupList> items) {
        super(context, layoutResoure, items);
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The position is final so that the listeners created below report the row they were bound
     * for.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Global flag raised while a row is being bound
        GC.gSing().G_SpaceNotCheckListener = true;

        View v = convertView;

        if(v == null) {

            // Inflated without a parent; the layout resource given to the constructor is not used
            // here.
            v = inflater.inflate(R.layout.list_group, null);

            holder = new ViewHolder();

            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            holder.profileImageView = (ImageView) v.findViewById(R.id.profileImageView);
            holder.groupName = (TextView) v.findViewById(R.id.groupName);
            holder.mySpaceOnOff = (Switch) v.findViewById(R.id.mySpaceOnOff);

            holder.chatBtn = (Button) v.findViewById(R.id.chatBtn);
            holder.chatCountTextView = (TextView) v.findViewById(R.id.chatCountTextView);

            holder.orderPeopleName = (TextView) v.findViewById(R.id.orderPeopleName);
            holder.createDay = (TextView) v.findViewById(R.id.createDay);

            holder.oneList = (ConstraintLayout) v.findViewById(R.id.oneList);

            holder.goalLayout = (LinearLayout) v.findViewById(R.id.goallayout);
            holder.goalBg = (ImageView) v.findViewById(R.id.goalBg);
            holder.goalTimeText = (TextView) v.findViewById(R.id.goalTimeText);
            holder.finishGoalBtn = (Button) v.findViewById(R.id.finishGoalBtn);

            // Stores the holder on the view so a recycled row skips the findViewById lookups.
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // The checkbox shows only in edit mode, but its checked state is still set on every bind.
        if(items.get(position).get_editMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // setChecked runs before the new listener is attached, so the earlier bind's listener (with
        // its earlier position) is taken off first.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(items.get(position).get_selectCheck());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (myCallback != null) {
                    myCallback.onItemCheckedChanged(position, isChecked);
                }
            }
        });

        // Rows whose owner name equals GC.gSing().S_name get the "me" label and picture. The
        // member count shown is groupCount minus one, so "5" shows 4. groupCount must be a decimal
        // integer, or parseInt throws NumberFormatException.
        if(items.get(position).get_orderName().equals(GC.gSing().S_name)) {
            holder.orderPeopleName.setText(String.format("%s %s %d%s", v.getResources().getString(R.string.GROUP_ME_TEXT), v.getResources().getString(R.string.GROUP_LIST_MEMBER_COUNT), Integer.parseInt(items.get(position).get_groupCount()) - 1, v.getResources().getString(R.string.GROUP_SPACE_COUNT)));
            ((ImageView)v.findViewById(R.id.profileImageView)).setBackground(getContext().getResources().getDrawable(R.mipmap.me_group));
        }else {
            holder.orderPeopleName.setText(String.format("%s %s %d%s", items.get(position).get_orderName(), v.getResources().getString(R.string.GROUP_LIST_MEMBER_COUNT), Integer.parseInt(items.get(position).get_groupCount()) - 1, v.getResources().getString(R.string.GROUP_SPACE_COUNT)));
            ((ImageView)v.findViewById(R.id.profileImageView)).setBackground(getContext().getResources().getDrawable(R.mipmap.you_group));
        }
        holder.groupName.setText(items.get(position).get_groupName());
        // INVISIBLE rather than GONE, so the count keeps its space in the row when it reads "0".
        if(items.get(position).get_chatCount().equals("0")) {
            holder.chatCountTextView.setVisibility(View.INVISIBLE);
        }else {
            holder.chatCountTextView.setVisibility(View.VISIBLE);
        }
        holder.chatCountTextView.setText(items.get(position).get_chatCount());

        holder.createDay.setText(items.get(position).get_createDate());

        Log.e("A", "SWITCH CHECK == " + items.get(position).get_mySpaceOnOff());

            // Set while G_SpaceNotCheckListener is still true; the new listener replaces the
            // previous one only after this call.
            holder.mySpaceOnOff.setChecked(items.get(position).get_mySpaceOnOff());
            holder.mySpaceOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (myCallback != null) {
                        myCallback.onItemSpaceOnOffChanged(position, isChecked);
                    }
                }
            });


        // A tap on the whole row reports onItemListClicked for this position.
        holder.oneList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (myCallback != null) {
                    myCallback.onItemListClicked(position);
                }
            }
        });

        holder.finishGoalBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (myCallback != null) {
                    myCallback.onGoalFinishClicked(position);
                }
            }
        });

        // The chat button and the chat count badge both call onItemChatClicked.
        holder.chatBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (myCallback != null) {
                    myCallback.onItemChatClicked(position);
                }
            }
        });

        holder.chatCountTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (myCallback != null) {
                    myCallback.onItemChatClicked(position);
                }
            }
        });

        // The finish button shows only when the group has a goal time and its owner email matches
        // the user_email stored in shared preferences. With no stored email, the default empty
        // string matches only an empty owner email.
        SharedPreferences sharedPref = getContext().getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
        if(!items.get(position).get_goalDateTime().equals("") && items.get(position).get_orderEmail().equals(sharedPref.getString("user_email", ""))) {
            holder.finishGoalBtn.setVisibility(View.VISIBLE);
        }else {
            holder.finishGoalBtn.setVisibility(View.GONE);
        }

        // The goal block hides only when both goal time and goalSpace are empty. Otherwise it
        // shows the two joined by a space, even if one of them is empty.
        if(items.get(position).get_goalDateTime().equals("") && items.get(position).get_goalSpace().equals("")) {
            holder.goalLayout.setVisibility(View.GONE);
            holder.goalBg.setVisibility(View.GONE);
        }
        else {
            holder.goalLayout.setVisibility(View.VISIBLE);
            holder.goalBg.setVisibility(View.VISIBLE);
            holder.goalTimeText.setText(String.format("%s %s", items.get(position).get_goalDateTime(), items.get(position).get_goalSpace()));

            // Match the label height to the goal time text, once the row is laid out
            final TextView goalText = (TextView)v.findViewById(R.id.goalText);
            final TextView goalTimeText = holder.goalTimeText;
            // The height is read in a posted runnable because it is zero until the row has been
            // measured and laid out.
            goalTimeText.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = goalText.getLayoutParams();
                    lp.height = goalTimeText.getHeight();
                    goalText.setLayoutParams(lp);
                }
            });
        }

        // Reached only when nothing above throws, such as parseInt on a non-numeric groupCount.
        GC.gSing().G_SpaceNotCheckListener = false;

        return v;
    }

    /**
     * Each method receives the list position of the row; the two change callbacks also receive the
     * new checked state.
     */
    public interface GroupListAdapterInterface {
        void onItemCheckedChanged(int listPositionCode, boolean toState);
        void onItemSpaceOnOffChanged(int listPositionCode, boolean toState);
        void onItemListClicked(int listPositionCode);
        void onItemChatClicked(int listPositionCode);
        void onGoalFinishClicked(int listPositionCode);
    }

    /**
     * Caches one list_group row's child views; goalText is looked up on each bind instead.
     */
    private class ViewHolder {

        CheckBox checkBox;
        ImageView profileImageView;
        TextView groupName;
        Switch mySpaceOnOff;

        Button chatBtn;
        TextView chatCountTextView;

        TextView orderPeopleName;
        TextView createDay;

        ConstraintLayout oneList;

        LinearLayout goalLayout;
        ImageView goalBg;
        TextView goalTimeText;
        Button finishGoalBtn;

    }
}
