/*
 * Declares the three roles for picking a board item: the view passes a tapped BoardItem to
 * clickItem, the model reports back through the listener, and the view gets the item list through
 * updateUi and the chosen item through setResult.
 */
package net.brabevel.oitalk.group.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.BoardItem;

public class BoardSelectionContract {
    public interface Presenter extends BasePresenter {
        void clickItem(BoardItem boardItem);
    }

    public interface OnBoardSelectionListener extends BaseModelListener {
    }

    public interface View extends BaseView<Presenter> {
        void setResult(BoardItem boardItem);

        void updateUi(List<BoardItem> boardItems);
    }
}
