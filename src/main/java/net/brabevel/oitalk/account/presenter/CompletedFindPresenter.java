/*
 * Keeps the found email list and the transaction id in a CompletedFindModel built in the
 * constructor. initCompletedFind pushes that list to the attached view. detachView drops both the
 * view and the model. After that, getTranId returns an empty string and initCompletedFind does
 * nothing.
 */
package net.brabevel.oitalk.account.presenter;

import android.app.Activity;

import java.util.List;

import net.brabevel.oitalk.account.data.CompletedFindModel;
import net.brabevel.oitalk.api.model.Email;

public class CompletedFindPresenter implements CompletedFindContract.Presenter {
    private Activity activity;
    private CompletedFindContract.View view = null;
    private CompletedFindModel model = null;

    public CompletedFindPresenter(Activity activity, List<Email> items, String tranId) {
        this.activity = activity;
        model = new CompletedFindModel(items, tranId);
    }

    public void attachView(CompletedFindContract.View view) {
        this.view = view;
    }

    public void detachView() {
        // The view is cleared first. The model is released only once, because the null check skips
        // it on a repeat call.
        view = null;

        if (model != null) {
            model.uninit();
            model= null;
        }
    }

    public String getTranId() {
        if (model != null) {
            return model.getTranId();
        }
        return "";
    }

    public void initCompletedFind() {
        // Needs both a model and a view, so a call before attachView or after detachView has no
        // effect.
        if (model != null && view != null) {
            view.setItems(model.getEmails());
        }
    }
}
