/*
 * Shows a chat room's images and videos in a swipeable pager and leaves data and actions to a
 * CIDVPresenter that is created in onCreate and released in onDestroy. initPager builds the
 * adapter and the page counter and, for a message holding several photos, a thumbnail strip of
 * that message's files. Menu, download, save, delete and video-play events are forwarded to the
 * presenter. Each forward is skipped once the presenter is null, so calls that arrive before
 * onCreate or after onDestroy do nothing.
 */
package net.brabevel.oitalk.imageviewer.chat;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.base.BaseImageDetailViewPagerAdapter;
import net.brabevel.oitalk.imageviewer.base.BaseImageDetailViewerActivity;
import net.brabevel.oitalk.imageviewer.base.presenter.BIDVPresenter;
import net.brabevel.oitalk.imageviewer.chat.presenter.CIDVPresenter;

public class ChatImageDetailViewerActivity extends BaseImageDetailViewerActivity {

    /**
     * Null until onCreate and again after onDestroy, which is why every use checks it first.
     */
    private CIDVPresenter presenter = null;

    @Override
    public int getBeginPosition() {
        // Without a presenter the viewer reports position 0 here and, in getItemCount, no items.
        return presenter != null ? presenter.getBeginPosition() : 0;
    }

    @Override
    public int getItemCount() {
        return presenter != null ? presenter.getItemCount() : 0;
    }

    @Override
    public void initPager(List files, int position, int pagePosition, boolean canDelete, boolean canSave, boolean canRemove,
                          boolean isGIFImage, boolean isVideo, boolean collagePhotos, int bookmarkPosition, int collagePageCount) {
        mLblTitle = getString(isVideo ? R.string.label_movie : R.string.label_picture);

        if (!isVideo) {
            // The counter shows the place within the current message's photos: position 7,
            // bookmarkPosition 5 and collagePageCount 4 read "3/4". Videos leave the previous text
            // in place.
            mTvPageCount.setText(String.valueOf(position - bookmarkPosition + 1) + "/" + collagePageCount);
        }

        BaseImageDetailViewPagerAdapter pagerAdapter = new ChatImageDetailViewPagerAdapter(this, files, GlideApp.with(this), mOnPhotoViewTapListener);

        // The count passed is the presenter's item count, not the size of files.
        setAdapter(pagerAdapter, position, getItemCount(), canDelete, canSave, canRemove, isGIFImage);

        if (collagePhotos) {
            List<_File> collageFiles = new ArrayList<>();
            // The current message's photos are taken as a contiguous run of collagePageCount
            // adapter items starting at bookmarkPosition.
            for (int i = 0; i < collagePageCount; i++) {
                collageFiles.add((_File) pagerAdapter.getItem(bookmarkPosition + i));
            }

            // Zero-based index inside that run, used for the snap strip and, plus one, for the
            // counter.
            int collagePosition = position - bookmarkPosition;
            setSnapItems(collageFiles, collagePosition);
            setPageCountVisible(true);
            setPageCount(collagePosition + 1, collagePageCount);
        } else {
            setPageCountVisible(false);
        }

        showAppBar(true);
        // The thumbnail strip shows only for a multi-photo message and only while the app bar is
        // visible.
        showThumbnailSlider(collagePhotos && isShowAppBar());
    }

    @Override
    public boolean isCollagePhotos() {
        return presenter != null ? presenter.isCollagePhotosVisible() : false;
    }

    @Override
    public void onClickDeleteDownloadFile() {
        if (presenter == null) {
            return;
        }
        presenter.onClickDeleteDownloadFile();
    }

    @Override
    public void onClickDownload() {
        if (presenter == null) {
            return;
        }
        presenter.onClickDownload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is attached before the intent is handed over, so the presenter already has its
        // view when it reads the intent.
        presenter = new CIDVPresenter(this, GlideApp.with(this));
        presenter.attachView(this);
        presenter.setIntent(getIntent());
    }

    @Override
    public void onDeleteDownloadFile() {
        if (presenter == null) {
            return;
        }
        presenter.onDeleteDownloadFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detach first, then drop the reference, so later callbacks fall through the null checks.
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    public void onDownloadFile() {
        if (presenter == null) {
            return;
        }
        presenter.onDownloadFile();
    }

    @Override
    public void onPlayVideo(int position) {
        if (presenter == null) {
            return;
        }
        presenter.onClickVideo(position);
    }

    @Override
    public void onSaveAllPhotos() {
        if (presenter == null) {
            return;
        }
        presenter.onSaveAllFiles();
    }

    @Override
    public void onSaveCurrentPhotoOnly() {
        if (presenter == null) {
            return;
        }
        presenter.onSaveCurrentFile();
    }

    @Override
    public void onSaveFile() {
        if (presenter == null) {
            return;
        }
        presenter.onSaveFile();
    }

    @Override
    public void setCurrentPosition(int position) {
        if (presenter != null) {
            presenter.setCurrentPosition(position);
        }
    }

    @Override
    public void showBottomMenu() {
        List<LBItem> items = new ArrayList<>();
        // The two entries are tagged _MENU.ALL and _MENU.ONLY, and these tags tell the picks
        // apart.
        items.add(new LBItem(getString(R.string.label_all_photos), BaseImageDetailViewerActivity._MENU.ALL, -1, R.color.color_text_type1));
        items.add(new LBItem(getString(R.string.label_current_photo_only), BaseImageDetailViewerActivity._MENU.ONLY, -1, R.color.color_text_type1));
        showPopupMenu(items);
    }

    @Override
    public void updateDonwload(int type, boolean downloading, int percent, boolean stop) {
        super.updateDonwload(type, downloading, percent, stop);
    }

    @Override
    public void updateDonwloadFail(int type, boolean downloading, int percent, int errorCode, long downBytes, long fileSize, boolean stop) {
        super.updateDonwloadFail(type, downloading, percent, errorCode, downBytes, fileSize, stop);
    }

    @Override
    public void updateDownloadStart(int type) {
        super.updateDownloadStart(type);
    }

    @Override
    public void updateProgress(int download, int percent, long downBytes, long fileSize) {
        super.updateProgress(download, percent, downBytes, fileSize);
    }

    @Override
    public void updateTitle(String title) {
        // The label depends only on the presenter's media type and falls back to the picture label
        // without a presenter. The title argument is not read.
        mLblTitle = getString(presenter != null && presenter.isVideoType() ? R.string.label_movie : R.string.label_picture);

        setTitle(mLblTitle);
    }

}
