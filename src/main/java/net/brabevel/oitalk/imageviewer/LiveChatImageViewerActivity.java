/*
 * Full-screen activity that shows one image in a zoomable PhotoView. The image path comes from the
 * intent extra "path" on first start, or from saved state on recreation. onCreate inflates the
 * layout and reads the path, and onResume loads the image through Glide each time the activity
 * resumes. When the image arrives, a fresh PhotoViewAttacher replaces the previous one, which is
 * cleaned up there and again in onDestroy. A single tap toggles the app bar and a double tap steps
 * through zoom levels, while uiFlags is applied at start and again whenever the window regains
 * focus.
 */
package net.brabevel.oitalk.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LiveChatImageViewerActivity extends BasePermissionActivityV2 implements View.OnClickListener
{

    private TextView titleView = null;

    private View appBar;

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so the value is just SYSTEM_UI_FLAG_FULLSCREEN, which hides the
     * status bar.
     */
    private int uiFlags = View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private String imagePath;

    private PhotoView photoView;

    private PhotoViewAttacher photoViewAttacher;

    /**
     * When isSupportNavigationBar is false this returns
     * CommonUtil.getNavigationBarSize(activity).y. Otherwise, on Lollipop and later, it returns
     * the system dimension navigation_bar_height in pixels, and 0 when that resource is missing or
     * the version is older.
     */
    private int getNavigationBarHeight(Activity activity)
    {
        if (!isSupportNavigationBar(activity))
            return CommonUtil.getNavigationBarSize(activity).y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0)
            {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Reads the system status_bar_height dimension in pixels; gives 0 before Lollipop or when
     * getIdentifier finds no such resource and returns 0.
     */
    private int getStatusBarHeight(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return 0;
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0)
        {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the back button
     * gets this activity as its click listener and the title starts as the default picture string.
     */
    private void initView()
    {
        appBar = findViewById(R.id.v_app_bar);
        FrameLayout layoutBack = (FrameLayout) appBar.findViewById(R.id.btn_navi);
        layoutBack.setVisibility(View.VISIBLE);
        layoutBack.setOnClickListener(this);
        titleView = (TextView) appBar.findViewById(R.id.tv_title);

        photoView = (PhotoView) findViewById(R.id.iv_photo);

        titleView.setText(R.string.default_picture);
        setSystemUiVisibility(uiFlags);
    }

    private boolean isSupportNavigationBar(Context context)
    {
        return CommonUtil.isSupportNavigationBar(context);
    }

    private void loadImage()
    {
        // Runs on every onResume, so returning to the activity starts a new load into the same
        // view.
        if (!Utils.isEmpty(imagePath))
        {
            GlideApp.with(this)
                    .load(imagePath)
                    .clone()
                    .listener(new RequestListener<Drawable>()
                    {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            // The old attacher is cleaned up first so that only one attacher from
                            // this method is hooked to photoView at a time.
                            if (photoViewAttacher != null)
                                photoViewAttacher.cleanup();
                            PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                            photoViewAttacher = attacher;
                            // Minimum, medium and maximum zoom; PhotoViewOnDoubleTapListener reads
                            // the medium and maximum to pick its double-tap steps.
                            attacher.setScaleLevels(0.7f, 1.75f, 7.0f);

                            attacher.setOnDoubleTapListener(
                                    new PhotoViewOnDoubleTapListener(attacher, new OnPhotoViewTapListener()
                                    {
                                        @Override
                                        public void onClickVideo(int pos) {}

                                        @Override
                                        public void onSingleTab()
                                        {
                                            showAppBar(!isShowAppBar());
                                        }
                                    }));
                            attacher.update();
                            // Returning false leaves Glide to set the drawable into photoView
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            // A failed load changes nothing here and is passed on to Glide by
                            // returning false.
                            return false;
                        }
                    })
                    .into(photoView);
        }
    }

    private void showAppBar(boolean show)
    {
        if (appBar != null)
            appBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public IntentFilter getIntentFilter()
    {
        return null;
    }

    /**
     * False while appBar has not been looked up, so a tap toggle before initView would ask to show
     * it.
     */
    protected boolean isShowAppBar()
    {
        return appBar != null && appBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button is registered with this listener, and its click is handed to the
        // base activity.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.SimpleImageViewerTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechat_imageviewer);
        initView();
        // A fresh start reads the intent extra; a recreated activity reads what
        // onSaveInstanceState stored, and Bundle.getString gives null when nothing was stored.
        imagePath = savedInstanceState == null
                ? getIntentStr(getIntent(), "path")
                : savedInstanceState.getString("path");
    }

    @Override
    protected void onDestroy()
    {
        if (photoViewAttacher != null)
        {
            photoViewAttacher.cleanup();
            photoViewAttacher = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadImage();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // An empty path is not written, so a restored instance then reads null for "path".
        if (!Utils.isEmpty(imagePath))
            outState.putString("path", imagePath);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Each gain of focus applies uiFlags again, restoring the fullscreen flag after anything
        // that reset it while focus was elsewhere.
        if (hasFocus)
            setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void setSystemUiVisibility(int visibility)
    {
        // Before Lollipop nothing is set. The listener registered here replaces any earlier one
        // and takes no action on changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().getDecorView().setSystemUiVisibility(visibility);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener()
                    {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility)
                        {
                        }
                    }
            );
        }
    }

    @Override
    protected void setTransparentStatusBar(Window window)
    {
        // Before Lollipop the window is left unchanged; later versions get the
        // toolbar_color_primary_dark colour on the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_primary_dark));
        }
    }
}
