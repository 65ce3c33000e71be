/*
 * Declares the three roles for picking a category: clickItem receives the tapped Category, the
 * model reports back through the listener, and the view gets the list through updateUi and the
 * picked category through setResult.
 */
package net.brabevel.oitalk.group.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Category;

public class CategorySelectionContract {
    public interface Presenter extends BasePresenter {
        void clickItem(Category category);
    }

    public interface OnCategorySelectionListener extends BaseModelListener {
    }

    public interface View extends BaseView<Presenter> {
        void setResult(Category category);

        void updateUi(List<Category> categories);
    }
}
