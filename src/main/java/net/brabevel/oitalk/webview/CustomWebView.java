/*
 * WebView preset with JavaScript, DOM storage and cookie settings that coordinates with the
 * CustomViewPagerV2 holding it. A touch down turns pager swiping off, and lift, cancel or an
 * overscroll at the content edge turns it back on, while the pager asks canScrollHor before taking
 * a drag. This coordination only happens after setViewPager is called, and onDestory tears down
 * the bridge and the view.
 */
package net.brabevel.oitalk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class CustomWebView extends WebView
{
    private CustomViewPagerV2 viewPager;
    private CustomWebViewClient.OnWebViewClientListener webViewClientListener;

    public CustomWebView(Context context)
    {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defSyle)
    {
        super(context, attrs, defSyle);

        initSettings();

        // The listener field is still null here, so this first client reports to no one until
        // setOnWebViewClientListener installs a new one.
        setWebViewClient(new CustomWebViewClient(webViewClientListener));
    }

    private void initSettings()
    {
        setDefaultSettings(true);
    }

    private void setPagingEnabled(boolean enable)
    {
        if(viewPager == null)
            return;

        viewPager.setPagingEnabled(enable);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object)
    {
        addJavascriptInterface(object, "jsinterface");
    }

    public boolean canScrollHor(int direction)
    {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

        // Content no wider than the view can't scroll either way. A negative direction means left;
        // anything else, including 0, means right. Example: scroll range 1000 minus extent 400
        // gives 600; at offset 0, -1 gives false and 1 gives true; at offset 599, 1 gives false
        // because the right check stops at range - 1.
        if(range == 0)
            return false;
        else if(direction < 0)
        {
            return (offset > 0);
        }
        else
        {
            return (offset < range - 1);
        }
    }

    public void onDestory()
    {
        webViewClientListener = null;

        // Uses the name addJavascriptInterface(Object) registers under, so the bridge object is
        // released; the view can't be used after destroy.
        removeJavascriptInterface("jsinterface");
        destroy();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Reaching the content edge hands swiping back to the pager, even while the finger is
        // still down.
        if(viewPager != null) viewPager.setPagingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Compares the raw action, so only exact DOWN, UP and CANCEL values match;
        // secondary-pointer actions leave the pager state alone.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            setPagingEnabled(false);
        else if((event.getAction() == MotionEvent.ACTION_CANCEL) ||
                 (event.getAction() == MotionEvent.ACTION_UP))
                setPagingEnabled(true);

        return super.onTouchEvent(event);
    }

    public void setDefaultSettings(boolean allowCache)
    {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);

        if(!allowCache)
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setUseWideViewPort(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) setWebContentsDebuggingEnabled(false);
    }
    
    public void setOnWebViewClientListener(CustomWebViewClient.OnWebViewClientListener listener)
    {
        this.webViewClientListener = listener;
        setWebViewClient(new CustomWebViewClient(listener));
    }

    public void setViewPager(CustomViewPagerV2 pager)
    {
        viewPager = pager;
    }
}
