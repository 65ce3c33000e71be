/*
 * Pager adapter for _File items that loads each item's url into its page through the base
 * adapter's loadImage, storing the tap listener in the inherited listener field.
 */
package net.brabevel.oitalk.imageviewer;

import java.util.List;

import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.base.BaseImageViewPagerAdapter;
import net.brabevel.oitalk.imageviewer.base.PhotoViewOnDoubleTapListener;

public class SimpleImageViewPagerAdapter extends BaseImageViewPagerAdapter<_File> {


    public SimpleImageViewPagerAdapter(List<_File> items, PhotoViewOnDoubleTapListener.OnPhotoViewTapListener listener, GlideRequests glideRequests) {
        super(items, glideRequests);
        this.listener = listener;
    }


    /**
     * Positions with no item are skipped; the others pass an empty placeholder URI and zero for
     * both remaining size-like arguments.
     */
    @Override
    public void drawImage(BaseImageViewPagerAdapter.VH holder, int index) {
        _File data = getItem(index);
        if(data == null) return;
        String placeholderUri = "";
        loadImage(holder, data.url, placeholderUri, 0, 0);

    }
}
