package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.settings.model.data.BMType;

/**
 * Contract for the blocked-friends screen. Errors go through the shared BaseView error box, so
 * View adds only the list and the manage menu.
 */
public class BlockedFriendsContract {
    public interface View extends BaseView<BlockedFriendsContract.Presenter> {
        /**
         * Error box 공통
         *
         * BaseView 메소드를 사용한다.
         */

        /**
         * 차단 친구 목록 업데이트
         */
        void updateList(List<AccountBlock> accountBlockList);

        /**
         * 차단 관리 메뉴 box
         */
        void showBlockManageMenu(AccountBlock accountBlock, BMType type);
    }

    public interface Presenter extends BasePresenter {
        /**
         * 타입 변경
         *
         * @param type - 변경할 타입
         */
        void changeType(BMType type);

        /**
         * 관리 버튼 클릭
         *
         * @param accountBlock - 계정 정보
         */
        void clickManage(AccountBlock accountBlock);

        /**
         * 검색
         */
        void search(String queryString);

        /**
         * 타입 업데이트
         *
         * @param accountBlock - 차단
         */
        void updateType(AccountBlock accountBlock);
    }

    /**
     * Model callbacks. onSearchDone carries its own list. The other three make the presenter
     * reread the model's items.
     */
    public interface OnBlockedFriendsListener extends BaseModelListener {
        /**
         * 검색 결과
         *
         * @param items - 차단 계정 목록
         */
        void onSearchDone(List<AccountBlock> items);

        /**
         * 동기화 완료
         */
        void onSyncDone();

        /**
         * 업데이트 완료
         */
        void onUpdateDone();

        /**
         * 로딩 완료
         */
        void onLoadDone();
    }
}
