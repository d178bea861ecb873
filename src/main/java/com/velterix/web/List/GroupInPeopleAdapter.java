/*
 * Binds each GroupInPeopleList item to a list_group_people row, reusing inflated rows through a
 * ViewHolder stored as the view's tag. Each bind derives the sharing switch from the item's
 * isAllDisable flag, not_share_space value and phone, writes the result back with set_check, then
 * picks the profile image and whether the delete button shows. Switch toggles and delete clicks
 * are forwarded, with the row's position, to the callback set through
 * setOnGroupInPeopleAdapterInterface; with none set they are ignored.
 */
package com.velterix.web.List;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velterix.web.Golbal.GC;
import com.velterix.web.R;

import java.util.List;

public class GroupInPeopleAdapter extends ArrayAdapter<GroupInPeopleList> {

    /**
     * Reassigned on every getView call, so it only describes the row being bound during that call.
     */
    ViewHolder holder;

    private List<GroupInPeopleList> items;

    private LayoutInflater inflater;

    private GroupInPeopleAdapterInterface myCallback;//인터페이스

    public interface GroupInPeopleAdapterInterface
    {
        /**
         * Fires only for toggles made by the user, since the listener is detached while getView
         * sets the switch.
         */
        void onItemSpaceOnOffChanged(int position, boolean state);//이름과 체크박스 상태값이 넘어옴
        void onItemDeleteChanged(int position);//그룹 멤버 삭제 이벤트
    }

    public void setOnGroupInPeopleAdapterInterface(GroupInPeopleAdapterInterface callback)
    {
        myCallback = callback;
    }

    //아답터 생성자
    public GroupInPeopleAdapter(Context context, int layoutResourceId, List<GroupInPeopleList> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //아답터 뷰적용
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // GC's shared flag stays true for the whole bind and is lowered just before the row is
        // returned.
        GC.gSing().G_SpaceNotCheckListener = true;

        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.list_group_people, null);

            holder = new ViewHolder();

            holder.peopleName = (TextView) v.findViewById(R.id.peopleName);
            holder.peopleCheck = (Switch) v.findViewById(R.id.mySpaceOnOff);
            holder.profileImageView =  (ImageView) v.findViewById(R.id.profileImageView);
            holder.peopleDeleteBtn = (Button) v.findViewById(R.id.peopleRemoveBtn);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        holder.peopleName.setText(items.get(position).get_peopleName());

        Log.e("A","position == "+position);
        Log.e("A","items.get(position).get_phone()) == "+items.get(position).get_phone());
        Log.e("A","items.get(position).get_not_share_space() == "+items.get(position).get_not_share_space());
        Log.e("A","items.get(position).get_peopleProfileImg() == "+items.get(position).get_peopleProfileImg());

        //스위치 설정
        // The earlier bind's listener (with its earlier position) is taken off before the setChecked calls.
        holder.peopleCheck.setOnCheckedChangeListener(null);
        // isAllDisable skips every rule below and forces the switch off without changing its
        // enabled state.
        if(items.get(position).get_isAllDisable()){
            holder.peopleCheck.setChecked(false);
            items.get(position).set_check(false);
        }else{
            // An empty not_share_space turns sharing on. A value with a comma is treated as a list
            // and turns it off when the phone appears anywhere in it, so "p1,p2" with phone "p2"
            // gives off; a single value turns it off only on an exact match.
            if(items.get(position).get_not_share_space().equals("")){
                holder.peopleCheck.setChecked(true);
                items.get(position).set_check(true);
            }else if(items.get(position).get_not_share_space().contains(",")){
                if(items.get(position).get_not_share_space().contains(items.get(position).get_phone())){
                    holder.peopleCheck.setChecked(false);
                    items.get(position).set_check(false);
                }else{
                    holder.peopleCheck.setChecked(true);
                    items.get(position).set_check(true);
                }
            }else{
                if(items.get(position).get_not_share_space().equals(items.get(position).get_phone())){
                    holder.peopleCheck.setChecked(false);
                    items.get(position).set_check(false);
                }else{
                    holder.peopleCheck.setChecked(true);
                    items.get(position).set_check(true);
                }
            }
            //이메일을 포함한다면..
            if(items.get(position).get_phone().contains("@")){
                holder.peopleCheck.setEnabled(true);
            }else{//폰이면 안되게 하자!
                holder.peopleCheck.setEnabled(false);
                holder.peopleCheck.setChecked(false);
                items.get(position).set_check(false);
            }
        }

        // Replaced on every bind so the callback reports this row's position.
        holder.peopleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(myCallback != null){
                    myCallback.onItemSpaceOnOffChanged(position, isChecked);
                }
            }
        });

        // A non-empty URL is loaded by Glide; an empty one shows a bundled image, the me icon when
        // the name equals GROUP_ME_TEXT and the other icon for everyone else.
        if(!items.get(position).get_peopleProfileImg().equals("")){
            Glide.with(getContext()).load(items.get(position).get_peopleProfileImg()).into(holder.profileImageView);
        }else{
            // A reused row drops the earlier member's pending load.
            Glide.with(getContext()).clear(holder.profileImageView);
            if(items.get(position).get_peopleName().equals(v.getResources().getString(R.string.GROUP_ME_TEXT))){
                holder.profileImageView.setImageDrawable( v.getResources().getDrawable(R.mipmap.me));
            }else{
                holder.profileImageView.setImageDrawable( v.getResources().getDrawable(R.mipmap.one));
            }
        }

        // The delete button shows only when isOrder is set and the row is not the user's own,
        // recognised by its name matching GROUP_ME_TEXT.
        if(items.get(position).get_isOrder()){
            if(items.get(position).get_peopleName().equals(v.getResources().getString(R.string.GROUP_ME_TEXT))){
                holder.peopleDeleteBtn.setVisibility(View.GONE);
            }else{
                holder.peopleDeleteBtn.setVisibility(View.VISIBLE);
            }
        }else{
            holder.peopleDeleteBtn.setVisibility(View.GONE);
        }

        // Re-set on each bind, like the switch listener, so a recycled row reports its current
        // position.
        holder.peopleDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(myCallback != null){
                    myCallback.onItemDeleteChanged(position);
                }
            }
        });

        GC.gSing().G_SpaceNotCheckListener = false;
        return v;

    }

    /**
     * Views found once per inflated row and kept in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        Switch peopleCheck;
        Button peopleDeleteBtn;
        TextView peopleName;
        ImageView profileImageView;
    }

}
