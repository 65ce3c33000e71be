/*
 * Wraps ProgressDialog with its own layout and message view on a transparent window background.
 * The static show builds, configures and displays the dialog in one call. Because the custom
 * message view is only looked up in onCreate, setMessage ignores calls made before show. The
 * message is therefore set again after the dialog is shown.
 */
package net.brabevel.oitalk.dialog.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class CustomProgressDialog extends ProgressDialog {
    private TextView messageView = null;


    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate, boolean cancelable) {
        // Delegates with transparent set to false, so the window keeps its default dim behind the
        // dialog.
        return show(context, title, message, indeterminate, false, cancelable);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate, boolean transparent, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        if (transparent)
            dialog.getWindow().setDimAmount(0.0f);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(null);
        dialog.show();
        // The message view exists only after show() has run onCreate.
        dialog.setMessage(message);

        return dialog;
    }

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_progress_dialog);
        messageView = findViewById(R.id.tv_msg);
    }

    @Override
    public void setMessage(CharSequence message) {

        // Only the custom view is updated and the superclass is never called, so text passed
        // before onCreate is dropped.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
