/*
 * Binds a list of _File entries into carousel cells, loading each picture through the supplied
 * Glide RequestManager. A cell's size comes from the display width, the item's thumbnail or full
 * dimensions and the item count. Video items also get a play or download icon and a label showing
 * either a cached duration or the file size, with durations read from local files and kept in a
 * per-id map. Taps report the current source id, type, tag and position to the ImageClickListener.
 * setItems swaps all of this state together, clears the duration cache and redraws.
 */
package net.brabevel.oitalk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

public class RowRecyclerAdapter extends RecyclerView.Adapter<RowRecyclerAdapter.RowViewHolder> {
    private final static String TAG = "RowRecyclerAdapter";

    private Context context;
    /**
     * Screen width less 10dp on each side, set in the constructor; it bounds every cell's width
     * and height.
     */
    private int displayWidth = 0;
    /**
     * When nonzero, replaces whatever height the bind computes.
     */
    private int fixedHeight = 0;
    private int maxTextureSize = 0;
    private List<_File> items;
    private RequestManager requestManager;
    private String sourceId = "";
    private String sourceType = "";
    private String sourceTag = "";
    /**
     * Durations by file id as returned by MediaStoreUtil, with 0 standing for unknown or negative
     * values.
     */
    private Map<String, Integer> videoDurations = new HashMap<>();

    private ImageClickListener clickListener;

    /**
     * Looks up each child view once per inflated cell so binding does not repeat findViewById.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ConstraintLayout container;
        public ImageView image;
        public View photoIcon;
        public View playIcon;
        public TextView durationText;
        public View gifIcon;
        public View cover;

        public RowViewHolder(View view) {
            super(view);

            rootView = view;
            container = view.findViewById(R.id.v_container);
            image = view.findViewById(R.id.image);
            photoIcon = view.findViewById(R.id.v_icon_photo);
            playIcon = view.findViewById(R.id.v_icon_play);
            durationText = view.findViewById(R.id.tv_video);
            gifIcon = view.findViewById(R.id.v_icon_gif);
            cover = view.findViewById(R.id.v_cover);
        }
    }

    private int getCachedDuration(String id) {
        if (videoDurations.containsKey(id)) {
            return videoDurations.get(id);
        }

        return 0;
    }

    private int getVideoIconRes(boolean exist) {
        return exist ? R.drawable.icon_video_play : R.drawable.icon_video_download;
    }

    /**
     * Existing videos show the cached duration; others show their byte size formatted by FileUtil.
     */
    private String getInfoText(_File item, boolean exist) {
        if (item == null) {
            return "";
        }

        if (exist) {
            return MediaStoreUtil.getVideoDurationStr(getCachedDuration(item.getId()));
        }

        return FileUtil.byteCalculation(String.valueOf(item.size()));
    }

    /**
     * @return true if the video duration is cached
     */
    private boolean loadVideoDuration(_File item) {
        // Answers true when the duration is already cached or was just computed. It answers false
        // only when the file is not local and no download record exists; nothing is cached then,
        // so the lookup repeats on the next bind.
        String id = item.getId();
        if (videoDurations.containsKey(id)) {
            return true;
        }

        int duration = 0;
        // if the file content exists?
        if (item.isExist()) {
            String filePath = item.path != null ? item.path.replace("file://","") : "";
            duration = TextUtils.isEmpty(filePath) ? 0 : MediaStoreUtil.getVideoDuration(filePath);
            duration = duration < 0 ? 0 : duration;
            videoDurations.put(id, duration);

            return true;

        } else {
            _File file = DBManager.getInstance().getDownloadItem("", id);
            if (file == null) {
                return false;
            }

            String filePath = file.path != null ? file.path.replace("file://","") : "";
            // Here the stored path is a directory, so the file name is appended before reading the
            // duration.
            duration = TextUtils.isEmpty(filePath) ? 0 : MediaStoreUtil.getVideoDuration(filePath + '/' + file.name);
            duration = duration < 0 ? 0 : duration;
            videoDurations.put(id, duration);
        }

        return true;
    }

