/*
 * Shows received pushes as rows with a title, a date and time, a body and an optional picture
 * loaded through Glide. Rows reuse their child views through a ViewHolder in the tag. Every bind
 * sets each of these views, so nothing from a recycled row's previous push stays on screen.
 */
package com.velterix.web.List.Support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velterix.web.R;

import java.util.List;

/**
 * Binds the push history to list_support_push rows: title, date and time, body and picture.
 */
public class SupportPushAdapter extends ArrayAdapter<SupportPushList> {
    private List<SupportPushList> items;
    private LayoutInflater inflater;
    /**
     * A scratch reference reassigned on each getView; each row's own holder lives in its tag.
     */
    ViewHolder holder;

    public SupportPushAdapter(Context context, int textViewResourceId, List<SupportPushList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_support_push, null);

            holder = new ViewHolder();
            holder.pushTitle = (TextView) convertView.findViewById(R.id.pushTitle);
            holder.pushDate = (TextView) convertView.findViewById(R.id.pushDate);
            holder.pushBody = (TextView) convertView.findViewById(R.id.pushBody);
            holder.pushImg = (ImageView) convertView.findViewById(R.id.pushImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SupportPushList item = items.get(position);

        holder.pushTitle.setText(item.get_title());
        // The date and time are joined with one space, so an empty time leaves a trailing space
        // after the date.
        holder.pushDate.setText(String.format("%s %s", item.get_date(), item.get_time()));
        holder.pushBody.setText(item.get_body());

        // get_img must not be null; "" means no picture, which hides the view.
        if (!item.get_img().equals("")) {
            holder.pushImg.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(item.get_img()).into(holder.pushImg);
        } else {
            // Clearing first stops a load still running for this recycled ImageView from showing
            // another push's picture later.
            Glide.with(getContext()).clear(holder.pushImg);
            holder.pushImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView pushTitle;
        TextView pushDate;
        TextView pushBody;
        ImageView pushImg;
    }
}
