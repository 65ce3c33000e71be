/*
 * Routes link taps in a TextView to a callback instead of the default link handling. On a press or
 * a release, the touch point is turned into a character offset. If a URLSpan covers that offset, a
 * press highlights the span's text, a release passes its URL to the listener, and both events are
 * consumed. Touches that miss a link clear the highlight and fall through to LinkMovementMethod.
 */
package net.brabevel.oitalk.dialog;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 링크 터치 시 선택 표시 및 클릭 리스너 전달을 처리하는 MovementMethod
 */
public class CustomLinkMovementMethod extends LinkMovementMethod
{
  /**
   * Shared instance that instance() builds lazily with no listener, so a listener set on it later
   * applies to every TextView that uses it.
   */
  private static CustomLinkMovementMethod sInstance;
  private OnLinkedListener linkedListener = null;

  public CustomLinkMovementMethod() {}

  public CustomLinkMovementMethod(OnLinkedListener l) {
    linkedListener = l;
  }

  public static CustomLinkMovementMethod instance() {
    if (sInstance == null) {
      sInstance = new CustomLinkMovementMethod();
    }

    return sInstance;
  }

  /**
   * TextView onTouchEvent 
   */
  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
  {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // Converts view coordinates into layout coordinates. For example, a touch at x=120 with 20
      // px of left padding and 30 px scrolled gives 120 - 20 + 30 = 130.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();
      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int off = 0;
      if (layout != null) {
        int line = layout.getLineForVertical(y);
        off = layout.getOffsetForHorizontal(line, x);
      }

      URLSpan[] link = null;
      if (layout != null) 
        link = buffer.getSpans(off, off, URLSpan.class);

      // Returning true here skips super, so LinkMovementMethod does not also act on the span. The
      // listener alone handles the click, and with no listener a release on a link does nothing.
      if (link != null && link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          if (linkedListener != null)
            linkedListener.onLinkedClick(link[0].getURL());
        }
        else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
        }
        return true;
      } 
      else {
        Selection.removeSelection(buffer);
      }
    }

    return super.onTouchEvent(widget, buffer, event);
  }

  public void setOnLinkedListener(OnLinkedListener l) {
    linkedListener = l;

  }

  public interface OnLinkedListener {
    public void onLinkedClick(String uri);
  }
}
