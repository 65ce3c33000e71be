/*
 * Shows a full-screen pager of _File images, opening at a chosen page, with a "current/total"
 * label and a close button that finishes the activity. onCreate reads the list ("files") and start
 * page ("active_index") from the intent, or from the saved state after recreation, and
 * onSaveInstanceState writes both back under the same keys so the same page returns.
 * setupViewPager has to run before setCurrentPage and updatePageNumber, because they read the
 * fields it assigns.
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
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.base.PhotoViewOnDoubleTapListener;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class SimpleImageViewerActivity extends BasePermissionActivityV2 {

    private CustomViewPagerV2 viewPager;
    private TextView pageNumText;
    /**
     * Applied in onCreate and again whenever the window regains focus.
     */
    private int uiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Returns 0 when the pager or its adapter is missing, which updatePageNumber treats as "hide
     * the label".
     */
    private int getItemCount(){
        if(viewPager != null && viewPager.getAdapter() != null){
            return viewPager.getAdapter().getCount();
        }
        return 0;
    }

    /**
     * The layout must contain the app bar and its close button here, otherwise the chained
     * findViewById call throws a NullPointerException.
     */
    private void setupViewPager(List<_File> items){
        View appBar = findViewById(R.id.v_app_bar);
        appBar.findViewById(R.id.btn_closed).setOnClickListener(this);
        viewPager = findViewById(R.id.view_pager);
        pageNumText = findViewById(R.id.tv_page_num);
        // Both tap callbacks are empty, so taps on an image have no effect here.
        viewPager.setAdapter(new SimpleImageViewPagerAdapter(items, new PhotoViewOnDoubleTapListener.OnPhotoViewTapListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onSingleTap() {

            }
        }, GlideApp.with(this)));
        // Only onPageSelected does work, refreshing the label for the newly selected page.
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
    }

    private void setCurrentPage(int index){
        if(viewPager == null){
            return;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Converts the zero-based index to one-based, e.g. index 0 with 4 files shows "1/4"; with no
     * files the label is hidden.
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
    public void onClick(View view){
        // The close button ends the activity; any other view is passed to the base class's click
        // handling.
        switch (view.getId()){
            case R.id.btn_closed:{
                finish();
                break;
            }
            default:{
                super.onClick(view);
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SimpleImageViewerTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_imageviewer);
        Serializable serializableItems = null;
        int fileIndex = 0;
        // A fresh launch reads the intent extras, and a recreated activity reads the values stored
        // by onSaveInstanceState.
        if(savedInstanceState == null){
            serializableItems = getIntent().getSerializableExtra("files");
            // Defaults to the first page when the caller sends no index.
            fileIndex = getIntent().getIntExtra("active_index", 0);
        }else {
            serializableItems = savedInstanceState.getSerializable("files");
            fileIndex = savedInstanceState.getInt("active_index", 0);
        }
        List<_File> files = null;
        if(serializableItems != null){
            // The cast assumes an ArrayList of _File, and files stays null when nothing was
            // stored.
            files = (ArrayList<_File>) serializableItems;
        }
        setupViewPager(files);
        setTitle("");
        // Runs after setupViewPager, because setCurrentPage returns without effect while viewPager
        // is still null.
        setCurrentPage(fileIndex);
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
        // The list is saved only when non-empty, but the current page is always saved, so
        // recreation keeps the position even when the list is absent.
        SimpleImageViewPagerAdapter adapter = (SimpleImageViewPagerAdapter) viewPager.getAdapter();
        if(adapter != null && adapter.getCount() > 0) {
            outState.putSerializable("files", (ArrayList<_File>)adapter.getItems());
        }
        outState.putInt("active_index", viewPager.getCurrentItem());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies fullscreen only when focus is gained and does nothing on focus loss.
        if (hasFocus) {
            setSystemUiVisibility(uiVisibility);
        }
    }
}
