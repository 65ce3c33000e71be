/*
 * A RelativeLayout that narrows one text view so that its children fit side by side. In onMeasure
 * it finds text views inside FrameLayout children, either directly or one RelativeLayout deep. It
 * keeps the one whose text has the most characters in longestTextView. It then measures each
 * visible child with the parent's specs and adds up the widths plus horizontal margins. If that
 * sum exceeds the available width, the chosen text view's max width is reduced by the overflow
 * before RelativeLayout measures again.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomChatRelativeLayout extends RelativeLayout {

    private TextView longestTextView = null;

    public CustomChatRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public CustomChatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomChatRelativeLayout(Context context) {
        super(context);
    }

    /**
     * An ellipsized view first gets an unlimited max width, which clears any cap left by an
     * earlier pass. Length is compared in characters, not pixels, and a tie keeps the earlier
     * view. The return value is the argument itself, so the caller's maxWidthTextView ends up as
     * the last view visited.
     */
    private TextView trackLongestText(TextView textView) {
        if(textView.getEllipsize() != null) {
            textView.setMaxWidth(Integer.MAX_VALUE);
        }

        if(longestTextView == null) {
            longestTextView = textView;
        } else if(((TextView)longestTextView).getText().toString().length() < textView.getText().toString().length()) {
            longestTextView = textView;
        }
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        TextView maxWidthTextView = null;
        // Reset on every pass so the choice reflects the current texts.
        longestTextView = null;
        int sumMeasuredWidth = 0;
        for(int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            // Gone children are neither searched nor counted in the width sum.
            if (v == null || v.getVisibility() == View.GONE) continue;

            if(v instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) v;

                int cCount = frame.getChildCount();
                for(int no = 0; no < cCount; ++no) {
                    View cv = frame.getChildAt(no);
                    if(cv instanceof RelativeLayout) {
                        RelativeLayout layout = (RelativeLayout) cv;

                        int ccCount = layout.getChildCount();
                        for(int nno = 0; nno < ccCount; ++nno) {
                            View ccv = layout.getChildAt(nno);
                            if(ccv instanceof TextView) {
                                if(ccv.getVisibility() == View.GONE) continue;
                                maxWidthTextView = trackLongestText((TextView) ccv);
                            }
                        }
                    } else if(cv instanceof TextView) {
                        if(cv.getVisibility() == View.GONE) continue;
                        maxWidthTextView = trackLongestText((TextView) cv);
                    }
                }
            }

            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Measured under the parent's own width spec, so each width is already bounded by the
            // available space.
            measureChildWithMargins(v, widthMeasureSpec, 0, heightMeasureSpec, 0);

            sumMeasuredWidth = sumMeasuredWidth + v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Once any text view has been visited longestTextView is set, so this branch needs at
        // least one text view inside a FrameLayout.
        if(sumMeasuredWidth > measuredWidth && (this.longestTextView != null || maxWidthTextView != null)) {
            // Shrink the longest text so that all children fit into the available width.
            TextView longestTextView = this.longestTextView != null ? this.longestTextView : maxWidthTextView;
            // For example, with 300px available, a 360px sum and a 200px longest text, the cap
            // becomes 200 - 60 = 140.
            int maxGap = longestTextView.getMeasuredWidth() - (sumMeasuredWidth - measuredWidth);
            longestTextView.setMaxWidth(maxGap);
        }

        // This second measurement applies the new max width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
