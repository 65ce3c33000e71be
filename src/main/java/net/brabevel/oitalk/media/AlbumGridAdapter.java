/*
 * Backs a selectable grid of photos or videos drawn from MediaStoreUtil buckets. getView recycles
 * cells whose ViewHolder sits in the view tag. bindViewHolder resolves each item's thumbnail path
 * from the map given by setThumbPaths, falls back to the media file, and passes it to Glide
 * through loadThumbnail. Selection lives in checkedList as positions kept in the order they were
 * checked, so a cell's badge number is its index there plus one. setItems, setThumbPaths and
 * setMediaType only store values, so the grid shows them only after notifyDataSetChanged.
 */
package net.brabevel.oitalk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;

public class AlbumGridAdapter extends ArrayAdapter<MediaStoreUtil.Bucket> {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Kept apart from the list passed to super. getCount and getItem read this field, so setItems
     * changes what the grid shows.
     */
    private List<MediaStoreUtil.Bucket> items = null;
    /**
     * Thumbnail paths keyed by MediaInfo._id for media items or by origId for buckets. It stays
     * null until setThumbPaths, and then resolvePath starts from an empty path.
     */
    private Map<Long, String> thumbPaths = null;
    /**
     * Checked adapter positions in the order they were checked. Duplicates are not filtered out,
     * and this order gives the numbers returned by getCheckedNum.
     */
    private List<Integer> checkedList = new ArrayList<>();

    private RequestManager glideManager = null;
    private int mediaType = 0; // 0:photo, 1:video

    public AlbumGridAdapter(Context context, int textViewResourceId, List<MediaStoreUtil.Bucket> objects, RequestManager glideManager)
    {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
        this.glideManager = glideManager;
    }

    /**
     * Uses the original file URI in place of url when that file has a nonzero EXIF orientation,
     * and also when url is empty. If both are empty, container shows the placeholder drawable and
     * no request starts. Glide decodes to RGB_565, skips the disk cache and cross-fades the image
     * in. On a failed load the placeholder appears only when mediaType is 0. Both listener
     * callbacks return false, so Glide still runs its own error and resource handling on the
     * target.
     */
    private void loadThumbnail(String url, final ImageView img, final View container, final String exifSubstitution) {
        int orientation = ImageUtil.getExifOrientation(exifSubstitution);
        if (orientation != 0) {
            url = exifSubstitution;
        }
        if (TextUtils.isEmpty(url)) {
            url = exifSubstitution;
        }
        if (TextUtils.isEmpty(url)) {
            container.setBackgroundResource(R.drawable.file_picture);
            container.setVisibility(View.VISIBLE);
            return;
        }

        glideManager.asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.NONE)
                .transition(new BitmapTransitionOptions().crossFade()).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (mediaType == 0) {
                    container.setBackgroundResource(R.drawable.file_picture);
                    container.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(img);
    }

    /**
     * The selection badge, play overlay and GIF icon are refreshed on every bind. The thumbnail
     * request restarts only when the container tag differs from the newly resolved path, so a
     * recycled cell already showing that image is not reloaded.
     */
    private void bindViewHolder(ViewHolder viewHolder, MediaStoreUtil.Bucket item, int position)
    {
        String thumbPath = resolvePath(item);

        // This plain file URI is both the source for the EXIF check and the fallback load target.
        String exifSubstitution = buildFileUri(item);

        boolean checked = isCheckedItem(position);
        viewHolder.checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            // The badge shows the 1-based selection order. For example, checkedList [5, 2, 9]
            // gives position 2 the text "2".
            viewHolder.countText.setText(Integer.toString(getCheckedNum(position)));
        }
        viewHolder.playView.setVisibility((mediaType == 1) ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(thumbPath)) {
            String oldUrl = (String)viewHolder.container.getTag();
            if (oldUrl == null || !oldUrl.equals(thumbPath)) {
                // Hiding the placeholder first clears one left by a previous item in this recycled
                // cell. loadThumbnail shows it again if the load fails.
                viewHolder.emptyView.setVisibility(View.GONE);
                loadThumbnail(thumbPath, viewHolder.image, viewHolder.emptyView, exifSubstitution);
                // Setting the tag after the load starts lets the next bind with the same path skip
                // the request.
                viewHolder.container.setTag(thumbPath);
            }
        } else {
            // An empty path skips the tag check and clears the tag.
            viewHolder.emptyView.setVisibility(View.GONE);
            loadThumbnail(thumbPath, viewHolder.image, viewHolder.emptyView, exifSubstitution);
            viewHolder.container.setTag(null);
        }

