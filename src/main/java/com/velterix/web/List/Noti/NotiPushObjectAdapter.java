/*
 * Binds each notification entry to one row showing its date, time, count and title, plus a button
 * whose press is passed to a registered listener. getView inflates the row layout only when no
 * recycled view is offered, and keeps the child views in a ViewHolder stored as the view's tag so
 * later binds skip the lookups. Entries are read by position from the same list given to the
 * constructor on every bind, so entries changed in place show on the next redraw. Button presses
 * are dropped until a listener is set through the setter.
 */
package com.velterix.web.List.Noti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velterix.web.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotiPushObjectAdapter extends ArrayAdapter<NotiPushObjectList> {
    /**
     * Same list reference handed to the superclass, so positions used here match the adapter's own
     * item positions.
     */
    private List<NotiPushObjectList> items;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call; it only refers to the holder of the row currently being
     * bound.
     */
    ViewHolder holder;
    private NotiPushObjectAdapterInterface myCallback;

    public void setOnNotiPushObjectAdapterInterface(NotiPushObjectAdapterInterface callback){
        this.myCallback = callback;
    }

    public interface NotiPushObjectAdapterInterface {
        /**
         * Receives the list position of the entry whose row button was pressed; any removal and
         * refresh is left to the implementer.
         */
        void onItemDeleteChanged(int position);
    }


    public NotiPushObjectAdapter(Context context, int textViewResourceId,

                            List<NotiPushObjectList> objects) {

        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_noti_object, null);


            holder = new ViewHolder();

            holder.notiDate = (TextView) convertView.findViewById(R.id.notiDate);
            holder.notiTime = (TextView) convertView.findViewById(R.id.notiTime);
            holder.notiCount = (TextView) convertView.findViewById(R.id.notiCount);
            holder.notiTitle = (TextView) convertView.findViewById(R.id.notiTitle);

            holder.selectBtn = (ImageButton) convertView.findViewById(R.id.selectBtn); // Button

            convertView.setTag(holder);


        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        //날짜
        SimpleDateFormat beforeFormat = new SimpleDateFormat("yy-MM-dd");
        // Parsing and then formatting with the same pattern normalizes the text, padding
        // single-digit fields to two digits; text that does not fit the pattern lands in the catch
        // and is shown unchanged.
        try {


            Date date = beforeFormat.parse(items.get(position).get_notiDate());

            String afterText = beforeFormat.format(date);

            holder.notiDate.setText(afterText);

        } catch (ParseException e) {



            holder.notiDate.setText(items.get(position).get_notiDate());

        }
        

        holder.notiTime.setText(items.get(position).get_notiTime());

        // Raw count string with a suffix from resources appended directly after it, no separator.
        String count = String.format("%s%s",items.get(position).get_gcount(),convertView.getResources().getString(R.string.NOTI_SET_NOTI_COUNT));
        holder.notiCount.setText(count);

        holder.notiTitle.setText(items.get(position).get_notiTitle());




        // A fresh listener is attached on every bind, so a recycled button reports the position it
        // currently shows, not the one it was first created for.
        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myCallback != null){
                    myCallback.onItemDeleteChanged(position);
                }
            }
        });


        return convertView;

    }
    
    

    private class ViewHolder { // 표시할 중복되는 항목이 변하더라도 그에 맞는 ViewHolder를 가지기 때문에 대응이 편리하다


        TextView notiDate;
        TextView notiTime;
        TextView notiCount;

        TextView notiTitle;



        ImageButton selectBtn;

    }

}
