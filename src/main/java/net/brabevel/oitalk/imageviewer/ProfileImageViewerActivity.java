/*
 * Shows a full-screen, swipeable pager of Photo items with a "current/total" page label and
 * fullscreen system UI. onCreate reads the list under the "photos" key, from the intent on a fresh
 * launch or from the saved state after recreation, then builds the pager through setupViewPager.
 * onSaveInstanceState writes the adapter's list back under the same key. The page label is
 * refreshed from the pager's page-change listener, and the fullscreen flags are applied again each
 * time the window regains focus.
 */
package net.brabevel.oitalk.imageviewer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.imageviewer.base.PhotoViewOnDoubleTapListener;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class ProfileImageViewerActivity extends BasePermissionActivityV2 {

    /**
     * Assigned in setupViewPager, so it is null until onCreate has run that method, which
     * getItemCount and setCurrentPage guard against.
     */
    private CustomViewPagerV2 viewPager;
    private TextView pageNumText;
    /**
     * Applied in onCreate and again whenever the window regains focus, so the fullscreen state
     * comes back after focus is lost.
     */
    private int uiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Returns 0 instead of failing when the pager or its adapter is not set yet, and
     * updatePageNumber treats 0 as "hide the label".
     */
    private int getItemCount(){
        if(viewPager != null && viewPager.getAdapter() != null){
            return viewPager.getAdapter().getCount();
        }
        return 0;
    }

    /**
     * items is null when neither the intent nor the saved state held "photos", and it is handed to
     * the adapter as is.
     */
    private void setupViewPager(List<Photo> items){
        viewPager = findViewById(R.id.view_pager);
        pageNumText = findViewById(R.id.tv_page_num);
        // Both tap callbacks are empty, so taps on a photo have no effect in this activity.
        viewPager.setAdapter(new ProfileImageViewPagerAdapter(items, new PhotoViewOnDoubleTapListener.OnPhotoViewTapListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onSingleTap() {

            }
        }, GlideApp.with(this)));
        // Only onPageSelected does work, keeping the page label in step with each newly selected
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageNumber(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The app bar is optional here, and when it exists its close button is routed to this
        // activity's click handling from the base class.
        View appBar = findViewById(R.id.v_app_bar);
        if(appBar != null){
            View btnClosed = appBar.findViewById(R.id.btn_closed);
            btnClosed.setOnClickListener(this);
        }
    }

    private void setCurrentPage(int index){
        if(viewPager == null){
            return;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Converts the zero-based index to a one-based label, e.g. index 2 with 5 pages gives "3/5",
     * and hides the label when there are no pages.
     */
    private void updatePageNumber(int currentIndex){
        if(pageNumText == null){
            return;
        }
        int itemCount = getItemCount();
        if(itemCount <= 0){
            pageNumText.setVisibility(View.GONE);
        }else {
            pageNumText.setVisibility(View.VISIBLE);
            pageNumText.setText(String.valueOf(currentIndex + 1) + "/" + String.valueOf(itemCount));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SimpleImageViewerTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_imageviewer);
        // A recreated activity reads back what onSaveInstanceState stored under the same key
        // instead of the intent extra.
        Serializable items = null;
        if(savedInstanceState == null){
            items = getIntent().getSerializableExtra("photos");
        }else {
            items = savedInstanceState.getSerializable("photos");
        }
        // The cast assumes the stored value is an ArrayList of Photo.
        setupViewPager(items != null ? (ArrayList<Photo>)items : null);
        setTitle("");
        // Always opens on the first photo, because no start index is read on launch or after
        // recreation.
        setCurrentPage(0);
        setSystemUiVisibility(uiVisibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is assigned in onCreate before state can be saved; the list is stored only
        // when non-empty, so an empty pager is recreated with a null list.
        ProfileImageViewPagerAdapter adapter = (ProfileImageViewPagerAdapter) viewPager.getAdapter();
        if(adapter != null && adapter.getCount() > 0) {
            outState.putSerializable("photos", (ArrayList<Photo>)adapter.getItems());
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setSystemUiVisibility(uiVisibility);
        }
    }
}
