package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;

/**
 * Contract for the friend management menu. Only the blocked-friends entry has an action.
 */
public class ManageFriendsContract {
    public interface View extends BaseView<ManageFriendsContract.Presenter> {
        /**
         * 차단 친구 목록 Activity 시작
         */
        void startBlockedFriendsActivity();

        /**
         * 친구 관리 목록 초기화
         * @param items - 아이템 리스트
         */
        void initUi(List<ManageFriendsItem> items);
    }

    public interface Presenter extends BasePresenter {
        /**
         * 아이템 클릭 listener
         *
         * @param item - 아이템
         */
        void clickItem(ManageFriendsItem item);
    }

    /**
     * No callbacks beyond those of BaseModelListener.
     */
    public interface OnManageFriendsListener extends BaseModelListener {
        // empty
    }
}
