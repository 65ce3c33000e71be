/*
 * An edit text that runs a hook after each cut, copy or paste menu action has been handled by the
 * base class. The copy and cut hooks are empty for subclasses to override. Paste sets a flag that
 * callers read with getIsPaste. The flag stays true until they clear it with setIsPaste(false).
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;

import net.brabevel.oitalk.chat.BackPressEditText;

public class CustomEditText extends BackPressEditText {
    // member variables
    private final Context context;
    private boolean pasted = false;

    // constructor
    public CustomEditText(Context context) {
        super(context);
        this.context = context;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // getters
    public boolean getIsPaste() {
        return this.pasted;
    }

    // setters
    public void setIsPaste(boolean state) {this.pasted = state;}

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Core functions
    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base handling runs first, so the clipboard change is already in the text when a hook
        // runs. Its result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);

        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
        }

        return consumed;
    }

    public void onTextCopy() {

    }

    public void onTextCut() {

    }

    /**
     * The boolean result is ignored by onTextContextMenuItem. The only effect here is setting the
     * paste flag.
     */
    public boolean onTextPaste() {
        pasted = true;
        return true;
    }
}
