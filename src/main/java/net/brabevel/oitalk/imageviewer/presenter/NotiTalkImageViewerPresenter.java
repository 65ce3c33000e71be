/*
 * Mediates between the image viewer screen and its model. It forwards user actions such as
 * download and page changes to the model, and it relays the model's init, progress and completion
 * callbacks back to the view. Every entry point first checks isFinished, which turns true once
 * onDestroy has dropped the model, so late callbacks after teardown are ignored. onStart hands the
 * intent to model.init, and the onInitDone callback builds the view from the model's images,
 * position and collage flag.
 */
package net.brabevel.oitalk.imageviewer.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.model.NotiTalkImageViewerModel;

public class NotiTalkImageViewerPresenter implements NotiTalkImageViewerContract.Presenter, NotiTalkImageViewerContract.OnNotiTalkImageViewerListener {
    private NotiTalkImageViewerContract.View view;
    private NotiTalkImageViewerModel model;

    public NotiTalkImageViewerPresenter(NotiTalkImageViewerContract.View view, NotiTalkImageViewerModel model) {
        this.view = view;
        this.model = model;

        // Registering here means model events reach this presenter from construction onward.
        this.model.setListener(this);
    }

    @Override
    public void clickDownload() {
        if (isFinished()) return;

        // Collages open a bottom menu instead of saving directly. Otherwise the model decides
        // whether a selection list box appears before the file is saved.
        if (isCollagePhotos()) view.showBottomMenu();
        else {
            if (model.isShowPopupMenu()) view.showSaveListBox(model.getSaveSelectionItems());
            else model.saveFile();
        }
    }

    @Override
    public boolean isCollagePhotos() {
        return model != null && model.isCollagePhotos();
    }

    @Override
    public boolean isFinished() {
        // onDestroy clears only the model and leaves view set, so after destruction this is true
        // because model is null.
        return model == null || view == null;
    }

    @Override
    public void onAllSaved(List<String> downloadList) {
        if (isFinished()) return;

        view.updateDone();
    }

    @Override
    public void onDestroy() {
        if( model != null ){
            model.uninit();
        }

        // Nulling the model makes isFinished true, so every later action or model callback returns
        // early.
        model = null;
    }

    @Override
    public void onDownloadComplete() {
        if (isFinished()) return;

        view.showDownloadCompleted();
    }

    @Override
    public void onError(int errCode) {
        if (isFinished()) return;
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        view.initUi(model.getImages(), model.getCurrentPosition(), model.isCollagePhotos());
    }

    @Override
    public void onPending(int ind, int state) {
        if (isFinished()) return;

        // The pending index and state are shown as the current and total values of the progress
        // display.
        view.updateProgress(ind, state);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveAllPhotos() {
        if (isFinished()) return;

        model.saveAllFiles();
    }

    @Override
    public void onSaveCurrentPhotoOnly() {
        if (isFinished()) return;

        if (model.isShowPopupMenu()) view.showSaveListBox(model.getSaveSelectionItems());
        else model.saveFile();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;

        model.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;

        model.init(intent);
    }

    @Override
    public void onUpdateProgress(int state, int max) {
        if (isFinished()) return;

        view.updateProgress(state, max);
    }

    @Override
    public void setCurrentPosition(int position) {
        if (isFinished()) return;

        // The previous file is captured before the position changes so the ref_id comparison below
        // can tell whether the displayed file changed.
        _File pre_rf = model.getCurrentFile();
        model.setCurrentPosition(position);
        _File cur_rf = model.getCurrentFile();

        boolean isDownloadEnabled;
        // A video can be downloaded only while no local copy exists. Any other file can be
        // downloaded only while it is not expired.
        if (model.isVideoType(cur_rf)) isDownloadEnabled = !model.isExistLocal(cur_rf);
        else isDownloadEnabled = !model.isExpired(cur_rf);

        boolean isImagePreviewEnabled = false;
        // For images the preview flag stays false. For non-images it reflects whether a downloaded
        // file already exists.
        boolean isOverlayImageEnabled = model.isImageType(cur_rf);
        if (!isOverlayImageEnabled) isImagePreviewEnabled = model.isExistDownloadFile(cur_rf);

        // Pager and collage layout are always passed as enabled, and menu visibility follows the
        // collage flag.
        view.updateUi(position, isDownloadEnabled, true, isImagePreviewEnabled, true, model.isCollagePhotos(), 0, model.getTotalCount());

        // Collage items are refreshed on the first call, when there is no previous file, or when
        // the previous ref_id differs from the current one. A null previous ref_id skips the
        // refresh. For example, two pages sharing ref_id "a" leave the items unchanged.
        if (pre_rf == null || (pre_rf.ref_id != null && !pre_rf.ref_id.equals(cur_rf.ref_id)))
            if (model.isCollagePhotos()) view.setCollagePhotoItems(position, 0, model.getTotalCount());
            else view.setCollagePhotoItems(position, -1, 0);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;

        model.setProgressId(progressId);
    }
}
