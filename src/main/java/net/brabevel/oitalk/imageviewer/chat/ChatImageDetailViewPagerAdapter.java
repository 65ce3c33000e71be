/*
 * Supplies the chat image viewer's pager with _File pages, handing everything to the base adapter.
 */
package net.brabevel.oitalk.imageviewer.chat;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.OnPhotoViewTapListener;
import net.brabevel.oitalk.imageviewer.base.BaseImageDetailViewPagerAdapter;

public class ChatImageDetailViewPagerAdapter extends BaseImageDetailViewPagerAdapter<_File> {

    public ChatImageDetailViewPagerAdapter(Context context, List<_File> files, RequestManager glide, OnPhotoViewTapListener l) {
        super(context, files, glide, l);
    }

    @Override
    protected _File getFile(int position) {
        // Each page's file is the list entry at the same position.
        return getItem(position);
    }

}
