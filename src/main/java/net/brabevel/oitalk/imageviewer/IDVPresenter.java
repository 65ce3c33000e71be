/*
 * Ties the shared detail-viewer presenter to an IDVModel and passes itself as the model's
 * listener, so loading results come back here. Attaching and detaching the view are left entirely
 * to the base class.
 */
package net.brabevel.oitalk.imageviewer;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import net.brabevel.oitalk.imageviewer.base.presenter.BIDVContract;
import net.brabevel.oitalk.imageviewer.base.presenter.BIDVPresenter;

public class IDVPresenter extends BIDVPresenter {

    public IDVPresenter(Context context, RequestManager requestManager) {
        super();
        mModel = new IDVModel(context, requestManager, this);
    }

    @Override
    public void attachView(BIDVContract.View view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
