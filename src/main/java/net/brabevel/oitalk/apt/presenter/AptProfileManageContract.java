/*
 * Declares the contracts for a screen that shows a user's group profile and offers edit, image
 * viewing, deletion and back actions. The model reports sync and delete completion through the
 * listener.
 */
package net.brabevel.oitalk.apt.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Photo;

public class AptProfileManageContract {

    public interface View extends BaseView<Presenter> {
        void initUi(String url, String name, String departmentNames, String etc, String introduce,
                    String ageGroup, String sex, String agreeDate, String marketingAgreeDate,
                    boolean isMarketingPush, String deptLabel, String etcLabel,
                    boolean isDeptVisible, boolean isEtcVisible);
        void startEditAptProfileManageActivity(String groupId, String groupUserId);
        void startProfileImageViewerActivity(List<Photo> list);
        /**
         * The presenter passes true/true after a deletion, and model.isReload() with false when
         * going back.
         */
        void onFinish(boolean isReload, boolean isDeleted);
    }

    public interface Presenter extends BasePresenter {
        void refresh();
        void clickEdit();
        void clickProfileImage();
        void clickDelete();
        void clickBack();
    }

    public interface OnAptProfileManageListener extends BaseModelListener {
        void onSyncDone();
        void onDeleteDone();
    }

}
