/*
 * Defines the report screen's roles. The View is set up once with whether the report is about a
 * message, then shows the submit and completion states. The Presenter submits, and the model
 * listener adds a submit-done callback.
 */
package net.brabevel.oitalk.settings.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ReportContract {
    public interface View extends BaseView<Presenter> {
        void showReportComplete();
        void showSubmitReport();
        void updateUi();
        void initUi(boolean isMsgReport);
    }

    public interface Presenter extends BasePresenter {
        void submit();
    }

    public interface OnReportListener extends BaseModelListener {
        void onSubmitDone();
    }
}
