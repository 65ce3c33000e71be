/*
 * A single-slot modal text dialog built on BaseDialog. The static currentInstance holds the most
 * recently constructed box, and the static helpers (show*, setMessageText, setButton*Text,
 * setDialogDismissLisener, close) act on that box when it exists and do nothing otherwise. A show*
 * call creates a box only when no box is current, so a request made while one is open is dropped.
 * The content is either a SpannableStringBuilder used as is, or a plain string whose newlines
 * become <br> before it is parsed as HTML in initContentsView. onDismissDialog releases the slot
 * so the next show* call can create a box, and a failed show resets it as well.
 */
package net.brabevel.oitalk.dialog;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class MessageBox extends BaseDialog {
    /**
     * Set by every constructor, before show() runs. Null means no box is open; every static helper
     * checks it and does nothing when it is null.
     */
    private static MessageBox currentInstance;
    private BaseDialog.OnDialogDismissListener dismissListener = null;
    private String message = "";
    /**
     * When non-null, this takes precedence over message in initContentsView. It is dropped in
     * onDismissDialog.
     */
    private SpannableStringBuilder spannedMessage = null;

    /**
     * Delegates to the String constructor with an empty title and message, button mode 0 and no
     * listeners.
     */
    public MessageBox(Context context, int id) {
        this(context, id, "", "", 0, "", null, null);
    }

    /**
     * Stores the styled text as is, without HTML parsing. Like the other constructors, it takes
     * over the static slot and replaces any box already held there.
     */
    public MessageBox(Context context, int id, String id_text, SpannableStringBuilder spannableStringBuilder, int buttonMode, String hint, BaseDialog.OnDialogClickListener onDialogClickListener, BaseDialog.OnDialogCheckedListener onDialogCheckedListener) {
        super(context, id, R.layout.dialog_contents_text_layout, id_text, buttonMode, hint, onDialogClickListener, onDialogCheckedListener);
        this.spannedMessage = spannableStringBuilder;
        currentInstance = this;
    }

    public MessageBox(Context context, int id, String id_text, String message, int buttonMode, String hint, BaseDialog.OnDialogClickListener onDialogClickListener, BaseDialog.OnDialogCheckedListener onDialogCheckedListener) {
        super(context, id, R.layout.dialog_contents_text_layout, id_text, buttonMode, hint, onDialogClickListener, onDialogCheckedListener);
        this.message = message;
        currentInstance = this;
    }

    public MessageBox(Context context, String id_text, String message, int buttonMode) {
        this(context, -1, id_text, message, buttonMode, "", null, null);
    }

    /**
     * Runs the current box's dismiss bookkeeping (dismiss listener, clearing the slot) but does
     * not call dismiss() itself, so callers also dismiss the box when its window must close.
     */
    public static void close() {
        MessageBox messageBox = currentInstance;
        if (messageBox != null) {
            messageBox.onDismissDialog();
        }
    }

    private Spanned converFromHTML(String message) {
        return Html.fromHtml(message);
    }

    public static MessageBox instance() {
        return currentInstance;
    }

    /**
     * Turns newlines into HTML line breaks so they survive Html.fromHtml, which treats raw
     * newlines as plain whitespace. For example, "a", a newline and "b" becomes "a<br>b"; a null
     * or empty message gives "".
     */
    private String getMessageHTML() {
        return !TextUtils.isEmpty(this.message) ? this.message.replace("\n", "<br>") : "";
    }

    /**
     * Adds to the text already shown rather than replacing it. The TextView exists only once the
     * content view is built, and any exception is logged and swallowed.
     */
    private void appendMessage(SpannableStringBuilder message) {
        try {
            TextView tv_contents = (TextView) getContentView().findViewById(R.id.tv_msg);
            if (tv_contents != null) {
                tv_contents.append(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shown text with the raw string, which does not go through Html.fromHtml, so any
     * markup appears exactly as typed.
     */
    private void replaceMessage(String message) {
        try {
            TextView tv_contents = (TextView) getContentView().findViewById(R.id.tv_msg);
            if (tv_contents != null) {
                tv_contents.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the field; the text on screen reflects it only when initContentsView reads it.
     */
    private void setSpannedMessage(SpannableStringBuilder spannableStringBuilder) {
        this.spannedMessage = spannableStringBuilder;
    }

    public static void setButtonNegativeText(int id) {
        BaseDialog baseDialog = currentInstance;
        if (baseDialog != null) {
            baseDialog.setNegativeButtonText(id);
        }
    }

    public static void setButtonPositiveText(int id) {
        BaseDialog baseDialog = currentInstance;
        if (baseDialog != null) {
            baseDialog.setPositiveButtonText(id);
        }
    }

    public static void setDialogDismissLisener(BaseDialog.OnDialogDismissListener onDialogDismissListener) {
        BaseDialog baseDialog = currentInstance;
        if (baseDialog != null) {
            baseDialog.setOnDialogDismissListener(onDialogDismissListener);
        }
    }

    /**
     * Appends the styled text to the current box's message, whereas the String overload below
     * replaces the message.
     */
    public static void setMessageText(SpannableStringBuilder message) {
        MessageBox messageBox = currentInstance;
        if (messageBox != null) {
            messageBox.appendMessage(message);
        }
    }

    public static void setMessageText(String message) {
        MessageBox messageBox = currentInstance;
        if (messageBox != null) {
            messageBox.replaceMessage(message);
        }
    }

    public static void setSpannableStringBuilder(SpannableStringBuilder message) {
        MessageBox messageBox = currentInstance;
        if (messageBox != null) {
            messageBox.setSpannedMessage(message);
        }
    }

    public static void showConfirmMessage(Context context, String message) {
        showConfirmMessage(context, "", message);
    }

    public static void showConfirmMessage(Context context, String message, SpannableStringBuilder spannableStringBuilder, String title, BaseDialog.OnDialogClickListener onDialogClickListener, BaseDialog.OnDialogCheckedListener onDialogCheckedListener) {
        try {
            // A request made while another box is current is dropped: nothing is shown and its
            // listeners are never called.
            if (currentInstance == null) {
                // Confirm boxes pass button mode 2 where showMessage passes 0. The title is passed
                // in BaseDialog's hint position.
                new MessageBox(context, -1, message, spannableStringBuilder, 2, title, onDialogClickListener, onDialogCheckedListener).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The constructor has already stored the new box in the slot, so without this reset a
            // failed show() would leave a box that was never displayed and would block every later
            // request.
            currentInstance = null;
        }
    }

    public static void showConfirmMessage(Context context, String id_text, String message) {
        showConfirmMessage(context, id_text, message, (BaseDialog.OnDialogClickListener) null);
    }

    public static void showConfirmMessage(Context context, String id_text, String message, String title, BaseDialog.OnDialogClickListener onDialogClickListener, BaseDialog.OnDialogCheckedListener onDialogCheckedListener) {
        try {
            if (currentInstance == null) {
                new MessageBox(context, -1, id_text, message, 2, title, onDialogClickListener, onDialogCheckedListener).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentInstance = null;
        }
    }

    public static void showConfirmMessage(Context context, String id_text, String message, BaseDialog.OnDialogClickListener onDialogClickListener) {
        try {
            if (currentInstance == null) {
                new MessageBox(context, -1, id_text, message, 2, "", onDialogClickListener, (BaseDialog.OnDialogCheckedListener) null).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentInstance = null;
        }
    }

    public static void showConfirmMessage(Context context, String message, BaseDialog.OnDialogClickListener onDialogClickListener) {
        showConfirmMessage(context, "", message, onDialogClickListener);
    }

    public static void showMessage(Context context, SpannableStringBuilder spannableStringBuilder, BaseDialog.OnDialogClickListener onDialogClickListener) {
        showMessage(context, "", spannableStringBuilder, onDialogClickListener);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, "", message);
    }

    public static void showMessage(Context context, String id_text, SpannableStringBuilder spannableStringBuilder, BaseDialog.OnDialogClickListener onDialogClickListener) {
        try {
            if (currentInstance == null) {
                new MessageBox(context, -1, id_text, spannableStringBuilder, 0, "", onDialogClickListener, (BaseDialog.OnDialogCheckedListener) null).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentInstance = null;
        }
    }

    public static void showMessage(Context context, String id_text, String message) {
        showMessage(context, id_text, message, (BaseDialog.OnDialogClickListener) null);
    }

    public static void showMessage(Context context, String id_text, String message, String title, BaseDialog.OnDialogClickListener onDialogClickListener, BaseDialog.OnDialogCheckedListener onDialogCheckedListener) {
        try {
            if (currentInstance == null) {
                new MessageBox(context, -1, id_text, message, 0, title, onDialogClickListener, onDialogCheckedListener).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentInstance = null;
        }
    }

    public static void showMessage(Context context, String id_text, String message, BaseDialog.OnDialogClickListener onDialogClickListener) {
        try {
            if (currentInstance == null) {
                new MessageBox(context, -1, id_text, message, 0, "", onDialogClickListener, (BaseDialog.OnDialogCheckedListener) null).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentInstance = null;
        }
    }

    public static void showMessage(Context context, String message, BaseDialog.OnDialogClickListener onDialogClickListener) {
        showMessage(context, "", message, onDialogClickListener);
    }

    /**
     * Forgets the current box without dismissing it or calling any listener, so the next show call
     * creates a new box.
     */
    public static void uninit() {
        currentInstance = null;
    }

    @Override
    public void initContentsView(View view) {
        if (view != null) {
            TextView textView = (TextView) getContentView().findViewById(R.id.tv_msg);
            if (textView != null) {
                // Styled text wins; otherwise the plain message goes through getMessageHTML and
                // Html.fromHtml.
                Spanned spanned = this.spannedMessage;
                if (spanned == null) {
                    spanned = converFromHTML(getMessageHTML());
                }
                textView.setText(spanned);
                // A link tap is forwarded only if a link listener is set. The click listener is
                // then cleared so no button result is reported for this box, and the box closes.
                // Without a link listener, this callback ignores the tap.
                textView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethod.OnLinkedListener() {
                    @Override
                    public void onLinkedClick(String url) {
                        if (MessageBox.this.m_onDialogLinkedClickListener != null) {
                            MessageBox.this.m_onDialogLinkedClickListener.onLinked(url);
                            MessageBox.this.m_onDialogClickListener = null;
                            MessageBox.this.dismiss();
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the box without reporting any button result to the click listener.
        dismiss();
    }

    @Override
    public void onCancelDialog() {
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button yields -2, and the positive button yields -1.
        // Tapping the negative button therefore reports onClick(m_id, -2).
        int result = -2;
        switch (v.getId()) {
            case R.id.btn_positive:
                result = -1;
                break;
        }
        // Toggling the checkbox only reports its new state; the box stays open.
        if (v.getId() == R.id.checkbox) {
            if (this.m_onDialogCheckedListener != null) {
                this.m_onDialogCheckedListener.onCheckedChagned(isChecked());
            }
        } else {
            if (this.m_onDialogClickListener != null) {
                this.m_onDialogClickListener.onClick(this.m_id, result);
                // Cleared so the result is delivered at most once, even if another click arrives
                // before the box is gone.
                this.m_onDialogClickListener = null;
            }
            dismiss();
        }
    }

    @Override
    public void onDismissDialog() {
        // The dismiss listener fires once and is dropped. Releasing the static slot here is what
        // lets the next show call create a box.
        if (this.dismissListener != null) {
            this.dismissListener.onDialogDismiss();
            this.dismissListener = null;
        }
        if (this.spannedMessage != null) {
            this.spannedMessage = null;
        }
        if (currentInstance != null) {
            currentInstance = null;
        }
        if (currentInstance == null) {
            Debug.trace("+++++++ message box onDismissDialog");
        }
    }
}
