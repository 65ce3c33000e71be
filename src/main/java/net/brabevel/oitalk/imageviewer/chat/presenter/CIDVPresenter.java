/*
 * A presenter that adds nothing to BIDVPresenter except its construction: the constructor builds a
 * CIDVModel into the inherited mModel. attachView and detachView only delegate to the base class.
 */
package net.brabevel.oitalk.imageviewer.chat.presenter;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import net.brabevel.oitalk.imageviewer.base.presenter.BIDVContract;
import net.brabevel.oitalk.imageviewer.base.presenter.BIDVPresenter;
import net.brabevel.oitalk.imageviewer.chat.data.CIDVModel;

public class CIDVPresenter extends BIDVPresenter {
    @Override
    public void attachView(BIDVContract.View view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public CIDVPresenter(Context context, RequestManager glideApp) {
        // The model receives this presenter, so the presenter must exist before the model can call
        // back into it.
        mModel = new CIDVModel(context, glideApp, this);
    }
}
