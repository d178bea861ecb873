/*
 * Shows the user's questions as rows. Each row has a header with the title, the date and an
 * answered or waiting state, an openable body listing attachment names, and an answer part that
 * appears only once an answer exists. The open state is kept in each SupportQuestionList,
 * isClicked for the question and isClicked_answer for the answer, so it survives view recycling.
 * Taps only report positions through SupportQuestionAdapterInterface, and the host changes those
 * flags and has the list redrawn. A question counts as answered when its answer string is not
 * empty, and the same test decides whether the answer part shows.
 */
package com.velterix.web.List.Support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velterix.web.R;

import java.util.List;

/**
 * Binds my questions to list_support_question rows. The question header and the answer header
 * toggle their parts; edit and delete show with the opened question. Taps go to the callback.
 */
public class SupportQuestionAdapter extends ArrayAdapter<SupportQuestionList> {
    /**
     * Same list instance handed to super; every position passed to the callback indexes it.
     */
    private List<SupportQuestionList> items;
    private LayoutInflater inflater;
    /**
     * A scratch reference reassigned on each getView; each row's own holder lives in its tag.
     */
    ViewHolder holder;
    private SupportQuestionAdapterInterface myCallback;

    public void setOnSupportQuestionAdapter(SupportQuestionAdapterInterface callback) {
        this.myCallback = callback;
    }

    public interface SupportQuestionAdapterInterface {
        void onItemQuestionClick(int position);
        void onItemAnswerClick(int position);
        void onItemDelBtnClick(int position);
        void onItemEditBtnClick(int position);
    }

    public SupportQuestionAdapter(Context context, int textViewResourceId, List<SupportQuestionList> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_support_question, null);

            holder = new ViewHolder();
            holder.questionLayout = (LinearLayout) convertView.findViewById(R.id.questionLayout);
            holder.questionTitle = (TextView) convertView.findViewById(R.id.questionTitle);
            holder.questionDate = (TextView) convertView.findViewById(R.id.questionDate);
            holder.questionState = (TextView) convertView.findViewById(R.id.questionState);
            holder.questionBodyLayout = (LinearLayout) convertView.findViewById(R.id.questionBodyLayout);
            holder.questionBody = (TextView) convertView.findViewById(R.id.questionBody);
            holder.questionFiles = (TextView) convertView.findViewById(R.id.questionFiles);
            holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.answerLayout);
            holder.answerDate = (TextView) convertView.findViewById(R.id.answerDate);
            holder.answerBody = (TextView) convertView.findViewById(R.id.answerBody);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SupportQuestionList item = items.get(position);
        // get_answer must not be null, since equals is called on it; any non-empty text counts as
        // an answer.
        boolean isAnswered = !item.get_answer().equals("");

        holder.questionTitle.setText(item.get_title());
        holder.questionDate.setText(item.get_question_date());
        holder.questionState.setText(isAnswered ? R.string.SUPPORT_QUESTION_ANSWERED : R.string.SUPPORT_QUESTION_WAITING);

        // When the question is closed, only questionBodyLayout is hidden; the body and file text
        // are set again on the next bind that opens it.
        if (item.get_isClicked()) {
            holder.questionBodyLayout.setVisibility(View.VISIBLE);
            holder.questionBody.setText(item.get_body());

            // The attachments are the uploaded file names, one a line.
            StringBuilder files = new StringBuilder();
            // The five attachment getters are read in order; each must not be null, and the empty
            // ones are skipped.
            String[] attachments = {item.get_attachments1(), item.get_attachments2(), item.get_attachments3(), item.get_attachments4(), item.get_attachments5()};
            for (String name : attachments) {
                if (!name.equals("")) {
                    // The newline goes before every name except the first, so there is no leading
                    // or trailing break: names "a.png", "" and "b.pdf" give "a.png\nb.pdf".
                    if (files.length() > 0) {
                        files.append("\n");
                    }
                    files.append(name);
                }
            }
            holder.questionFiles.setText(files.toString());
            // With no attachments the text is "" and the view is hidden, so no blank line takes up
            // space.
            holder.questionFiles.setVisibility(files.length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.questionBodyLayout.setVisibility(View.GONE);
        }

        // Both paths set answerBody's visibility, because a recycled row may have shown another
        // question's open answer.
        if (isAnswered) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerDate.setText(item.get_answer_date());
            // The answer date shows whenever an answer exists; only the answer body waits for
            // isClicked_answer.
            if (item.get_isClicked_answer()) {
                holder.answerBody.setText(item.get_answer());
                holder.answerBody.setVisibility(View.VISIBLE);
            } else {
                holder.answerBody.setVisibility(View.GONE);
            }
        } else {
            holder.answerLayout.setVisibility(View.GONE);
            holder.answerBody.setVisibility(View.GONE);
        }

        // Replaced on every bind, so a recycled row reports its current position.
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onItemQuestionClick(position);
                }
            }
        });
        // Attached even when there is no answer; answerLayout is GONE then, and a GONE view
        // receives no taps.
        holder.answerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onItemAnswerClick(position);
                }
            }
        });
        // The edit and delete callbacks receive only the position, which indexes the list given to
        // the constructor.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onItemEditBtnClick(position);
                }
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCallback != null) {
                    myCallback.onItemDelBtnClick(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout questionLayout;
        TextView questionTitle;
        TextView questionDate;
        TextView questionState;
        LinearLayout questionBodyLayout;
        TextView questionBody;
        TextView questionFiles;
        Button editBtn;
        Button delBtn;
        LinearLayout answerLayout;
        TextView answerDate;
        TextView answerBody;
    }
}
