/*
 * Shows a one-button message dialog with an optional title, a replaceable content area and a width
 * set as a fraction of the screen. The constructor inflates the layout, sizes the window to the
 * display width times widthRatio, and makes the OK button dismiss the dialog. The setters then
 * change the title, the text, the content view, the button's label and handler, or the width.
 */
package net.brabevel.oitalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brabevel.oitalk.R;

public class CustomSimpleDialog extends Dialog implements View.OnClickListener {
  private Button okButton;
  private TextView titleView;
  private TextView messageView;
  private Context context;
  private LinearLayout contentLayout;
  private View divider;
  /**
   * Fraction of the display width used for the window; for example, 0.9 on a display 1080 px wide
   * gives 972 px.
   */
  private double widthRatio = 0.9;

  public CustomSimpleDialog(Context context)
  {
    super(context);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);                   // 기존 Dialog 타이틀 제거
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Dialog 배경을 투명 처리

    setContentView(R.layout.custom_simple_dialog); // Dialog layout 호출

    // WindowManager.LayoutParams 객체에는 다이얼로그 창의 특성을 전달할 수 있다.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = (int )((double )((WindowManager )context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * widthRatio);
    getWindow().setAttributes(params);

    titleView = (TextView )findViewById(R.id.tv_title);
    divider = findViewById(R.id.vw_line);
    contentLayout = (LinearLayout )findViewById(R.id.ll_view);
    messageView = (TextView )findViewById(R.id.tv_contents);
    okButton = (Button )findViewById(R.id.bt_ok);

    okButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    // Only the OK button is handled here, and only while this remains its listener.
    if (view == okButton) {
      dismiss();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Consumes nothing and skips Dialog's own touch handling, so touches outside the window do not
    // cancel it through this path.
    return false;
  }

  // 확인 버튼 이벤트
  public void setClickListener(View.OnClickListener okLIstener)
  {

    // Replaces the built-in dismiss handler, so the dialog stays open unless the supplied listener
    // closes it.
    okButton.setOnClickListener(okLIstener);
  }

  public void setClickListener(String buttonName, View.OnClickListener okLIstener)
  {
    okButton.setText(buttonName);
    okButton.setOnClickListener(okLIstener);
  }

  // 메시지 셋팅
  public void setMessage(String contents )
  {

    messageView.setText(contents);
  }

  // 타이틀 셋팅
  public void setTitle(String title)
  {
    // A null title hides both the title and its divider line; an empty string still shows both.
    if (title == null) {
      titleView.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }
    else {
      titleView.setText(title);
      titleView.setVisibility(View.VISIBLE);
      divider.setVisibility(View.VISIBLE);
    }
  }

  public void setView(View v)
  {
    // Clears the area first, so it holds only the given view.
    contentLayout.removeAllViews();
    contentLayout.addView(v);
  }

  public void setWidth(double ratio)
  {
    // Recomputes the width from the display width rather than scaling the current width, so
    // repeated calls do not compound.
    widthRatio = ratio;

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = (int )((double )((WindowManager )context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * widthRatio);
    getWindow().setAttributes(params);
  }
}
