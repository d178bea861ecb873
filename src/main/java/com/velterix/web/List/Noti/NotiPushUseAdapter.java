/*
 * Binds each usage entry to one row showing date, time, title, a type label and a count. getView
 * inflates the layout only for a new row and otherwise reuses the ViewHolder kept as the view's
 * tag, then normalizes the date and time text and picks the label text and color from the entry's
 * one-letter type code. The type text and the count share the same color so each row reads as one
 * kind of entry. Items are read by position from the list passed to the constructor on every bind.
 */
package com.velterix.web.List.Noti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velterix.web.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotiPushUseAdapter extends ArrayAdapter<NotiPushUseList> {
    private List<NotiPushUseList> items;
    private LayoutInflater inflater;
    /**
     * Replaced on each getView call; it always belongs to the row being bound at that moment.
     */
    ViewHolder holder;



        public NotiPushUseAdapter(Context context, int textViewResourceId,

                                     List<NotiPushUseList> objects) {

            super(context, textViewResourceId, objects);
            this.items = objects;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.list_noti_push, null);


                holder = new ViewHolder();

                holder.use_date = (TextView) convertView.findViewById(R.id.use_date);
                holder.use_time = (TextView) convertView.findViewById(R.id.use_time);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.use_type = (TextView) convertView.findViewById(R.id.use_type);

                holder.use_count = (TextView) convertView.findViewById(R.id.use_count);






                convertView.setTag(holder);


            } else {

                holder = (ViewHolder) convertView.getTag();

            }


            //날짜
            SimpleDateFormat beforeFormat = new SimpleDateFormat("yy-MM-dd");
            // Same pattern for parse and format, so matching text comes back zero-padded; a
            // failure is logged and the raw text shown.
            try {


                Date date = beforeFormat.parse(items.get(position).get_use_date());

                String afterText = beforeFormat.format(date);

                holder.use_date.setText(afterText);

            } catch (ParseException e) {
                e.printStackTrace();


                holder.use_date.setText(items.get(position).get_use_date());

            }


            //시간
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // For example "9:5" parses as 9 hours 5 minutes and is shown as "09:05"; text that
            // fails to parse is logged and shown as stored.
            try {


                Date time = timeFormat.parse(items.get(position).get_use_time());

                String timeText = timeFormat.format(time);

                holder.use_time.setText(timeText);

            } catch (ParseException e) {
                e.printStackTrace();


                holder.use_time.setText(items.get(position).get_use_time());

            }

            


            holder.title.setText(items.get(position).get_title());

            // Exact, case-sensitive match on the codes "U", "B" and "C"; each branch sets the
            // label and colors both the label and the count. For any other code no branch runs, so
            // the row keeps the label and colors left from its previous binding, or the layout
            // defaults on a new view.
            if (items.get(position).get_use_type().equals("U")) { // 알림수신
                
                
                holder.use_type.setText(convertView.getResources().getString(R.string.NOTI_SET_USE_COUNT_TEXT));
                
                holder.use_type.setTextColor(convertView.getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));
                holder.use_count.setTextColor(convertView.getResources().getColor(R.color.GROUP_DETAIL_MAP_TYPE_SELECT_BLUE));

                
                
            }
            else if (items.get(position).get_use_type().equals("B")) { // 수신취소
                
                
                holder.use_type.setText(convertView.getResources().getString(R.string.NOTI_SET_BACK_COUNT_TEXT));
                
                holder.use_type.setTextColor(convertView.getResources().getColor(R.color.GROUP_BOTTOM_MENU_MYNOTI_GRAY));
                holder.use_count.setTextColor(convertView.getResources().getColor(R.color.GROUP_BOTTOM_MENU_MYNOTI_GRAY));
                
            }
            else if (items.get(position).get_use_type().equals("C")) { // 충전
                
                
                holder.use_type.setText(convertView.getResources().getString(R.string.NOTI_SET_CHARGE_COUNT_TEXT));
                
                holder.use_type.setTextColor(convertView.getResources().getColor(R.color.NOTI_RED_COLOR));
                holder.use_count.setTextColor(convertView.getResources().getColor(R.color.NOTI_RED_COLOR));
            }





            // Count string with a resource suffix appended directly, matching how the object
            // adapter shows its count.
            String count = String.format("%s%s",items.get(position).get_use_count(),convertView.getResources().getString(R.string.NOTI_SET_NOTI_COUNT));
            holder.use_count.setText(count);



            return convertView;

        }



        private class ViewHolder { // 표시할 중복되는 항목이 변하더라도 그에 맞는 ViewHolder를 가지기 때문에 대응이 편리하다


            TextView use_date;
            TextView use_time;
            TextView title;
            TextView use_type;

            TextView use_count;

        }

}
