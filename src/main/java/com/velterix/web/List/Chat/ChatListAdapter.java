/*
 * Binds ChatList items to rows of a chat list view, with one recycled list_chat_object layout per
 * item. getView fills a cached ViewHolder and sets the date and read rows from the item's type. It
 * then shows the "me" bubble when the sender email matches the user_email stored in shared
 * preferences, or the "you" bubble otherwise. Taps on an image, sender name or profile picture go
 * to the callback set through setOnChatListAdapterInterface, along with the row position.
 * getDateDay turns a yyyy-MM-dd date into a localized weekday label for the date row.
 */
package com.velterix.web.List.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.velterix.web.List.Log.LogGoalDataAdapter;
import com.velterix.web.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatListAdapter extends ArrayAdapter<ChatList> {

    /**
     * Same list object handed to the superclass; getView reads each item from it by position.
     */
    private List<ChatList> items;
    private LayoutInflater inflater;

    /**
     * Holder of the row being bound; reassigned on every getView call, so it only means something
     * during that call.
     */
    ViewHolder holder;
    /**
     * May stay null; every click handler checks for null before calling it.
     */
    private ChatListAdapter.ChatListAdapterInterface myCallback;
    public void setOnChatListAdapterInterface(ChatListAdapter.ChatListAdapterInterface callback) {
        myCallback = callback;
    }

    private LogGoalDataAdapter logGoalDataAdapter;

    /**
     * The layout resource goes only to the superclass; getView always inflates list_chat_object
     * instead.
     */
    public ChatListAdapter(Context context, int layoutResoure, List<ChatList> items) {
        super(context, layoutResoure, items);
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both branches of each check below set visibility, because a recycled row still carries the
     * previous item's visibility.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v == null) {

            // Inflated without a parent, so no parent applies the root view's layout attributes
            // here.
            v = inflater.inflate(R.layout.list_chat_object, null);

            holder = new ViewHolder();

            holder.youLayout = (LinearLayout) v.findViewById(R.id.youLayout);

            holder.profileImageView = (ImageView) v.findViewById(R.id.profileImageView);
            holder.youName = (TextView) v.findViewById(R.id.youName);
            holder.youTime = (TextView) v.findViewById(R.id.youTime);
            holder.youReadCount = (TextView) v.findViewById(R.id.youReadCount);
            holder.youToName = (TextView) v.findViewById(R.id.youToName);
            holder.youMessage = (TextView) v.findViewById(R.id.youMessage);

            holder.you_imglayout = (LinearLayout) v.findViewById(R.id.you_imglayout);
            holder.you_imageView = (ImageView) v.findViewById(R.id.you_imageView);


            holder.meLayout = (LinearLayout) v.findViewById(R.id.meLayout);

            holder.myProfileImageView = (ImageView) v.findViewById(R.id.myProfileImageView);
            holder.meTime = (TextView) v.findViewById(R.id.meTime);
            holder.meReadCount = (TextView) v.findViewById(R.id.meReadCount);
            holder.meToName = (TextView) v.findViewById(R.id.meToName);
            holder.meMessage = (TextView) v.findViewById(R.id.meMessage);

            holder.me_imglayout = (LinearLayout) v.findViewById(R.id.me_imglayout);
            holder.me_imageView = (ImageView) v.findViewById(R.id.me_imageView);


            holder.dateLayout = (ConstraintLayout) v.findViewById(R.id.dateLayout);
            holder.dateText = (TextView) v.findViewById(R.id.dateText);

            holder.readLayout = (ConstraintLayout) v.findViewById(R.id.readLayout);

            // The holder travels with the view, so a recycled convertView reuses its looked-up
            // children instead of calling findViewById again.
            v.setTag(holder);
        }
        else {
            // A recycled row gets back the holder stored with setTag when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }

        // Type 1 shows the date row, 10 the read row, 11 both
        if(items.get(position).get_type() == 1) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.readLayout.setVisibility(View.GONE);

            // getDateDay throws when sendDate does not parse as yyyy-MM-dd; the catch then shows
            // the raw date with no weekday.
            try {
                holder.dateText.setText(String.format("%s %s", items.get(position).get_sendDate(), getDateDay(items.get(position).get_sendDate())));
            } catch (Exception e) {
                holder.dateText.setText(items.get(position).get_sendDate());
            }
        }else if(items.get(position).get_type() == 11) {
            holder.dateLayout.setVisibility(View.VISIBLE);

            try {
                holder.dateText.setText(String.format("%s %s", items.get(position).get_sendDate(), getDateDay(items.get(position).get_sendDate())));
            } catch (Exception e) {
                holder.dateText.setText(items.get(position).get_sendDate());
            }

            holder.readLayout.setVisibility(View.VISIBLE);
        }else if(items.get(position).get_type() == 10) {
            holder.dateLayout.setVisibility(View.GONE);
            holder.readLayout.setVisibility(View.VISIBLE);
        }else {
            holder.dateLayout.setVisibility(View.GONE);
            holder.readLayout.setVisibility(View.GONE);
        }

        // A row with no sender draws no bubble; only the date or read row set above shows.
        if(items.get(position).get_fromEmail().equals("")) {
            holder.meLayout.setVisibility(View.GONE);
            holder.youLayout.setVisibility(View.GONE);
        }else {

            // The stored user_email defaults to an empty string, and empty senders were handled
            // above, so with no stored email every row takes the other-sender branch.
            SharedPreferences sharedPref = getContext().getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            if(items.get(position).get_fromEmail().equals(sharedPref.getString("user_email", ""))) {
                holder.you_imglayout.setVisibility(View.GONE);

                holder.meLayout.setVisibility(View.VISIBLE);
                holder.youLayout.setVisibility(View.GONE);

                holder.meTime.setText(items.get(position).get_sendTime());

                // With an empty message, the recipient name gets two trailing spaces and the
                // message view is hidden. For example, toName "Team" with message "" shows "Team
                // " and no text line.
                String toName = items.get(position).get_toName();
                if(items.get(position).get_toName().equals("")) {
                    holder.meToName.setVisibility(View.GONE);
                }else {
                    holder.meToName.setVisibility(View.VISIBLE);
                }
                if(items.get(position).get_message().equals("")) {
                    toName += "  ";

                    holder.meMessage.setVisibility(View.GONE);
                }else {
                    holder.meMessage.setVisibility(View.VISIBLE);
                }
                holder.meToName.setText(toName);

                holder.meMessage.setText(items.get(position).get_message());

                if(items.get(position).get_image().equals("")) {
                    holder.me_imglayout.setVisibility(View.GONE);
                }else {
                    holder.me_imglayout.setVisibility(View.VISIBLE);
                }

                // An empty profile path clears any pending Glide load on this recycled view before
                // the default picture is set, so an earlier row's picture cannot arrive over it
                // later.
                if(!items.get(position).get_profileImg().equals("")) {
                    Glide.with(getContext()).load(items.get(position).get_profileImg()).into(holder.myProfileImageView);
                }else {
                    Glide.with(getContext()).clear(holder.myProfileImageView);
                    holder.myProfileImageView.setImageResource(R.mipmap.me);
                }

                // The tap listener is attached only when there is an image; it reports this row's
                // position through onImgClick.
                if(!items.get(position).get_image().equals("")) {
                    Glide.with(getContext()).load(items.get(position).get_image()).into(holder.me_imageView);

                    holder.me_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myCallback != null) {
                                myCallback.onImgClick(position);
                            }
                        }
                    });
                }

                // The string "0" hides the read count; any other value, including an empty string,
                // is shown as text.
                if(items.get(position).get_readUser().equals("0")) {
                    holder.meReadCount.setVisibility(View.GONE);
                }else {
                    holder.meReadCount.setVisibility(View.VISIBLE);
                }
                holder.meReadCount.setText(items.get(position).get_readUser());

            }else {
                // This other-sender branch mirrors the one above with the other layout's views and
                // a different default picture, and it sends name and picture taps to onSetToUser.
                holder.me_imglayout.setVisibility(View.GONE);

                holder.meLayout.setVisibility(View.GONE);
                holder.youLayout.setVisibility(View.VISIBLE);

                holder.youName.setText(items.get(position).get_fromName());

                // The callback receives the position captured when this row was bound.
                holder.youName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myCallback != null) {
                            myCallback.onSetToUser(position);
                        }
                    }
                });

                holder.youTime.setText(items.get(position).get_sendTime());

                String toName = items.get(position).get_toName();
                if(items.get(position).get_toName().equals("")) {
                    holder.youToName.setVisibility(View.GONE);
                }else {
                    holder.youToName.setVisibility(View.VISIBLE);
                }
                if(items.get(position).get_message().equals("")) {
                    toName += "  ";

                    holder.youMessage.setVisibility(View.GONE);
                }else {
                    holder.youMessage.setVisibility(View.VISIBLE);
                }
                holder.youToName.setText(toName);

                holder.youMessage.setText(items.get(position).get_message());

                if(items.get(position).get_image().equals("")) {
                    holder.you_imglayout.setVisibility(View.GONE);
                }else {
                    holder.you_imglayout.setVisibility(View.VISIBLE);
                }

                if(!items.get(position).get_profileImg().equals("")) {
                    Glide.with(getContext()).load(items.get(position).get_profileImg()).into(holder.profileImageView);
                }else {
                    Glide.with(getContext()).clear(holder.profileImageView);
                    holder.profileImageView.setImageResource(R.mipmap.one);
                }

                holder.profileImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myCallback != null) {
                            myCallback.onSetToUser(position);
                        }
                    }
                });

                if(!items.get(position).get_image().equals("")) {
                    Glide.with(getContext()).load(items.get(position).get_image()).into(holder.you_imageView);

                    holder.you_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myCallback != null) {
                                myCallback.onImgClick(position);
                            }
                        }
                    });
                }

                if(items.get(position).get_readUser().equals("0")) {
                    holder.youReadCount.setVisibility(View.GONE);
                }else {
                    holder.youReadCount.setVisibility(View.VISIBLE);
                }
                holder.youReadCount.setText(items.get(position).get_readUser());

            }
        }

        return v;
    }

    /**
     * Both methods receive the list position of the tapped row, not an id from the item.
     */
    public static interface ChatListAdapterInterface {
        void onImgClick(int listPositionCode);
        void onSetToUser(int listPositionCode);
    }

    /**
     * Parses with a lenient SimpleDateFormat in the default time zone. It then maps Calendar's
     * DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, onto the strings CHAT_DAY1 through
     * CHAT_DAY7. It throws ParseException when the text does not begin with a date in that form,
     * and the caller catches it.
     */
    public String getDateDay(String date) throws Exception{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = dateFormat.parse(date) ;
        Calendar cal = Calendar.getInstance();
        cal.setTime(parsedDate);
        // Stays empty only if DAY_OF_WEEK fell outside 1 to 7, which Calendar does not return.
        String day = "";
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY1);
                break ;
            case Calendar.MONDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY2);
                break ;
            case Calendar.TUESDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY3);
                break ;
            case Calendar.WEDNESDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY4);
                break ;
            case Calendar.THURSDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY5);
                break ;
            case Calendar.FRIDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY6);
                break ;
            case Calendar.SATURDAY:
                day = getContext().getResources().getString(R.string.CHAT_DAY7);
                break ;
        }
        return day;
    }

    /**
     * Caches the child views of one list_chat_object row: the other sender's bubble, the user's
     * own bubble, and the date and read rows.
     */
    private class ViewHolder {

        LinearLayout youLayout;

        ImageView profileImageView;
        TextView youName;
        TextView youTime;
        TextView youReadCount;
        TextView youToName;
        TextView youMessage;

        LinearLayout you_imglayout;
        ImageView you_imageView;


        LinearLayout meLayout;

        ImageView myProfileImageView;
        TextView meTime;
        TextView meReadCount;
        TextView meToName;
        TextView meMessage;

        LinearLayout me_imglayout;
        ImageView me_imageView;


        ConstraintLayout dateLayout;
        TextView dateText;

        ConstraintLayout readLayout;

    }
}
