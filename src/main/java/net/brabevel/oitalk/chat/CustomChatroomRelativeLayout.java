/*
 * Caps the width of the longest text in a chat row so that the row's children fit on one line.
 * During each measure pass it looks only at TextViews that sit directly inside visible FrameLayout
 * children, and it keeps the one with the most characters in longestText. It then sums the
 * measured widths and horizontal margins of every visible child. If that sum exceeds the width
 * spec's size, it lowers that TextView's max width by the overflow before RelativeLayout measures
 * for real. The draw, layout and inflate overrides only delegate.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomChatroomRelativeLayout extends RelativeLayout {
    /**
     * Cleared at the start of every onMeasure, so it only ever refers to a TextView from the
     * current pass.
     */
    private TextView longestText = null;

    public CustomChatroomRelativeLayout(Context context) {
        super(context);
    }
    public CustomChatroomRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public CustomChatroomRelativeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Keeps whichever TextView has the longer string, counted in characters. On a tie the earlier
     * view stays. The argument is returned unchanged.
     */
    private TextView trackLongestText(TextView textView) {
        // Removes a cap left by an earlier pass on an ellipsizing view, so this pass measures its
        // full width. Views without ellipsize keep whatever max width they have.
        if (textView.getEllipsize() != null) {
            textView.setMaxWidth(Integer.MAX_VALUE);
        }
        if (this.longestText == null) {
            this.longestText = textView;
        } else if (this.longestText.getText().toString().length() < textView.getText().toString().length()) {
            this.longestText = textView;
        }
        return textView;
    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int innerChildCount;
        int innerIndex;
        View childAt;
        int childCount = getChildCount();
        this.longestText = null;
        TextView textView = null;
        int totalWidth = 0;
        for (int index = 0; index < childCount; index++) {
            childAt = getChildAt(index);
            if (childAt != null && childAt.getVisibility() != View.GONE) {
                if (childAt instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) childAt;
                    innerChildCount = frameLayout.getChildCount();
                    for (innerIndex = 0; innerIndex < innerChildCount; innerIndex++) {
                        View innerChild = frameLayout.getChildAt(innerIndex);
                        if ((innerChild instanceof TextView) && innerChild.getVisibility() != View.GONE) {
                            textView = trackLongestText((TextView) innerChild);
                        }
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                // Every child is measured against the full width spec with no used width, so each
                // width ignores its siblings, and the sum can exceed the parent.
                measureChildWithMargins(childAt, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Example: children of 200 and 300 px, each with 10 px left and right margins,
                // give a total of 540.
                totalWidth += (childAt.getMeasuredWidth() + layoutParams.leftMargin) + layoutParams.rightMargin;
            }
        }
        innerChildCount = View.MeasureSpec.getSize(widthMeasureSpec);
        // With 540 needed and 500 available, the overflow is 40, so a longest text measured at 250
        // px is capped at 210 px.
        if (totalWidth > innerChildCount && this.longestText != null) {
            // shrink the longest text so that all children fit into the available width
            TextView textView2 = this.longestText != null ? this.longestText : textView;
            textView2.setMaxWidth(textView2.getMeasuredWidth() - (totalWidth - innerChildCount));
        }
        // The real measurement runs after the cap, so the capped TextView is measured, and
        // ellipsized, at its new width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
