/*
 * Groups the interfaces that the shop presenter and view implement for each other, a listener
 * through which the presenter reports the group count and a title, and an animation start and end
 * listener.
 */
package net.brabevel.oitalk.shop.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Group;

public class ShopContract {


    public interface ShopListEventListener {
        void onShopListActivate(int count, String title);
    }


    public interface View {

        boolean isListViewVisible();

        void updateListView(List<Group> items);

        void hideListView(boolean forced);

        void showListView(boolean forced);


        void actionUrl(Group item);

        /**
         * req is the request code that must come back through Presenter.onActivityResult.
         */
        void startGroupAgreeActivity(Group item, int req);

        void showShopErrorBox(int type, String message);
    }


    public interface Presenter {

        void attachView(View v);

        void detachView();


        void setIntent(int req, Intent data);

        void toggle();


        void onItemClick(Group item);

        void onResuming();

        void onActivityResult(int req, Intent data);
    }



    public interface ShopAnimationListener {

        void onStart();

        void onEnd();

    }

}
