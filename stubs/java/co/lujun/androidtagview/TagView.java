// Stand-in for AndroidTagView's TagView (no registry serves it): one tag, a small TextView child of a
// TagContainerLayout. A click calls onTagClick, a long click onTagLongClick, and performCrossClick() (the
// host/test trigger for a tap on the tag's cross) calls onTagCrossClick, each with the tag's position.
package co.lujun.androidtagview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text) {
        super(context);
        setText(text);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTagClickListener listener = listener();
                if (listener != null) {
                    listener.onTagClick(position(), getText().toString());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnTagClickListener listener = listener();
                if (listener != null) {
                    listener.onTagLongClick(position(), getText().toString());
                }
                return true;
            }
        });
    }

    public void performCrossClick() {
        OnTagClickListener listener = listener();
        if (listener != null) {
            listener.onTagCrossClick(position());
        }
    }

    private int position() {
        return ((TagContainerLayout) getParent()).indexOfChild(this);
    }

    private OnTagClickListener listener() {
        return ((TagContainerLayout) getParent()).listener;
    }
}
