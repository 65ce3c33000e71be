/*
 * A WebView that switches off swiping of an attached CustomViewPagerV2 while a finger is on the
 * page, so horizontal drags go to the web content. A touch-down disables paging, and lifting,
 * cancelling or overscrolling re-enables it. canScrollHor reports whether horizontal scrolling is
 * possible in a given direction. setViewPager must be called first; until then the touch handling
 * affects no pager.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class CustomWebView extends WebView {
    private CustomViewPagerV2 viewPager = null;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean canScrollHor(int direction) {
        final   int offset = computeHorizontalScrollOffset();  /*현재 이동한 시점에서 기준점까지의 거리*/
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();  //전체 이동할 수 있는 거리(보여지는 스크린 크기를 가로로 내려오든 세로로 내려오든 제외)

        // A range of zero means the content exactly fits the width, so neither direction can
        // scroll.
        if (range == 0) {
            return false;
        }

        if (direction < 0) {
            return offset > 0;   //음수인 경우는 왼쪽 방향을 체크한다.
        } else {
            // The right edge counts as reached one pixel early: with range 300, an offset of 299
            // already returns false.
            return offset < range - 1;
        }
    }
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Overscrolling means the page has hit an edge, so paging is re-enabled even while the
        // finger may still be down.
        if (viewPager != null) {
            viewPager.setPagingEnabled(true);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Debug.trace("@@@@ wevview scroll changed = " + t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (viewPager != null) {
                viewPager.setPagingEnabled(false);
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (viewPager != null) {
                viewPager.setPagingEnabled(true);
            }

        }

        // Every event still reaches the WebView; this method only toggles the pager around it.
        return super.onTouchEvent(event);
    }

    public void setViewPager(CustomViewPagerV2 viewPager) {
        this.viewPager = viewPager;
    }

}
