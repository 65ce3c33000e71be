/*
 * Mediates between an album grid view and an AlbumGridModel it creates in its constructor,
 * forwarding UI requests to the model and pushing model data to the view. Loading runs as a
 * callback chain. When the model reports init done the presenter asks for the image list, when the
 * list is done it shows the items and asks for thumbnail paths, and when those are done it hands
 * them to the view. Model and view are shared state: detachView uninitializes the model and clears
 * both, after which every guarded method returns early and the boolean queries return false.
 */
package net.brabevel.oitalk.media.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import java.util.List;

import net.brabevel.oitalk.media.data.AlbumGridModel;

public class AlbumGridPresenter implements AlbumGridContract.Presenter, AlbumGridModel.OnAlbumGridModelEventListener {


    private AlbumGridContract.View view = null;
    private AlbumGridModel model = null;
    public AlbumGridPresenter(Context context){
        model = new AlbumGridModel(context, this);
    }
    /**
     * True until a view is attached, and true for good once detachView has nulled the model, since
     * nothing sets the model again.
     */
    private boolean isDetached(){
        return (model == null || view == null);
    }


    // Presenter implements
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    @Override
    public void init(Intent intent) {
        // Needs only the model, so it can run before attachView; the load callbacks that follow
        // still check for a view.
        if(model == null) return;
        model.init(intent);
    }

    @Override
    public void attachView(AlbumGridContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if(model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onResuming() {
        if(isDetached()) return;

        view.initUi(model.getBucketName(), model.getAccessType(), model.getMediaType(),
                model.isB2C(),
                model.getUploadFileSizeLimit(),
                model.isCollagePhotosEnable(), model.isCollagePhotosChecked(),
                model.isBomb(), model.isMultiSelect(), model.getMaxNum());

    }

    @Override
    public void createOptionsMenu(Menu menu) {
        if(isDetached()) return;
        view.initOptionsMenu(menu, model.getAccessType());
    }

    @Override
    public void optionsItemSelected(List<Integer> checkedPositions) {

        if(isDetached()) return;

        // The model turns the checked positions into file paths before the view starts the next
        // activity with them.
        view.startActivity(model.getGroupId(), model.getRoomId(), model.getCallId(),model.getAccessType(),
                model.getMediaType(),model.getCheckedFilePaths(checkedPositions), model.isAttachLargeFile(), model.isCollagePhotos());
    }

    @Override
    public boolean isCollagePhotosEnable() {
        return model != null && model.isCollagePhotosEnable();
    }

    @Override
    public boolean isBomb() {
        return model != null && model.isBomb();
    }

    @Override
    public boolean isMultiSelect() {
        return model != null && model.isMultiSelect();
    }

    @Override
    public boolean isCollagePhotosDoNotRequest() {
        return model != null && model.isDoNotRequest();
    }

    @Override
    public void setCollagePhotosChecked(boolean isChecked) {
        if(isDetached()) return;
        model.setCollagePhotosChecked(isChecked);
    }

    @Override
    public void setCollagePhotosDoNotRequest(boolean isChecked) {
        if(isDetached()) return;
        model.setDoNotRequest(isChecked);
    }

    @Override
    public void setAttachLargeFile(boolean isAttach) {
        if(isDetached()) return;
        model.setAttchLargeFile(isAttach);
    }

    // OnAlbumGridModelEventListener implements
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    @Override
    public void onInintDone() {
        if(isDetached()) return;
        model.loadImageList();
        // The view is handed a null Menu here, unlike createOptionsMenu, which passes the real
        // one.
        view.initOptionsMenu(null, model.getAccessType());

    }

    @Override
    public void onLoadDone() {
        if(isDetached()) return;
        view.updateList(model.getItems());
        model.loadThumbPaths();
    }

    @Override
    public void onThumbPathsDone() {
        if(isDetached()) return;
        view.updateThumbPaths(model.getThumbPaths());
    }

}
