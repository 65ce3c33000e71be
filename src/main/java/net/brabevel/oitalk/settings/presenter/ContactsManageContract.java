/*
 * Defines the contacts management screen contract: the view redraws its item list along with a
 * progress id, the presenter receives item clicks by item id, and the model listener reports when
 * a refresh finishes.
 */
package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;

public class ContactsManageContract {
    public interface View extends BaseView<ContactsManageContract.Presenter> {
        /**
         * Error box 공통
         *
         * BaseView 메소드를 사용한다.
         */

        /**
         * 화면 업데이트
         */
        void updateUi(List<ContactsManageItem> items, int progressId);
    }

    public interface Presenter extends BasePresenter {
        /**
         * 아이템 클릭 listener
         *
         * @param id - 아이디
         */
        void clickItem(ContactsManageItem._ID id);
    }

    /**
     * onRefreshDone ends the refresh that a non-auto-add item click starts.
     */
    public interface OnContactsManageListener extends BaseModelListener {
        /**
         * 새로고침 완료
         */
        void onRefreshDone();
    }
}
