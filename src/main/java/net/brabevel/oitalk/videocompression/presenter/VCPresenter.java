/*
 * Forwards VCModel's compression callbacks to the attached view. The model is built and started in
 * the constructor, before any view exists. Every callback therefore checks isFinished and is
 * dropped while no view is attached or after detactView has released the model.
 */
package net.brabevel.oitalk.videocompression.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.videocompression.data.VCModel;

public class VCPresenter implements VCContract.Presenter, VCModel.OnCompressionListener {

    private VCModel model = null;
    private VCContract.View view = null;

    public VCPresenter(Context context, Intent intent) {
        model = new VCModel(context, this);
        // Compression begins here, from the intent's file paths.
        model.init(intent);
    }

    private boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void attachView(VCContract.View view) {
        this.view = view;
    }

    @Override
    public void detactView() {
        if (model != null) {
            // Releasing the model discards its queued messages, so no update reaches a destroyed
            // view.
            model.uninit();
        }
        model = null;

        view = null;
    }

    @Override
    public void onCompressionStart() {
        if (isFinished()) {
            return;
        }

        view.updateStart();
    }

    @Override
    public void onCompressionProgress(float progress) {
        if (isFinished()) {
            return;
        }

        view.updateProgress(progress);
    }

    @Override
    public void onCompressionComplete(String filePath, boolean isAttachLargeFile) {
        if (isFinished()) {
            return;
        }

        view.updateComplete(filePath, isAttachLargeFile);
    }

    @Override
    public void onCompressionFail() {
        if (isFinished()) {
            return;
        }

        view.updateFail();
    }
}
