/*
 * Declares the contract for the important-timeline list screen: the model's completion callbacks,
 * the View's rendering methods and the Presenter's user actions, shared by one presenter that
 * implements both the listener and the Presenter.
 */
package net.brabevel.oitalk.group.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;

public class ImportantTimelineListContract {
    public interface OnImportantTimelineListListener extends BaseModelListener
    {
        void onSyncDone();

        void onImportantDone();
    }

    public interface View extends BaseView<Presenter>
    {
        /**
         * The group and board id are sent with each redraw, along with the timeline list.
         */
        void updateUi(List<Timeline> data, Group group, String boardId);

        void showMenuList(List<LBItem> menuList, String boardId);
    }

    public interface Presenter extends BasePresenter
    {
        void clickMore(Timeline timeline);

        void clickMenuItem(String id, MENU_ID menu_id);

        void onRefresh();
    }
}
