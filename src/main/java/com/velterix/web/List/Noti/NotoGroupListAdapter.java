/*
 * Binds each group to one row with its name, member count, an optional goal section and a button
 * that reports its position to a registered listener. getView reuses a ViewHolder stored as the
 * view's tag, shows or hides the goal section depending on whether both goal strings are empty,
 * and attaches a fresh click listener per bind. A flag reached through GC.gSing() is set to true
 * before the binding and back to false after it, so anything that runs during these view updates
 * sees it as true.
 */
package com.velterix.web.List.Noti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupList;
import com.velterix.web.R;

import java.util.List;

public class NotoGroupListAdapter extends ArrayAdapter<GroupList> {
    private List<GroupList> items;
    private LayoutInflater inflater;
    ViewHolder holder;
    /**
     * Null until set; presses are ignored while it is null.
     */
    private NotiGroupListAdapterInterface myCallback;

    public void setOnNotiGroupListAdapterInterface(NotiGroupListAdapterInterface callback){
        this.myCallback = callback;
    }

    public interface NotiGroupListAdapterInterface {
        void onItemListClicked(int position);
    }


    public NotoGroupListAdapter(Context context, int textViewResourceId,

                            List<GroupList> objects) {

        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Set before any view is touched; it is only cleared at the end, so the whole binding runs
        // with it set.
        GC.gSing().G_SpaceNotCheckListener = true;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_noti_group, null);


            holder = new ViewHolder();

            holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            holder.groupCount = (TextView) convertView.findViewById(R.id.groupCount);
            holder.selectBtn = (Button) convertView.findViewById(R.id.selectBtn); // Button
            holder.goallayout =  (LinearLayout) convertView.findViewById(R.id.goallayout); // 목표날짜
            holder.goalTimeText =  (TextView) convertView.findViewById(R.id.goalTimeText); // 목표날짜
            holder.goalSpaceText =  (TextView) convertView.findViewById(R.id.goalSpaceText); // 목표공간






            convertView.setTag(holder);


        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        holder.groupName.setText(items.get(position).get_groupName());
        holder.groupCount.setText(items.get(position).get_groupCount());


        //목표날짜
        if (items.get(position).get_goalDateTime().equals("") && items.get(position).get_goalSpace().equals("")) { // 목표날짜와 목표공간이 모두 없을 경우
            holder.goallayout.setVisibility(View.GONE);
            
        } else { // 목표날짜나 목표공간이 있을 경우
            holder.goallayout.setVisibility(View.VISIBLE);


            holder.goalSpaceText.setText(items.get(position).get_goalSpace());
            holder.goalTimeText.setText(items.get(position).get_goalDateTime());
            

        }
        
        
        // Replaced on each bind so a recycled button reports the position it now shows.
        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myCallback != null){
                    myCallback.onItemListClicked(position);
                }
            }
        });

        // Cleared only after every view update for this row has run.
        GC.gSing().G_SpaceNotCheckListener = false;

        return convertView;

    }
    
    

    private class ViewHolder { // 표시할 중복되는 항목이 변하더라도 그에 맞는 ViewHolder를 가지기 때문에 대응이 편리하다


        TextView groupName;

        TextView groupCount;



        Button selectBtn;

        LinearLayout goallayout;
        TextView goalTimeText;
        TextView goalSpaceText;

    }

}
