/*
 * Handles taps on URL spans in a TextView. A press highlights the link text, a release passes the
 * link's URL to a listener, and touches elsewhere clear the highlight and go to
 * LinkMovementMethod. A hit link is consumed here, so the URLSpan's own click action never runs.
 * Instances are either built with a listener or shared and listener-less through instance().
 */
package net.brabevel.oitalk.dialog.box;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    public interface OnLinkedListener {
        void		onLinkedClick(String link);
    }

    /**
     * Created lazily by instance(); uninit() on any instance clears it.
     */
    private static CustomLinkMovementMethod
            sharedInstance					= null;
    private OnLinkedListener 		listener		= null;

    // static

    public static synchronized CustomLinkMovementMethod
    instance() {
        if (sharedInstance == null) {
            sharedInstance = new CustomLinkMovementMethod();
        }
        return sharedInstance;
    }

    public CustomLinkMovementMethod() {

    }

    public CustomLinkMovementMethod(OnLinkedListener l) {
        listener = l;
    }

    /**
     * Only ACTION_DOWN and ACTION_UP are examined; other actions go straight to the base class.
     * Coordinates are shifted into text-layout space by removing padding and adding scroll. For
     * example, a touch at x = 130 with 30 px left padding and scrollX 0 gives x = 100 for the
     * offset lookup.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Without a layout, no span is looked up, so the touch falls through with the
            // selection removed.
            int line = layout != null ? layout.getLineForVertical(y) : -1;
            int off = layout != null ? layout.getOffsetForHorizontal(line, x) : 0;

            URLSpan[] link = layout != null ? buffer.getSpans(off, off,
                    URLSpan.class) : null;

            if (link != null && link.length != 0) {
                // A link consumes both the press and the release, so the base class sees neither.
                // Only the first span at the offset is used.
                if (action == MotionEvent.ACTION_UP) {
                    if(listener != null)	listener.onLinkedClick(link[0].getURL());
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public void			setOnLinkedListener(OnLinkedListener l) {
        listener = l;
    }

    /**
     * Drops this listener and clears the shared instance, even when called on a separately built
     * instance.
     */
    public void 		uninit() {
        CustomLinkMovementMethod.sharedInstance = null;
        listener = null;
    }

}
