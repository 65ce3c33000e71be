/*
 * Binds one tile of an image grid for a file: it sizes the tile from the adapter, loads the
 * thumbnail, and shows badges chosen from the file name. A video tile shows a play icon with its
 * duration once a local copy is found, and a download icon with its byte size otherwise. The local
 * copy is looked up in the file's own path first and then in the download records, and the path
 * found is written back to the file's local_path.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.group.adapter.ImageListAdapter;

public class VHImage extends BaseViewHolder<_File, OnRecyclerItemClickListener> {
    protected ConstraintLayout vContainer;
    protected ImageView ivImg;
    protected View vIconVideo;
    protected TextView tvVideo;
    protected Group vGroup;
    protected View vIconGif;

    private ImageListAdapter imageAdapter;

    public VHImage(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest, ImageListAdapter imageAdapter) {
        super(itemView, listener);
        vContainer = (ConstraintLayout) findViewById(R.id.v_container);
        ivImg = (ImageView) findViewById(R.id.iv_img);
        vIconVideo = findViewById(R.id.v_icon_video);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        vGroup = (Group) findViewById(R.id.v_group);
        vIconGif = findViewById(R.id.v_icon_gif);
        this.glideRequest = glideRequest;
        this.imageAdapter = imageAdapter;

        itemView.setOnClickListener(v -> onContainerClick(v));
    }

    private void onContainerClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    /**
     * Gives the item view and the image view the same size, so each tile matches the adapter's
     * cell dimensions.
     */
    private void setImageSize(int width, int height) {
        if (itemView == null) {
            return;
        }

        itemView.getLayoutParams().width = width;
        itemView.getLayoutParams().height = height;
        ivImg.getLayoutParams().width = width;
        ivImg.getLayoutParams().height = height;
    }

    protected String getVideoInfo(_File file, boolean isDownloaded) {
        if (isDownloaded) {
            String path = "";
            if (file.local_path != null) {
                path = file.local_path.replace("file://", "");
            }
            return FileUtil.formatVideoDuration(Utils.isEmpty(path) ? 0 : ImageUtil.getVideoDuration(path));
        } else {
            return FileUtil.formatBytes(String.valueOf(file != null ? file.size() : 0L), true);
        }
    }

    protected int getVideoResourceId(boolean isExist) {
        return isExist ? R.drawable.icon_video_play : R.drawable.icon_video_download;
    }

    /**
     * Returns true and records local_path when the file's own path exists. Otherwise it looks up a
     * download record by file id and accepts it only when its path is a directory holding a file
     * with the record's name, such as path "/d" and name "a.mp4" giving "/d/a.mp4".
     */
    protected boolean isDownloadFile(_File file) {
        if (file.isExist()) {
            file.local_path = file.path;
            return true;
        }

        _File downloadFile = DBManager.getInstance().getDownloadItem("", file.getId());
        if (downloadFile != null) {
            if (FileUtil.isDirectory(downloadFile.path) && FileUtil.isExists(downloadFile.path + "/" + downloadFile.name)) {
                file.local_path = downloadFile.path + "/" + downloadFile.name;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBind(_File item, @NonNull List<Object> payloads) {
        // Without an adapter the tile is neither resized nor given a thumbnail, and only the
        // badges are bound.
        if (imageAdapter != null) {
            int targetWidth = imageAdapter.getImageWidth();
            int targetHeight = imageAdapter.getImageHeight();
            setImageSize(targetWidth, targetHeight);
            // The override makes Glide decode the thumbnail at the tile size instead of the source
            // size.
            glideRequest.clone().load(item.thumb_url).override(targetWidth, targetHeight).into(ivImg);
        }
        // Video and GIF badges are chosen from the file name alone, not from the file's type
        // fields.
        boolean isVideo = FileUtil.isVideoFile(item.name);
        vGroup.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // The check also writes the local path into the item, which getVideoInfo then reads
            // for the duration.
            boolean isDownloaded = isDownloadFile(item);
            vIconVideo.setBackgroundResource(getVideoResourceId(isDownloaded));
            tvVideo.setText(getVideoInfo(item, isDownloaded));

        }
        boolean isGif = FileUtil.isGifFile(item.name);
        vIconGif.setVisibility(isGif ? View.VISIBLE : View.GONE);
    }
}