        // Only MediaInfo items carry the GIF flag. Plain buckets always hide the icon.
        if (item instanceof MediaStoreUtil.MediaInfo) {
            viewHolder.gifIcon.setVisibility(((MediaStoreUtil.MediaInfo)item).isGif() ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.gifIcon.setVisibility(View.GONE);
        }
    }

    private String buildFileUri(MediaStoreUtil.Bucket item) {
        String originalPath;
        if (item instanceof MediaStoreUtil.MediaInfo) {
            originalPath = 	"file://" + ((MediaStoreUtil.MediaInfo)item).path;
        } else {
            originalPath = 	"file://" + item.data;
        }
        return originalPath;
    }

    private String resolvePath(MediaStoreUtil.Bucket item) {
        String thumbPath = "";
        if (thumbPaths != null) {
            if (item instanceof MediaStoreUtil.MediaInfo) {
                MediaStoreUtil.MediaInfo mediaInfo = (MediaStoreUtil.MediaInfo)item;
                long bufID = mediaInfo._id;
                if (thumbPaths.containsKey(bufID) == false) {
                    thumbPath = mediaInfo.path;
                } else {
                    thumbPath = thumbPaths.get(bufID);
                }
            } else {
                long bucketID = item.origId;
                if (thumbPaths.containsKey(bucketID) == false) {
                    thumbPath = item.data;
                } else {
                    thumbPath = thumbPaths.get(bucketID);
                }
            }
        }

        File thumbFile = new File(thumbPath);
        if (thumbFile.exists() == false) {
            if (item instanceof MediaStoreUtil.MediaInfo) {
                MediaStoreUtil.MediaInfo mediaInfo = (MediaStoreUtil.MediaInfo)item;
                thumbPath = mediaInfo.path;
            }
        }

        if (thumbFile.exists()) {
            thumbPath = 	"file://" + thumbPath;
        }
        return thumbPath;
    }

    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.item_grid_image, parent, false);
        // The holder rides in the view tag so getView can reuse it on recycled views without
        // repeated findViewById calls.
        view.setTag(createViewHolder(view));

        return view;
    }

    private ViewHolder createViewHolder(View view)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.container = view.findViewById(R.id.v_container);
        viewHolder.image = view.findViewById(R.id.image);
        viewHolder.emptyView = view.findViewById(R.id.iv_empty);
        viewHolder.playView = view.findViewById(R.id.v_play);

        viewHolder.checkBox = view.findViewById(R.id.check_box);
        viewHolder.countText = view.findViewById(R.id.count);
        viewHolder.gifIcon = view.findViewById(R.id.v_icon_gif);
        return viewHolder;
    }

    public int getCheckedCount()
    {
        int checkedCount = 0;

        if(checkedList != null)
        {
            checkedCount = checkedList.size();
        }

        return checkedCount;
    }

    /**
     * Sums the size of each checked MediaInfo item. Checked positions must be valid indexes into
     * the current items because items.get is called directly. A position checked twice is counted
     * twice.
     */
    public long getCheckedFileTotalSize() {
        long totalSize = 0;

        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                int position = checkedList.get(i);
                MediaStoreUtil.Bucket bucket = items.get(position);
                if (bucket != null && (bucket instanceof MediaStoreUtil.MediaInfo)) {
                    totalSize += ((MediaStoreUtil.MediaInfo) bucket).size;
                }
            }
        }

        return totalSize;
    }

    /**
     * Returns -1 for a negative index or an empty list. An index at or past the size still throws
     * IndexOutOfBoundsException.
     */
    public int getCheckedItem(int index)
    {
        if(checkedList == null || checkedList.isEmpty() || index < 0)
        {
            return -1;
        }

        return checkedList.get(index);
    }

    public List<Integer> getCheckedList() {
        return checkedList;
    }

    /**
     * A linear scan gives the 1-based order in which position was checked, or 0 when it is
     * unchecked. With duplicates, the first occurrence decides.
     */
    public int getCheckedNum(int position) {
        for (int index = 0; index < getCheckedCount(); index++)
        {
            int indexedPosition = getCheckedItem(index);
            if (indexedPosition == position)
            {
                return index+1;
            }
        }
        return 0;
    }

    @Override
    public int getCount()
    {
        int count = 0;

        if (items != null)
        {
            count = items.size();
        }

        return count;
    }

    /**
     * Returns 0 for out-of-range positions, because getItem returns null there, and for buckets
     * that are not MediaInfo.
     */
    public long getFileSize(int position) {
        MediaStoreUtil.Bucket item = getItem(position);
        if(item != null && item instanceof MediaStoreUtil.MediaInfo)
        {
            return ((MediaStoreUtil.MediaInfo)item).size;
        }
        return 0;
    }

    /**
     * Out-of-range positions are swallowed and give null, which getView treats as nothing to bind.
     */
    @Override
    public MediaStoreUtil.Bucket getItem(int position)
    {
        MediaStoreUtil.Bucket item = null;
        try
        {
            if (items != null)
            {
                item = items.get(position);
            }
        }
        catch(IndexOutOfBoundsException e)
        {

        }

        return item;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Only new views are inflated. A convertView is rebound in place.
        if (view == null)
        {
            view = createView(parent);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        MediaStoreUtil.Bucket item = getItem(position);

        if (viewHolder != null && item != null)
        {
            bindViewHolder(viewHolder, item, position);
        }

        return view;
    }

    public boolean isCheckedItem(Integer position)
    {
        boolean checked = false;

        if(checkedList != null)
        {
            checked = checkedList.contains(position);
        }

        return checked;
    }

    public boolean isGif(int position) {
        MediaStoreUtil.Bucket item = getItem(position);
        if(item != null && item instanceof MediaStoreUtil.MediaInfo)
        {
            return ((MediaStoreUtil.MediaInfo)item).isGif();
        }
        return false;
    }

    /**
     * The scheme is stripped again so that MediaStoreUtil.isInValidVideo receives a plain
     * filesystem path.
     */
    public boolean isInvalidVideo(int position) {
        String url = buildFileUri(getItem(position));
        url = url.replace("file://", "");
        return MediaStoreUtil.isInValidVideo(url);
    }

    /**
     * Negative positions are ignored. Checking appends to the end of the selection order, and
     * unchecking goes through unChecked.
     */
    public void setChecked(int position, boolean checked)
    {
        if(checkedList == null || position < 0)
        {
            return;
        }

        if(checked)
        {
            checkedList.add(position);
        }
        else
        {
            unChecked(position);
        }
    }

    public void setItems(List<MediaStoreUtil.Bucket> items)
    {
        this.items = items;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setThumbPaths(Map<Long, String> thumbPaths) {
        this.thumbPaths = thumbPaths;
    }

    /**
     * Walks from the end and removes by list index, using remove(int) rather than remove(Object).
     * Only the last occurrence of position is dropped, and later selection numbers shift down by
     * one.
     */
    public void unChecked(int position)
    {
        if(checkedList == null || getCheckedCount() <= 0 || position < 0)
        {
            return;
        }

        for (int index = getCheckedCount() - 1; index >= 0; index--)
        {
            int indexedPosition = getCheckedItem(index);
            if (indexedPosition > -1 && indexedPosition == position)
            {
                checkedList.remove(index);
                break;
            }
        }
    }

    /**
     * Going backwards keeps the indexes still to visit valid after each remove(int). setChecked
     * stores only non-negative positions, so every entry passes the > -1 test and the list ends
     * empty.
     */
    public void unCheckedAll()
    {
        if(checkedList == null || getCheckedCount() <= 0)
        {
            return;
        }

        for (int index = getCheckedCount() - 1; index >= 0; index--)
        {
            int indexedPosition = getCheckedItem(index);
            if (indexedPosition > -1)
            {
                checkedList.remove(index);
            }
        }
    }

    /**
     * Cached child views of one item_grid_image cell, filled by createViewHolder.
     */
    class ViewHolder
    {
        public FrameLayout container;
        public ImageView image;
        public TextView caption;
        public TextView subtitle;
        public RelativeLayout checkBox;
        public TextView countText;
        public View emptyView;
        public View playView;
        public View gifIcon;
    }
}
