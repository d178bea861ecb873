// Stand-in for AndroidTagView's TagContainerLayout (no registry serves it): a row of tags, each a TagView
// child, set and removed as the calls say.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class TagContainerLayout extends LinearLayout {

    TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addView(new TagView(getContext(), tag));
        }
    }

    public void removeTag(int position) {
        removeViewAt(position);
    }

    public void removeAllTags() {
        removeAllViews();
    }
}
