/*
 * Drives the album list screen from an AlbumListModel created in its constructor. Model callbacks
 * chain the loading: init done triggers the media list load, load done shows the buckets and
 * starts thumbnail loading, and thumbnail completion passes the paths to the view. A clicked
 * bucket is combined with model settings to open the album grid. detachView uninitializes and
 * drops both model and view, so later calls return early.
 */
package net.brabevel.oitalk.media.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.media.MediaStoreUtil;
import net.brabevel.oitalk.media.data.AlbumListModel;

public class AlbumListPresenter implements AlbumListContract.Presenter, AlbumListModel.OnAlbumListModelEventListener {

    private AlbumListContract.View view = null;
    private AlbumListModel model = null;
    public AlbumListPresenter(Context context){
        model = new AlbumListModel(context, this);
    }
    private boolean isDetached(){
        return (model == null || view == null);
    }


    // Presenter implements
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    @Override
    public void init(Intent intent) {
        if(model == null) return;
        model.init(intent);
    }

    @Override
    public void attachView(AlbumListContract.View view) {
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
        view.updateUi(model.getMediaType());
    }

    @Override
    public void onClickItem(int position) {

        if(isDetached()) return;

        MediaStoreUtil.Bucket bucket = model.getItem(position);
        // If the model has no bucket for this position, the click is ignored and no grid opens.
        if(bucket == null) return;

        // Only the bucket id and name come from the clicked item. Every other argument is a model
        // value read without the position, so it is the same for any bucket clicked.
        view.startAlbumGridActivity(
                model.getGroupId(), model.getRoomId(), model.getCallId(),
                bucket.bucket_id,
                bucket.bucket_name,
                model.getAccessType(),
                model.getMediaType(),
                model.isCollagePhotosEnable(),
                model.isBomb(),
                model.getMimeTypes(),
                model.isMultiSelect(),
                model.getMaxNum()

        );
    }

    // OnAlbumListModelEventListener implements
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    @Override
    public void onInitDone() {
        if(isDetached()) return;
        model.loadMediaList();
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
