// Stand-in for AndroidTagView's TagView (no registry serves it): one tag, a small TextView child of a
// TagContainerLayout. performCrossClick() (the host/test trigger for a tap on the tag's cross) calls
// onTagCrossClick with the tag's position; the app's tag click handlers do nothing, so no click is wired.
package co.lujun.androidtagview;

import android.content.Context;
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
