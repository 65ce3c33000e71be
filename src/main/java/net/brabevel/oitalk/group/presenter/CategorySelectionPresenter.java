/*
 * Connects a category-selection view to CategorySelectionModel. View lifecycle calls are passed to
 * the model, the model's onInitDone sends its items to the view, and a non-null tapped category
 * goes back as the view's result. Registering as the model's listener in the constructor is what
 * lets the model's onInitDone reach this presenter. Once onDestroy has cleared the view and model,
 * every guarded method returns at once.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.group.model.CategorySelectionModel;

public class CategorySelectionPresenter implements CategorySelectionContract.Presenter, CategorySelectionContract.OnCategorySelectionListener {
    private CategorySelectionContract.View view;
    private CategorySelectionModel model;

    public CategorySelectionPresenter(CategorySelectionContract.View view, CategorySelectionModel model) {
        this.view = view;
        this.model = model;
        // A null model throws here, because setListener is called on it directly.
        this.model.setListener(this);
    }

    @Override
    public void clickItem(Category category) {
        if (isFinished()) {
            return;
        }

        // A null category is ignored, so the view only ever gets a real selection.
        if (category != null) {
            view.setResult(category);
        }
    }

    @Override
    public boolean isFinished() {
        return (this.model == null || this.view == null);
    }

    @Override
    public void onDestroy() {
        if (this.model != null) {
            model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void onError(int errorCode) {
        // Errors are taken in but not shown; after the guard nothing else happens.
        if (isFinished()) {
            return;
        }

    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // The items given to the view are the model's list as it stands when init completes.
        view.updateUi(model.getItems());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(bundle);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }
}
