/*
 * Renders group members with a profile picture, a name and an optional request button, reusing row
 * views through a ViewHolder in the tag. Each bind resets every view it touches. A picture URL
 * loads through Glide, while an empty URL clears any pending load before a local placeholder is
 * set, so a recycled row does not keep another member's image. The host's
 * GroupMemberNameAdapterInterface receives row taps and request taps. A request tap also carries
 * the member's isInstall flag, so the host can pick push or SMS without reading the item again.
 */
package com.velterix.web.List.GroupDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velterix.web.R;

import java.util.List;

/**
 * Binds the members of the group map to list_group_detail_space_members rows. A row tap and the
 * request button (shown while showBtn is set) go to the callback; the request is a push for a
 * member with the app and an SMS invitation otherwise.
 */
public class GroupMemberNameAdapter extends ArrayAdapter<GroupMemberNameList> {
    private List<GroupMemberNameList> items;
    private LayoutInflater inflater;
    ViewHolder holder;
    private GroupMemberNameAdapterInterface myCallback;

    public interface GroupMemberNameAdapterInterface {
        void onItemClicked(int position);
        void onRequestClicked(int position, boolean isSmsorPush);
    }

    public void setOnGroupMemberNameAdapterInterface(GroupMemberNameAdapterInterface callback) {
        this.myCallback = callback;
    }

    public GroupMemberNameAdapter(Context context, int layoutResourceId, List<GroupMemberNameList> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_detail_space_members, null);

            holder = new ViewHolder();
            holder.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
            holder.memberName = (TextView) convertView.findViewById(R.id.memberName);
            holder.requestBtn = (Button) convertView.findViewById(R.id.requestBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Made final so that the request listener below reads this row's isInstall.
        final GroupMemberNameList item = items.get(position);

        holder.memberName.setText(item.get_memberName());

        // get_memberProfile must not be null, since equals is called on it; "" means no picture.
        if (!item.get_memberProfile().equals("")) {
            Glide.with(getContext()).load(item.get_memberProfile()).into(holder.profileImageView);
        } else {
            // Clearing first cancels any Glide load still running for this recycled view, which
            // could otherwise finish later and overwrite the placeholder.
            Glide.with(getContext()).clear(holder.profileImageView);
            // A member whose name equals the GROUP_ME_TEXT string gets the me picture; any other
            // member without a URL gets the generic one.
            if (item.get_memberName().equals(convertView.getResources().getString(R.string.GROUP_ME_TEXT))) {
                holder.profileImageView.setImageResource(R.mipmap.me);
            } else {
                holder.profileImageView.setImageResource(R.mipmap.one);
            }
        }

        // Both branches set the visibility, because a recycled row may carry VISIBLE or GONE from
        // its previous member.
        if (item.get_showBtn()) {
            holder.requestBtn.setVisibility(View.VISIBLE);
            // The label follows isInstall: the push text for true, the SMS text for false.
            holder.requestBtn.setText(item.get_isInstall() ? R.string.GROUP_MEMBER_REQUEST_PUSH : R.string.GROUP_MEMBER_REQUEST_SMS);
        } else {
            holder.requestBtn.setVisibility(View.GONE);
        }

        // Replaced on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onItemClicked(position);
                }
            }
        });
        holder.requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onRequestClicked(position, item.get_isInstall());
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView profileImageView;
        TextView memberName;
        Button requestBtn;
    }
}
