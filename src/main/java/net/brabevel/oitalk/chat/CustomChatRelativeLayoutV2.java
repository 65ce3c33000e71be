/*
 * A RelativeLayout that caps one text view's width so that its children fit in one line. It
 * measures each visible child without a width limit and adds up the widths plus horizontal
 * margins. Along the way it picks one text view from among the direct TextView children of
 * LinearLayout children. If the sum exceeds the available width, the pick's max width is cut by
 * the overflow, down to no less than zero, before the normal measurement.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomChatRelativeLayoutV2 extends RelativeLayout {

    public CustomChatRelativeLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public CustomChatRelativeLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomChatRelativeLayoutV2(Context context) {
        super(context);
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
        int sumMeasuredWidth = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Children are measured without a width limit to find their natural widths.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);

        for(int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v == null || v.getVisibility() == View.GONE) continue;

            if(v instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) v;

                int cCount = linear.getChildCount();
                for(int no = 0; no < cCount; ++no) {
                    View cv = linear.getChildAt(no);
                    if(cv instanceof TextView) {
                        if(cv.getVisibility() == View.GONE) continue;

                        TextView textView = (TextView) cv;

                        // An ellipsized view is picked only while nothing is picked yet, and its
                        // max width is then lifted. A non-ellipsized view replaces the pick
                        // whenever its text has more characters.
                        if(textView.getEllipsize() != null) {
                            if(maxWidthTextView == null) {
                                textView.setMaxWidth(Integer.MAX_VALUE);
                                maxWidthTextView = textView;
                            }
                        } else if(maxWidthTextView == null || maxWidthTextView.getText().toString().length() < textView.getText().toString().length()) {
                            maxWidthTextView = textView;
                        }
                    }
                }
            }

            measureChildWithMargins(v, childWidthMeasureSpec, 0, heightMeasureSpec, 0);

            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Children without layout params are measured but left out of the width sum.
            if(lp != null)
                sumMeasuredWidth = sumMeasuredWidth + v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        if(sumMeasuredWidth > widthSize && maxWidthTextView != null) {
            // For example, with 300px available, a 380px sum and a pick 50px wide, 50 - 80 = -30,
            // which becomes 0 below.
            int maxGap = maxWidthTextView.getMeasuredWidth() - (sumMeasuredWidth - widthSize);
            if(maxGap < 0) {
                maxGap = 0;
            }
            maxWidthTextView.setMaxWidth(maxGap);
        }

        // RelativeLayout now measures with the original spec, applying the reduced max width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
