/*
 * Static helpers build and show a message dialog from a BaseDialogBuilder subclass. The shorter
 * show overloads fill in defaults and pass down to longer ones, ending at the eight-argument form.
 * That form sets every option on a fresh Builder, shows it and returns the Builder to the caller.
 */
package net.brabevel.oitalk.dialog.box;

import android.content.Context;

public class MessageBox {
    public static class Builder extends BaseDialogBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }
    /**
     * Returns a new Builder each time; nothing appears until show is called on it.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * An empty title is passed on. The call then goes through the four-argument overload with a
     * null listener, so the dialog still gets the OK button type.
     */
    public static Builder show(Context context, String message) {
        return show(context, "", message);
    }
    public static Builder show(Context context, String title, String message) {
        return show(context, title, message, null);
    }
    /**
     * Continues to the six-argument overload with no dismiss listener. That overload turns on
     * cancel-on-touch-outside and passes no cancel listener.
     */
    public static Builder show(Context context, String title, String message, BaseDialog.BTNType type, BaseDialog.OnClickListener listener) {
        BaseDialogBuilder builder = with(context).setTitle(title).setMessage(message);
        if (type != null) {
            builder.setButtonType(type);
        }
        if (listener != null) {
            builder.setOnClickListener(listener);
        }
        return show(context, title, message, type, listener, null);
    }

    public static Builder show(Context context, String title, String message, BaseDialog.BTNType type, BaseDialog.OnClickListener listener, BaseDialog.OnDismissListener dismissListener) {
        return show(context, title, message, type, true, listener, null, dismissListener);
    }

    public static Builder show(Context context, String title, String message, BaseDialog.BTNType type, boolean canceledOnTouchOutsideEnable, BaseDialog.OnClickListener listener, BaseDialog.OnCancelListener cancelListener, BaseDialog.OnDismissListener dismissListener) {
        Builder builder = with(context)
                .setTitle(title)
                .setMessage(message)
                .setButtonType(type)
                .setCanceledOnTouchOutsideEnable(canceledOnTouchOutsideEnable)
                .setOnClickListener(listener)
                .setOnCancelListener(cancelListener)
                .setOnDismissListener(dismissListener);
        return builder.show();
    }

    /**
     * Fixes the button type to OK and keeps the caller's listener.
     */
    public static Builder show(Context context, String title, String message, BaseDialog.OnClickListener listener) {
        return show(context, title, message, BaseDialog.BTNType.OK, listener);
    }
}
