/*
 * Builds the per-member lines of a past goal for LogGoalAdapter. LogGoalAdapter calls getView once
 * per index, with no recycled view and its LinearLayout as the parent. Each line shows the
 * member's name and date, then either the arrival time or the not-arrived text.
 */
package com.velterix.web.List.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velterix.web.R;

import java.util.List;

/**
 * Binds each member's result of a past goal to a list_log_data row; LogGoalAdapter adds these
 * rows inside its own row.
 */
public class LogGoalDataAdapter extends ArrayAdapter<LogGoalDataList> {
    private List<LogGoalDataList> items;
    private LayoutInflater inflater;
    ViewHolder holder;

    public LogGoalDataAdapter(Context context, int textViewResourceId, List<LogGoalDataList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the view layout params suited to
            // that LinearLayout without adding it. LogGoalAdapter adds the view itself, and
            // attaching it here as well would make that addView fail because the view would
            // already have a parent.
            convertView = inflater.inflate(R.layout.list_log_data, parent, false);

            holder = new ViewHolder();
            holder.dataName = (TextView) convertView.findViewById(R.id.dataName);
            holder.dataDate = (TextView) convertView.findViewById(R.id.dataDate);
            holder.dataTime = (TextView) convertView.findViewById(R.id.dataTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dataName.setText(items.get(position).get_name());
        holder.dataDate.setText(items.get(position).get_date());

        // An empty time means the member did not arrive.
        if (items.get(position).get_time().equals("")) {
            // The time must not be null, since equals is called on it before this branch is
            // chosen.
            holder.dataTime.setText(R.string.LOG_NOT_ARRIVED);
        } else {
            // Any non-empty time is shown as given, with no formatting.
            holder.dataTime.setText(items.get(position).get_time());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView dataName;
        TextView dataDate;
        TextView dataTime;
    }
}
