/*
 * Declares the contract for the important-notice list screen. The model reports completion through
 * OnImportantNoticeListListener, the View draws notices, menus and popups, and the Presenter takes
 * the user's actions; one presenter class implements both the listener and the Presenter.
 */
package net.brabevel.oitalk.group.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;

public class ImportantNoticeListContract {
    public interface OnImportantNoticeListListener extends BaseModelListener
    {
        void onSyncDone();

        void onImportantDone();

        /**
         * Gets the model's result code; the presenter shows an error toast only when it is
         * negative.
         */
        void onThinkCallDone(int ret);
    }

    public interface View extends BaseView<Presenter>
    {
        /**
         * The group and category id are passed with every redraw, so the view never has to keep
         * them itself.
         */
        void updateUi(List<Notice> data, Group group, String categoryId);

        void showSecurityPopup(String userId);

        void showThinkcall(String group_id, String userId, String phoneNumber);

        void showMenuList(List<LBItem> menuList, String boardId);

        void startArticleDetailActivity(String groupId, String articleId, String secType, String type);
    }

    public interface Presenter extends BasePresenter
    {
        void clickItem(Notice notice);

        void clickMore(Notice notice);

        void clickMenuItem(String id, MENU_ID menu_id);

        void onRefresh();

        void setChecked(boolean checked);

        void clickThinkcall(String userId);
    }
}
