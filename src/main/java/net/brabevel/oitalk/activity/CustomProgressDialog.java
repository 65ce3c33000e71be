/*
 * A progress dialog with a transparent window background that shows a single text message. The
 * static show helpers build it, optionally remove the background dim, set cancelability and
 * display it. The text view is bound only in onCreate, which the platform runs on the first show,
 * so setMessage does nothing before then.
 */
package net.brabevel.oitalk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import net.brabevel.oitalk.R;

public class CustomProgressDialog extends Dialog {
  private TextView descView = null;
  /**
   * Set only by the constructor and applied in bindViews; setMessage changes the view text but not
   * this field.
   */
  private CharSequence message = "";

  public CustomProgressDialog(Context context, CharSequence message) {
    super(context);
    this.message = message;
  }

  private void bindViews() {
    descView = (TextView) findViewById(R.id.tv_desc);
    setMessage(message);
  }

  public static CustomProgressDialog show(Context context, CharSequence message, boolean cancelable) {
    return show(context, message, false, cancelable);
  }

  /**
   * A dim amount of 0 leaves the content behind the dialog undimmed.
   */
  public static CustomProgressDialog show(Context context, CharSequence message, boolean transparent, boolean cancelable) {
    CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, message);
    if (transparent) {
      customProgressDialog.getWindow().setDimAmount(0);
    }
    customProgressDialog.setCancelable(cancelable);
    customProgressDialog.setOnCancelListener(null);
    customProgressDialog.show();
    return customProgressDialog;
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  public CharSequence getMessage() {
    return message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.layout_custom_progress);
    bindViews();
  }

  /**
   * Null is shown as an empty string.
   */
  public void setMessage(CharSequence message) {
    if (descView == null) return;
    descView.setText(message == null? "" : message);
  }

  @Override
  public void show() {
    super.show();
  }
}
