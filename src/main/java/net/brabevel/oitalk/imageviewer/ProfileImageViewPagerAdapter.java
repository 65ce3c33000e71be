/*
 * Pager adapter for profile Photo items that leaves page handling to BaseImageViewPagerAdapter and
 * only supplies each page's image data.
 */
package net.brabevel.oitalk.imageviewer;

import java.util.List;

import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.imageviewer.base.BaseImageViewPagerAdapter;

public class ProfileImageViewPagerAdapter extends BaseImageViewPagerAdapter<Photo>
{
    public ProfileImageViewPagerAdapter(List<Photo> items,
                                        net.brabevel.oitalk.imageviewer.base.PhotoViewOnDoubleTapListener.OnPhotoViewTapListener listener, GlideRequests glideRequests)
    {
        super(items, glideRequests);
        this.listener = listener;
    }

    @Override
    public void drawImage(BaseImageViewPagerAdapter.VH vh, int position)
    {
        Photo item = getItem(position);
        // Passes the photo's URL, thumbnail URL and thumbnail width and height to the base
        // loadImage for this page's holder.
        loadImage(vh, item.getUrl(), item.getThumbUrl(), item.getThumbWidth(), item.getThumbHeight());
    }
}
