/*
 * Backs the album list. Each row shows a bucket's name and item count, or a media item's display
 * name, with a thumbnail loaded by Glide at a fixed size read from dimension resources. getView
 * recycles rows through a ViewHolder kept in the view tag. bindViewHolder resolves the thumbnail
 * path from the map given by setThumbPaths, falling back to the media file, and loadThumbnail
 * requests it. mediaType switches between the photo placeholder and the play overlay, and also
 * adds a MediaStore lookup for video buckets without a thumbnail.
 */
package net.brabevel.oitalk.media;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;

public class AlbumListAdapter extends ArrayAdapter<MediaStoreUtil.Bucket>
{
    public interface OnAlbumListEventListener {
        public void onLoadDone();
    };

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Read by getCount and getItem. setItems swaps it without notifying, so callers follow up with
     * notifyDataSetChanged.
     */
    private List<MediaStoreUtil.Bucket> items = null;

    private Map<Long, String> thumbPaths = null;

    private RequestManager glideManager = null;
    /**
     * Every thumbnail request is resized to this pixel size via override, taken from
     * media_list_item_thumb_w and media_list_item_thumb_h.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private int mediaType = 0; // 0:photo, 1:video

    private OnAlbumListEventListener listener = null;

    public AlbumListAdapter(Context context, int textViewResourceId, List<MediaStoreUtil.Bucket> objects, RequestManager glideManager, OnAlbumListEventListener listener) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;

        this.glideManager = glideManager;

        Resources res = context.getResources();
        this.thumbWidth = res.getDimensionPixelSize(R.dimen.media_list_item_thumb_w);
        this.thumbHeight = res.getDimensionPixelSize(R.dimen.media_list_item_thumb_h);

        this.listener = listener;
    }

    /**
     * Prefers the original file URI when its EXIF orientation is nonzero or url is empty. With
     * nothing to load the image view is hidden; otherwise it is made visible again first, because
     * rows are recycled. No tag check is made here, so every bind starts a new request.
     */
    private void loadThumbnail(String url, final ImageView img, final String exifSubstitution) {
        int orientation = ImageUtil.getExifOrientation(exifSubstitution);
        if (orientation != 0) {
            url = exifSubstitution;
        }
        if (TextUtils.isEmpty(url)) {
            url = exifSubstitution;
        }
        if (TextUtils.isEmpty(url)) {
            img.setVisibility(View.GONE);
            return;
        }

        img.setVisibility(View.VISIBLE);
        glideManager.asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(thumbWidth, thumbHeight)
                .transition(new BitmapTransitionOptions().crossFade()).into(img);
    }

    private void bindViewHolder(ViewHolder viewHolder, MediaStoreUtil.Bucket item, int position)
    {
        String thumbPath;

        if(item instanceof MediaStoreUtil.MediaInfo)
        {
            // 썸네일을 미리 받아놓은 정보가 있으면 가져오고, 그렇지 않으면 원본경로를 준다
            thumbPath = resolvePath(item);

            viewHolder.nameText.setText(((MediaStoreUtil.MediaInfo) item).display_name);
        }
        else
        {
            thumbPath = resolvePath(item);

            // 'camera' 폴더라면 기본 카메라 이름으로 표시해주자
            String bucketName = item.bucket_name;
            // The match ignores case, so for example "Camera" or "CAMERA" shows the localized
            // default_camera label.
            if (!TextUtils.isEmpty(bucketName) && bucketName.toLowerCase().equals("camera")) {
                bucketName = context.getResources().getString(R.string.default_camera);
            }
            viewHolder.nameText.setText(bucketName);

            viewHolder.numText.setText(Integer.toString(item.count));
        }

        // Exactly one of the two overlays is visible: the placeholder for photos, or the play icon
        // when mediaType is 1.
        viewHolder.emptyView.setVisibility(mediaType != 1 ? View.VISIBLE : View.GONE);
        viewHolder.playView.setVisibility(mediaType != 1 ? View.GONE : View.VISIBLE);

        // Any exception while building the URI or starting the load is printed and swallowed. The
        // row keeps its bound text and its previous image.
        try {
            final String originalPath;
            if (item instanceof MediaStoreUtil.MediaInfo) {
                originalPath = 	"file://" + ((MediaStoreUtil.MediaInfo)item).path;
            } else {
                originalPath = 	"file://" + item.data;
            }

            loadThumbnail(thumbPath, viewHolder.thumbnail, originalPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as the grid adapter's, plus one more fallback. A bucket that is not a MediaInfo,
     * in video mode, whose candidate file is missing asks MediaStoreUtil for a video path by
     * bucket_id and origId.
     */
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
            } else if (mediaType == 1) {
                thumbPath = MediaStoreUtil.getMediaStoreVideoPath(context, item.bucket_id, item.origId);
            }
        }

        if (thumbFile.exists()) {
            thumbPath = 	"file://" + thumbPath;
        }
        return thumbPath;
    }

    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.item_media_list_row, parent, false);
        view.setTag(createViewHolder(view));

        return view;
    }

    private ViewHolder createViewHolder(View view)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.thumbnail = view.findViewById(R.id.iv_thumbnail);
        viewHolder.emptyView = view.findViewById(R.id.v_empty);
        viewHolder.playView = view.findViewById(R.id.v_play);


        viewHolder.nameText = view.findViewById(R.id.tv_name);
        viewHolder.numText = view.findViewById(R.id.tv_num);

        return viewHolder;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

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
     * Clears the map instance itself, so whoever passed it in also sees it emptied.
     */
    public void uninit() {
        this.listener = null;
        if (thumbPaths != null) {
            thumbPaths.clear();
        }
        thumbPaths = null;
    }

    /**
     * Cached child views of one item_media_list_row row.
     */
    class ViewHolder
    {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView numText;
        public View emptyView;
        public View playView;
    }
}
