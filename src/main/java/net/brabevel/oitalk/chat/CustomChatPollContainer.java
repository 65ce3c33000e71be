package net.brabevel.oitalk.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Card of a poll message in the noti talk. It takes every touch from its children (the nested
 * list of poll items), so a tap anywhere on the card, the item list included, is the card's click.
 */
public class CustomChatPollContainer extends LinearLayout {

    public CustomChatPollContainer(Context context) {
        super(context);
    }

    public CustomChatPollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChatPollContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
