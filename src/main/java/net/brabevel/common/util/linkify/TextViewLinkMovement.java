/*
 * Extends link movement on a TextView with tap and long-press detection. onTouchEvent records the
 * widget and text and tracks the focal point of the touch to decide whether the gesture is still a
 * tap. It then feeds each event to a GestureDetector, whose listener reports either a confirmed
 * tap on a ClickableSpan with its classified LinkType or a long press with the whole text. The
 * gesture callbacks read textView and spannable, which hold the last values passed to
 * onTouchEvent. After detection the event goes to delegateView when one is given, and otherwise to
 * the default LinkMovementMethod handling.
 */
package net.brabevel.common.util.linkify;

import android.content.Context;
import android.text.Layout;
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
    private final GestureDetector gestureDetector;
    private final String className = TextViewLinkMovement.class.getSimpleName();
    private int touchSlop;
    private int touchSlopSquared;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    private OnTextViewClickMovementListener listener;
    private TextView textView;
    private Spannable spannable;
    private View delegateView;

    public TextViewLinkMovement(Context context, View delegateView) {
        this(null, context, delegateView);
    }

    public TextViewLinkMovement(OnTextViewClickMovementListener listener, Context context, View delegateView) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // Squared once here so the move check can compare squared distances without a square root.
        touchSlopSquared = touchSlop * touchSlop;

        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        this.textView = widget;
        this.spannable = buffer;
        // On ACTION_POINTER_UP the lifting pointer is left out of the average. With pointers at x
        // 100 and 200 the focus is 150; if the second one is lifting, only 100 counts and div is
        // 1.
        boolean isMultiTouch = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = isMultiTouch ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int ix = 0; ix < count; ix++) {
            if (skipIndex == ix) {
                continue;
            }
            sumX += event.getX(ix);
            sumY += event.getY(ix);
        }
        final int div = isMultiTouch ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tapCandidate = true;
                downX = focusX;
                downY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = (int) (focusX - downX);
                final int deltaY = (int) (focusY - downY);
                // With a touch slop of 8 the limit is 64, so a move of 6 by 6 gives 72 and the
                // gesture stops counting as a tap.
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > touchSlopSquared) {
                    tapCandidate = false;
                }
                break;
        }

        gestureDetector.onTouchEvent(event);
        // With a delegate view, the superclass's default link handling is skipped and the
        // delegate's result is returned.
        if (delegateView != null) {
            boolean delegateHandle = delegateView.onTouchEvent(event);
            return delegateHandle;
        } else {
            boolean superHandled = super.onTouchEvent(widget, buffer, event);
            return superHandled;
        }
    }

    public void setOnTextViewClickMovementListener(OnTextViewClickMovementListener listener) {
        this.listener = listener;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A finger that moved past the touch slop since ACTION_DOWN does not count as a long
            // press.
            if (!tapCandidate) {
                return;
            }
            String text = spannable.toString();
            if (listener != null) {
                listener.onLongClick(text);
            }
        }

        /**
         * Converts the event to layout coordinates by removing the total padding and adding the
         * scroll, then finds the character offset under it. It returns the text covered by the
         * first ClickableSpan at that offset, or an empty string when there is none.
         */
        private String getClickedText(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            String text = "";
            if (link.length != 0) {
                int start = buffer.getSpanStart(link[0]);
                int end = buffer.getSpanEnd(link[0]);
                text = buffer.subSequence(start, end).toString();
            }
            return text;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            String text = getClickedText(textView, spannable, ev);
            // Checked in the order phone, web URL, email, so text matching Patterns.PHONE is typed
            // PHONE even if a later pattern would also match. Text matching none of them stays
            // NONE and is still passed to the listener.
            LinkType linkType = LinkType.NONE;
            if (Patterns.PHONE.matcher(text).matches()) {
                linkType = LinkType.PHONE;
            } else if (LinkifyUtils.WEB_URL.matcher(text).matches()) {
                linkType = LinkType.WEB_URL;
            } else if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                linkType = LinkType.EMAIL_ADDRESS;
            }

            if (listener != null) {
                listener.onLinkClicked(text, linkType);
            }
            return false;
        }
    }

    public enum LinkType {
        PHONE, WEB_URL, EMAIL_ADDRESS, NONE
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String url, LinkType linkType);

        void onLongClick(String text);
    }
}
