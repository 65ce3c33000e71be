/*
 * Pager adapter for the detail viewer over a list of _File items. Its only addition to the base
 * adapter is turning a page position into its file through the base getItem.
 */
package net.brabevel.oitalk.imageviewer;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.base.BaseImageDetailViewPagerAdapter;

public class ImageDetailViewPagerAdapter extends BaseImageDetailViewPagerAdapter<_File> {
    public ImageDetailViewPagerAdapter(Context context, List<_File> fileList, RequestManager requestManager, OnPhotoViewTapListener onPhotoViewTapListener) {
        super(context, fileList, requestManager, onPhotoViewTapListener);
    }

    @Override
    protected _File getFile(int position) {
        return super.getItem(position);
    }

}
