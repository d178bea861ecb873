// Stand-in for CustomCheckBox (no registry serves it): a plain CheckBox (checked state and its listener come
// from CompoundButton). Not focusable, like the original View, so list rows holding it still get item clicks.
package net.igenius.customcheckbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
