/*
 * Shows goal search results as rows with a title, an address and a select button, reusing recycled
 * row views through a ViewHolder kept in each view's tag. The host registers a
 * GroupGoalAdapterInterface through setOnGroupGoalAdapterInterface, and a button tap hands back
 * the row's position. That position indexes the same List object given to the constructor, which
 * the adapter holds by reference.
 */
package com.velterix.web.List.GroupDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velterix.web.R;

import java.util.List;

/**
 * Binds the goal search results to list_group_detail_set_goal rows. The select button reports
 * the row position through the callback.
 */
public class GroupGoalAdapter extends ArrayAdapter<GroupGoalList> {
    /**
     * Same list instance that is handed to super, so items.get(position) and the ArrayAdapter's
     * count read one list.
     */
    private List<GroupGoalList> items;
    private LayoutInflater inflater;
    /**
     * A scratch reference reassigned on each getView; the holder that belongs to a row lives in
     * that row's tag.
     */
    ViewHolder holder;
    private GroupGoalAdapterInterface myCallback;

    public interface GroupGoalAdapterInterface {
        void onBntClicked(int position);
    }

    public void setOnGroupGoalAdapterInterface(GroupGoalAdapterInterface callback) {
        this.myCallback = callback;
    }

    public GroupGoalAdapter(Context context, int textViewResourceId, List<GroupGoalList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are looked up once; otherwise the tag already holds those lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_detail_set_goal, null);

            holder = new ViewHolder();
            holder.goalTitle = (TextView) convertView.findViewById(R.id.goalTitle);
            holder.goalAddress = (TextView) convertView.findViewById(R.id.goalAddress);
            holder.selectBtn = (Button) convertView.findViewById(R.id.selectBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.goalTitle.setText(items.get(position).get_goalTitle());
        holder.goalAddress.setText(items.get(position).get_goalAddress());

        // Replaced on every bind, so a recycled row reports its current position.
        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a callback is set are ignored.
                if (myCallback != null) {
                    myCallback.onBntClicked(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView goalTitle;
        TextView goalAddress;
        Button selectBtn;
    }
}
