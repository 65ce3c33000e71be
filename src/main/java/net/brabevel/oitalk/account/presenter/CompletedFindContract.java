/*
 * Pairs a presenter that holds the found emails and a transaction id with a view that lists them.
 * attachView must come before initCompletedFind for the list to appear.
 */
package net.brabevel.oitalk.account.presenter;

import java.util.List;

import net.brabevel.oitalk.api.model.Email;

public class CompletedFindContract {
    public interface Presenter {
        void attachView(View view);
        void detachView();
        String getTranId();
        void initCompletedFind();
    }

    public interface View {
        void notifyAdapter();
        void setItems(List<Email> items);
    }
}
