/*
 * Defines the roles of a single-field text edit. The view shows a label, data and a hint, and
 * returns the result keyed by a Serializable id. OnEditListener reports when initialization and a
 * server-side change are done.
 */
package net.brabevel.oitalk.account.presenter;

import java.io.Serializable;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class EditContract {
    public interface View extends BaseView<Presenter> {
        /**
         * The id tells the caller which field was edited; data is the final text.
         */
        void setResult(Serializable id, String data);
        void updateUi(String label, String data, String hint);
    }

    public interface Presenter extends BasePresenter {
        void clickDone();
        void setText(String text);
    }

    public interface OnEditListener extends BaseModelListener {
        @Override
        void onInitDone();
        /**
         * Fires when the server-side change started by the presenter completes.
         */
        void onModifyDone();
    }
}
