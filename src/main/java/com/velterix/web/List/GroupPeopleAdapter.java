/*
 * Binds GroupPeopleList items to list_group_add_people rows that show a name, a check mark and a
 * profile picture. Each row's views are cached in a ViewHolder stored as the view's tag. Every
 * bind sets all three from the item, so a recycled row shows only the current item.
 */
package com.velterix.web.List;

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

import net.igenius.customcheckbox.CustomCheckBox;

public class GroupPeopleAdapter extends ArrayAdapter<GroupPeopleList> {

    private List<GroupPeopleList> items;
    private LayoutInflater inflater;

    /**
     * Reassigned on each getView call; holds the row currently being bound.
     */
    ViewHolder holder;
    public GroupPeopleAdapter(Context context, int layoutResoure, List<GroupPeopleList> items) {
        super(context, layoutResoure, items);
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v == null) {

            v = inflater.inflate(R.layout.list_group_add_people, null);

            holder = new ViewHolder();

            holder.peopleName = (TextView) v.findViewById(R.id.peopleName);
            holder.peopleCheck = (CustomCheckBox) v.findViewById(R.id.peopleCheck);
            // Taps on the check box itself do nothing; its state comes only from the item's check
            // flag on each bind.
            holder.peopleCheck.setClickable(false);
            holder.profileImageView = (ImageView) v.findViewById(R.id.profileImageView);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        holder.peopleName.setText(items.get(position).get_peopleName());
        // Set on every bind, so a changed check flag shows the next time getView binds this row.
        holder.peopleCheck.setChecked(items.get(position).get_check());

        // An empty path means no picture: a reused row drops its earlier load and shows the default one.
        if(!items.get(position).get_peopleProfileImg().equals("")) {
            Glide.with(getContext()).load(items.get(position).get_peopleProfileImg()).into(holder.profileImageView);
        }else {
            Glide.with(getContext()).clear(holder.profileImageView);
            holder.profileImageView.setImageResource(R.mipmap.one);
        }

        return v;
    }

    private class ViewHolder {

        CustomCheckBox peopleCheck;
        TextView peopleName;
        ImageView profileImageView;

    }
}