    public RowRecyclerAdapter(
            Context context,
            String sourceId,
            String sourceType,
            String sourceTag,
            List<_File> objects,
            RequestManager requestManager,
            ImageClickListener listener,
            int fixedHeight) {

        this.context = context;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourceTag = sourceTag;
        this.items = objects;
        this.requestManager = requestManager;
        this.clickListener = listener;
        // Example: a 1080 px screen at a density where 10dp is 30 px gives 1080 - 60 = 1020.
        this.displayWidth = DeviceUtil.getDisplayWidth(context) - CommonUtil.dp2px(context, 10.0F) * 2;
        this.fixedHeight = fixedHeight;
        maxTextureSize = ImageUtil.getMaximumTextureSize();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int pos) {
        // Final copy so the click listener captures the position this bind was for.
        final int position = pos;

        _File item = getItem(pos);
        if (item == null) {
            return;
        }

        Context context = holder.itemView.getContext();
        boolean thumbExist = !TextUtils.isEmpty(item.thumb_url);
        String url = thumbExist ? item.thumb_url : item.url;
        double width = thumbExist ? item.getThumbWidth() : item.getWidth();
        double height = thumbExist ? item.getThumbHeight() : item.getHeight();
        // Missing dimensions fall back to a square of the display width.
        if (width == 0 || height == 0) {
            width = height = displayWidth;
        }

        // Narrow images scale height by width/displayWidth: with displayWidth 1000, a 500 x 800
        // thumb becomes 400 high, and the cap and fixedHeight below still apply.
        if (width < displayWidth) {
            height = (int)(height * (width / displayWidth));
        }

        height = height > displayWidth ? displayWidth : height;
        if (fixedHeight != 0 && height != fixedHeight) {
            height = fixedHeight;
        }

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
        // Three or more items give cells of displayWidth / 2.5 (1000 becomes 400) so part of the
        // next cell shows. Two items split the width less one margin, and a single item fills it.
        if (getItemCount() >= 3) {
            layoutParams.width = (int)(displayWidth / 2.5);
        } else if (getItemCount() == 2) {
            layoutParams.width = (displayWidth - margin) / 2;
        } else {
            layoutParams.width = displayWidth;
        }

        layoutParams.height = (int)height;
        holder.container.setLayoutParams(layoutParams);

        // Glide is asked for the thumbnail size when it is positive and smaller than the cell,
        // otherwise the cell size: a 300-wide thumb in a 400 cell loads at 300.
        int realWidth = item.getThumbWidth() > 0 && item.getThumbWidth() < layoutParams.width ? item.getThumbWidth() : layoutParams.width;
        int realHeight = item.getThumbHeight() > 0 && item.getThumbHeight() < layoutParams.height ? item.getThumbHeight() : layoutParams.height;
        holder.image.getLayoutParams().height = layoutParams.height;
        // Load failures, including running out of memory, are printed and the rest of the bind
        // still runs.
        try {
            requestManager.load(url).override(realWidth, realHeight).into(holder.image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.ImageClickIndex(sourceId, sourceType, sourceTag, position);
                }
            }
        });

        // Each visibility is set on every bind because holders are recycled between videos and
        // pictures.
        boolean isVideo = item.isVideo();
        //视频和gif显示不同的图标
        holder.photoIcon.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        holder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.durationText.setVisibility(View.GONE);
        holder.cover.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // A true result gives the play icon and a duration label; false gives the download
            // icon and the size label.
            boolean exist = loadVideoDuration(item);
            holder.playIcon.setBackgroundResource(getVideoIconRes(exist));
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(getInfoText(item, exist));
        }
        //gif gag 图标显示
        holder.gifIcon.setVisibility(FileUtil.isGifFile(item.name) ? View.VISIBLE : View.GONE);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousels_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public _File getItem(int pos) {
        // Out-of-range positions, including any position on a null list, give null, which
        // onBindViewHolder skips.
        return pos < 0 || pos > getItemCount() - 1 ? null : items.get(pos);
    }

    public void setItems(String id, String type, String tag, int fixedHeight, List<_File> files) {
        // Cleared so durations cached for the previous list are not reused for this one.
        videoDurations.clear();
        this.sourceId = id;
        this.sourceType = type;
        this.sourceTag = tag;
        this.fixedHeight = fixedHeight;
        this.items = files;
        notifyDataSetChanged();
    }

    public interface ImageClickListener {
        public void ImageClickIndex(String id, String type, String tag, int index);
    }
}
