/*
 * Keeps a privacy-chat tooltip popup in a static instance. The constructor inflates the message
 * layout and highlights the privacy-chat label inside the help text. It then shows a PopupWindow
 * above the anchor view right away; show() creates one only when no instance is tracked. Tapping
 * the content, touching outside, dismissal and closed() all go through release(). release() clears
 * the static instance before dismissing, so isShow() and update() stop reaching it. update()
 * re-places the live popup using the anchor's current screen position.
 */
package net.brabevel.oitalk.chat.popupview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;

public class PrivacyChatToolTip {
    /**
     * Set only by show() and cleared by release(); null means no tooltip is tracked.
     */
    private static PrivacyChatToolTip sInstance = null;

    private PopupWindow popupWindow = null;
    private View anchorView = null;
    private Context context;

    public PrivacyChatToolTip(View view) {
        this.context = view.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = new LinearLayout(context);
        // With attachToRoot set to true, inflate returns the LinearLayout wrapper. That wrapper
        // becomes the popup's content view and receives the click that closes it.
        View contentView = inflater.inflate(R.layout.layout_privacy_chat_tool_tip, layout, true);
        if (contentView != null) {
            TextView msg = (TextView) contentView.findViewById(R.id.tv_msg);
            if (msg != null)
                msg.setText(CommonUtil.getSpannableString(
                        context,
                        context.getString(R.string.msg_help_privacy_msg),
                        context.getString(R.string.label_privacy_chat),
                        R.color.chat_tooltip_text_hightlight_color
                ));
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    release();
                }
            });
        }
        this.anchorView = view;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        // Outside-touchable lets the interceptor below receive ACTION_OUTSIDE for touches beyond
        // the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the tooltip and is consumed by returning true. All other
                // touches return false and reach the popup content normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    release();
                    v.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                release();
            }
        });

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Only the top edge of this rectangle is used, and it equals location[1]. With the anchor
        // at y 900 and a margin of 210 px, the popup is placed at y 690, above the anchor.
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
                        + view.getHeight());

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
        // Gravity.NO_GRAVITY makes x and y plain offsets from the window's top-left, with the
        // window token taken from the anchor.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), anchorRect.top - margin);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so key presses are not consumed here and fall through to default
                // handling.
                return false;
            }
        });
    }

    private void dismissPopup() {
        // Nulling the field after dismiss makes a second call do nothing and lets isPopupShowing
        // report false.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private boolean isPopupShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        return false;
    }

    public static void closed() {
        if (sInstance != null) {
            sInstance.release();
        }

    }

    private void release() {
        // Clearing the static field first lets a later show() build a new tooltip.
        if (sInstance != null) {
            sInstance = null;
        }
        dismissPopup();
    }

    /**
     * Repeats the constructor's position math with the anchor's current location, then calls
     * update with the popup's own width and height. It needs popupWindow to be set; the static
     * update() reaches it only through sInstance, which release() clears along with the popup.
     */
    private void updatePosition() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                        + anchorView.getHeight());

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), anchorRect.top - margin);
        popupWindow.update(anchorView, location[0] - popupWindow.getWidth(), anchorRect.top - margin, popupWindow.getWidth(), popupWindow.getHeight());
    }

    public static PrivacyChatToolTip instance() {
        return sInstance;
    }

    public static boolean isShow() {
        if (sInstance != null) {
            return sInstance.isPopupShowing();
        }
        return false;
    }

    public static void show(View view) {
        // A second call while a tooltip is tracked is ignored, even with a different anchor view.
        if (sInstance == null)
            sInstance = new PrivacyChatToolTip(view);
    }

    public static void update() {
        if (sInstance != null) {
            sInstance.updatePosition();
        }
    }
}
