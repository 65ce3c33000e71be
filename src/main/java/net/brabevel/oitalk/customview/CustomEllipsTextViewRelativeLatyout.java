/*
 * Measures a RelativeLayout whose visible children, with their horizontal margins, may add up to
 * more than the parent width, and makes room by capping the max width of one TextView found
 * directly inside a FrameLayout child. During each measure pass every such visible TextView has an
 * earlier cap lifted if it ellipsizes and is compared by character count. The one with the most
 * characters takes the whole overflow, and the normal RelativeLayout measure then runs with the
 * new cap.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEllipsTextViewRelativeLatyout extends RelativeLayout {

    /**
     * Text with the most characters in the current measure pass; reset to null at the start of
     * each pass.
     */
    private TextView longestTextView = null;

    public CustomEllipsTextViewRelativeLatyout(Context context) {
        super(context);
    }

    public CustomEllipsTextViewRelativeLatyout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEllipsTextViewRelativeLatyout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView trackLongestText(TextView textView) {
        // Lifts a cap set by an earlier pass so a text that was shrunk can grow again when space
        // returns; only views with an ellipsize mode are reset.
        if (textView.getEllipsize() != null) {
            textView.setMaxWidth(Integer.MAX_VALUE);
        }
        if (longestTextView == null) {
            longestTextView = textView;
        }
        else {
            int length1 = longestTextView.getText().toString().length();
            int length2 = textView.getText().toString().length();
            // On a tie the earlier view is kept; two 8-character texts keep the first one found.
            if (length1 < length2) {
                longestTextView = textView;
            }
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
        longestTextView = null;
        int childWidth = 0;
        TextView ellipsisTextView = null;
        for (int i = 0; i < count; i ++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                if (child instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout)child;
                    int frameCount = frameLayout.getChildCount();
                    for (int j = 0; j < frameCount; j ++) {
                        View frameChild = frameLayout.getChildAt(j);
                        if (frameChild instanceof TextView) {
                            if (frameChild.getVisibility() != View.GONE) {
                                ellipsisTextView = trackLongestText((TextView)frameChild);
                            }
                        }
                    }
                }
                RelativeLayout.LayoutParams params = (LayoutParams)child.getLayoutParams();
                // Children are measured here only to add up widths; super.onMeasure measures them
                // again after the cap is set.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Widths are added as if the children sat side by side in one row, whatever their
                // relative rules.
                childWidth += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
        }
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (childWidth > parentWidth) {
            if (longestTextView != null) {
                ellipsisTextView = longestTextView;
            }
            if (ellipsisTextView != null) {
                // Shrink the longest text so the children fit into the parent width.
                int actualWidth = ellipsisTextView.getMeasuredWidth();
                int overflowWidth = childWidth - parentWidth;
                // Example: parent 300px, children 360px in total, longest text measured at 200px,
                // so its max width becomes 140px.
                ellipsisTextView.setMaxWidth(actualWidth - overflowWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
