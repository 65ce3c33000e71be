/*
 * Movement method that uses touch tracking to tell taps from drags, and a GestureDetector to
 * report single taps and long presses to a listener. A tap finds the ClickableSpan under the
 * finger, classifies its text as a phone number, web URL or email address, and calls
 * onLinkClicked. A long press that stayed within the touch slop hands the whole text to
 * onLongClick. onTouchEvent stores the widget and buffer in fields that the gesture callbacks
 * read, so it must run before any callback.
 */
package net.brabevel.oitalk.customview.textview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class TextViewLinkMovement extends LinkMovementMethod {

  private final String tag = TextViewLinkMovement.class.getSimpleName();

  private TextView textView;
  private Spannable spannable;
  private View view;

  private final GestureDetector gestureDetector;

  private boolean mayBeTap;
  private float downX;
  private float downY;
  /**
   * The square of the scaled touch slop, so a distance can be compared without a square root.
   */
  private int touchSlopSquared;
  private int touchSlop;
  private OnTextViewClickMovementListener clickListener;

  public TextViewLinkMovement(OnTextViewClickMovementListener clickListener, Context context, View view) {
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    touchSlopSquared = touchSlop * touchSlop;

    this.clickListener = clickListener;
    gestureDetector = new GestureDetector(context, new TouchGestureListener());
    this.view = view;
  }

  public TextViewLinkMovement(Context context, View view) {
    this(null, context, view);
  }

  @Override
  public boolean canSelectArbitrarily() {
    return true;
  }

  @Override
  public void initialize(TextView textView, Spannable text) {
    // Places the cursor at the end of the text rather than selecting anything.
    Selection.setSelection(text, text.length());
  }

  @Override
  public void onTakeFocus(TextView widget, Spannable text, int dir) {
    // When focus moves forward or down, the cursor is set to the end only if there is no layout
    // yet. For any other direction, it always moves to the end.
    if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
      if (widget.getLayout() == null) {
        Selection.setSelection(text, text.length());
      }
    } else {
      Selection.setSelection(text, text.length());
    }
  }



  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();
    textView = widget;
    spannable = buffer;

    // The focal point is the average of all pointers, leaving out the one lifting on
    // ACTION_POINTER_UP. For two fingers at x=100 and x=200 with the second lifting, focusX is
    // 100.
    int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
    boolean isPointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP;
    final int skipIndex = isPointerUp ? event.getActionIndex() : -1;

    final int count = event.getPointerCount();

    // Determine focal point
    float sumX = 0f, sumY = 0f;
    for (int i = 0; i < count; i++) {
      if (skipIndex == i) {
        continue;
      }
      sumX += event.getX(i);
      sumY += event.getY(i);
    }

    final int div = isPointerUp ? count - 1 : count;
    final float focusX = sumX / div;
    final float focusY = sumY / div;

    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        mayBeTap = true;
        downX = focusX;
        downY = focusY;
        break;

      case MotionEvent.ACTION_MOVE:
        // Casting to int truncates. With a touch slop of 8 (square 64), a move of (6, 5) gives 61
        // and keeps the tap, while (6, 6) gives 72 and cancels it.
        int slopX = (int) (focusX - downX);
        int slopY = (int) (focusY - downY);
        if (((slopX * slopX) + (slopY * slopY)) > touchSlopSquared) {
          mayBeTap = false;
        }
        break;
    }
    // The detector sees every event, but its return value is ignored. The result comes from the
    // given view when one was passed, otherwise from the standard LinkMovementMethod handling.
    gestureDetector.onTouchEvent(event);
    return view != null ? view.onTouchEvent(event) : super.onTouchEvent(widget, buffer, event);
  }

  public void setOnTextViewClickMovementListener(OnTextViewClickMovementListener listener) {
    clickListener = listener;
  }

  public interface OnTextViewClickMovementListener {
    // indicates the clicked link, if the user clicks on a link.
    // clickedText is "Not" empty string when the user clicks on a link.
    void onLinkClicked(String clickedText, LinkType linkType);

    void onLongClick(String selectedText);
  }

  class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent event) {
      // The detector only goes on to report taps and long presses when the down event is claimed.
      return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {

      // A long press after the finger moved past the slop is ignored. The listener receives the
      // full text, not a selection.
      if (!mayBeTap) return;
      String selectedText = spannable.toString();
      if (clickListener != null) {
        clickListener.onLongClick(selectedText);
      }
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
      // The checks run in order, so text matching the phone pattern is typed PHONE even if it
      // would also match the URL pattern. The listener is called on every confirmed tap, with ""
      // when no span was hit.
      String clickedText = getClickedText(textView, spannable, event);
      LinkType linkType = LinkType.NONE;
      if(Patterns.PHONE.matcher(clickedText).matches()) {
        linkType = LinkType.PHONE;
      } else if (LinkifyUtils.WEB_URL.matcher(clickedText).matches()) {
        linkType = LinkType.WEB_URL;
      } else if(Patterns.EMAIL_ADDRESS.matcher(clickedText).matches()) {
        linkType = LinkType.EMAIL_ADDRESS;
      }

      if (clickListener != null) {
        clickListener.onLinkClicked(clickedText, linkType);
      }
      return false;
    }

    /**
     * If the user clicks on a link, return url.
     * Otherwise, return empty string.
     * @param textView the text view
     * @param spannable the text
     * @param event the event
     */
    private String getClickedText(TextView textView, Spannable spannable, MotionEvent event) {
      // Converts the touch point to layout coordinates by removing the padding and adding the
      // scroll, then finds the character offset at that point on its line.
      int x = (int) event.getX();
      int y = (int) event.getY();
      x -= textView.getTotalPaddingLeft();
      y -= textView.getTotalPaddingTop();
      x += textView.getScrollX();
      y += textView.getScrollY();
      Layout layout = textView.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);
      // The zero-length query also returns spans that start or end exactly at off. When several
      // spans match, the first one returned is used.
      ClickableSpan[] links = spannable.getSpans(off, off, ClickableSpan.class);
      if (links.length != 0) {
        return spannable.subSequence(spannable.getSpanStart(links[0]), spannable.getSpanEnd(links[0])).toString();
      }
      return "";
    }
  }

  public enum LinkType {
    PHONE,
    WEB_URL,
    EMAIL_ADDRESS,
    NONE
  }
}
