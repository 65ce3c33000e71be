/*
 * Pager variant that gates both touch paths on its own flag and turns any exception from the base
 * pager's handling into a plain false. setPagingEnabled is redirected to that flag, so the
 * parent's flag stays at its default and the parent's own gate keeps passing.
 */
package net.brabevel.oitalk.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.brabevel.oitalk.customview.CustomWebView;

public class CustomTouchViewPager extends CustomViewPagerV2
{

    private boolean pagingEnabled2 = true;

    public CustomTouchViewPager(Context context)
    {
        super(context);
    }

    public CustomTouchViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // Leaves a horizontal drag to a CustomWebView from the customview package when that view
        // says it can still scroll; dx is negated to match ViewPager's own
        // canScrollHorizontally(-dx) check.
        if(v instanceof CustomWebView)
            return ((CustomWebView)v).canScrollHor(-dx);
        else
            return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if(pagingEnabled2)
        {
            try
            {
                return super.onInterceptTouchEvent(event);
            }catch (Exception e){
                return false;
            }
        }
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled2)
        {
            try
            {
                return super.onTouchEvent(event);
            }catch (Exception e){
                return false;
            }
        }else
            return false;
    }

    @Override
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled2 = b;
    }
}
