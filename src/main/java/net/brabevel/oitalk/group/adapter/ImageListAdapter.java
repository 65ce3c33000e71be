/*
 * Holds a post's image files and works out the tile size for each image row. Tile width depends on
 * how many images there are and on the container width fixed at construction. Tile height is
 * whatever was last passed to setItems. Each view holder receives the adapter itself so it can
 * read these sizes, along with one shared centre-cropping Glide request.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.group.adapter.vh.VHImage;

/**
 *  게시글의 이미지들을 표시하기 위해 사용하는 RecyclerView adapter class
 */

public class ImageListAdapter extends BaseRecyclerViewAdapter<_File, OnRecyclerItemClickListener, BaseViewHolder<_File, OnRecyclerItemClickListener>> {
    /**
     * The container width in pixels, fixed at construction; every tile width is derived from it.
     */
    private int containerWidth;
    private int imageHeight; // 이미지의 세로 크기
    /**
     * Built once and shared by all holders, so every tile is loaded centre-cropped.
     */
    private GlideRequest<Drawable> thumbnailRequest;

    public ImageListAdapter(Context context, OnRecyclerItemClickListener listener, int containerWidth) {
        super(context, listener);
        this.containerWidth = containerWidth;

        thumbnailRequest = GlideApp.with(getContext())
                .asDrawable()
                .centerCrop();
    }

    /**
     * The width is worked out again on each call from the current item count. With a 1000 px
     * container: three or more images give 400 px, so two and a half tiles are visible. Two images
     * with a 20 px divider give (1000 - 20) / 2 = 490. One image, or none, gives the full 1000.
     * Integer division truncates.
     */
    public int getImageWidth() {
        int imagesCount = getItemCount();
        int imageWidth;
        if (imagesCount >= 3) {
            imageWidth = (int) (containerWidth / 2.5d);
        } else if (imagesCount == 2) {
            imageWidth = (containerWidth - getDimensionPixelSize(R.dimen.article_image_list_divider_w)) / 2;
        } else {
            imageWidth = containerWidth;
        }
        return imageWidth;
    }

    /**
     * Returns 0 until setItems(items, imageHeight) has been called once.
     */
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public long getItemId(int position) {
        _File item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<_File, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHImage(inflate(R.layout.layout_image_list_item_row, parent), getListener(), thumbnailRequest, this);
    }

    /**
     * The list is replaced first and the height is stored afterwards. Calling only the
     * one-argument setItems keeps the previous height.
     */
    public void setItems(List<_File> items, int imageHeight) {
        setItems(items);
        this.imageHeight = imageHeight;
    }
}
