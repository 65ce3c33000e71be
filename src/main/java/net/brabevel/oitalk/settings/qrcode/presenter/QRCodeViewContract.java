/*
 * Links the QR-code screen to its presenter: the view shows code contents under a subtitle, and
 * the model listener adds no callbacks of its own.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class QRCodeViewContract {
    public interface OnQRCodeViewListener extends BaseModelListener {
    }

    public interface View extends BaseView<Presenter> {
        void updateUi(String contents, String subTitle);
    }

    public interface Presenter extends BasePresenter {
        String getSubTitle();
    }
}
