/*
 * Shows notices and FAQ entries as rows that can be opened. Each row has a title, a date for
 * notices only, and a body with an optional picture that shows while the entry is open. The open
 * state lives in each SupportNotiList's isClicked, not in the view, so it survives recycling.
 * After the flag is flipped, the adapter must redraw for the change to show. Rows reuse their
 * child views through a ViewHolder in the tag.
 */
package com.velterix.web.List.Support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velterix.web.R;

import java.util.List;

/**
 * Binds notices and FAQ entries to list_support_noti rows. The activities flip isClicked from
 * the ListView's item click; a clicked row shows its body and picture.
 */
public class SupportNotiAdapter extends ArrayAdapter<SupportNotiList> {
    private List<SupportNotiList> items;
    private LayoutInflater inflater;
    ViewHolder holder;

    public SupportNotiAdapter(Context context, int textViewResourceId, List<SupportNotiList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_support_noti, null);

            holder = new ViewHolder();
            holder.notiTitle = (TextView) convertView.findViewById(R.id.notiTitle);
            holder.notiDate = (TextView) convertView.findViewById(R.id.notiDate);
            holder.notiBodyLayout = (LinearLayout) convertView.findViewById(R.id.notiBodyLayout);
            holder.notiBody = (TextView) convertView.findViewById(R.id.notiBody);
            holder.notiImg = (ImageView) convertView.findViewById(R.id.notiImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SupportNotiList item = items.get(position);

        holder.notiTitle.setText(item.get_title());

        // FAQ entries (type 1) have no date.
        if (item.get_type() == 0) {
            holder.notiDate.setText(item.get_date());
            holder.notiDate.setVisibility(View.VISIBLE);
        } else {
            // Any type other than 0 lands here, not only the FAQ value 1.
            holder.notiDate.setVisibility(View.GONE);
        }

        // Each branch sets the visibility of the parts it owns, because a recycled row may come
        // from an entry that was open.
        if (item.get_isClicked()) {
            holder.notiBodyLayout.setVisibility(View.VISIBLE);
            holder.notiBody.setText(item.get_body());

            // get_body_img must not be null; "" means the entry has no picture.
            if (!item.get_body_img().equals("")) {
                holder.notiImg.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(item.get_body_img()).into(holder.notiImg);
            } else {
                // Clearing stops a load still running for this recycled ImageView, so another
                // entry's picture cannot appear after the view is hidden.
                Glide.with(getContext()).clear(holder.notiImg);
                holder.notiImg.setVisibility(View.GONE);
            }
        } else {
            // A closed row hides only the body layout; notiBody and notiImg keep their old content
            // and are set again whenever the row is bound open.
            holder.notiBodyLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView notiTitle;
        TextView notiDate;
        LinearLayout notiBodyLayout;
        TextView notiBody;
        ImageView notiImg;
    }
}
