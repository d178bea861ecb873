/*
 * Shows a group's past goals. Each row lists the goal's time, place, member count, result counts
 * and per-member results. Rows are recycled through a ViewHolder, but their member lines are built
 * fresh on each bind. A throwaway LogGoalDataAdapter over the goal's data produces one view per
 * entry, and these are added into a LinearLayout instead of a nested list, so every member line
 * shows at once within the row.
 */
package com.velterix.web.List.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velterix.web.R;

import java.util.List;

/**
 * Binds each past goal to a list_log_object row: when and where, the member count, the
 * success / failure / remaining counts and one list_log_data line per member.
 */
public class LogGoalAdapter extends ArrayAdapter<LogGoalList> {
    private List<LogGoalList> items;
    private LayoutInflater inflater;
    ViewHolder holder;

    public LogGoalAdapter(Context context, int textViewResourceId, List<LogGoalList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_log_object, null);

            holder = new ViewHolder();
            holder.goalDatetime = (TextView) convertView.findViewById(R.id.goalDatetime);
            holder.goalSpace = (TextView) convertView.findViewById(R.id.goalSpace);
            holder.goalCount = (TextView) convertView.findViewById(R.id.goalCount);
            holder.successCount = (TextView) convertView.findViewById(R.id.successCount);
            holder.failCount = (TextView) convertView.findViewById(R.id.failCount);
            holder.remainCount = (TextView) convertView.findViewById(R.id.remainCount);
            holder.dataLayout = (LinearLayout) convertView.findViewById(R.id.dataLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogGoalList item = items.get(position);

        holder.goalDatetime.setText(item.get_goalDatetime());
        holder.goalSpace.setText(item.get_goalSpace());
        // The count is followed directly by the GROUP_SPACE_COUNT text with no space between, so a
        // gcount of "5" prints as 5 then that text.
        holder.goalCount.setText(String.format("%s%s", item.get_gcount(), convertView.getResources().getString(R.string.GROUP_SPACE_COUNT)));
        // The counts are Strings, so setText shows them as text; an int passed here would be read
        // as a resource id instead.
        holder.successCount.setText(item.get_successCount());
        holder.failCount.setText(item.get_failCount());
        holder.remainCount.setText(item.get_remainCount());

        // The member lines are rebuilt on every bind, since a recycled row holds another goal's.
        holder.dataLayout.removeAllViews();
        // Passing null as convertView makes the helper inflate a new view for each member on every
        // bind; removeAllViews above drops the previous ones.
        LogGoalDataAdapter dataAdapter = new LogGoalDataAdapter(getContext(), R.layout.list_log_data, item.get_data());
        // getCount is the size of item.get_data(), so a goal with no member results leaves
        // dataLayout empty.
        for (int i = 0; i < dataAdapter.getCount(); i++) {
            holder.dataLayout.addView(dataAdapter.getView(i, null, holder.dataLayout));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView goalDatetime;
        TextView goalSpace;
        TextView goalCount;
        TextView successCount;
        TextView failCount;
        TextView remainCount;
        LinearLayout dataLayout;
    }
}
