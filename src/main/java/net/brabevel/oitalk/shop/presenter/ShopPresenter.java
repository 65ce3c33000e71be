/*
 * Mediates between a ShopModel and a ShopContract.View: it loads shop groups on construction and
 * on each resume, reports their count and a title to the list event listener, and on a toggle or
 * item click decides whether to open the group's URL or the agreement screen. It is also the
 * model's listener, so a confirmed agreement goes back through onItemClick. detachView releases
 * the model and nulls it, after which every entry point returns early.
 */
package net.brabevel.oitalk.shop.presenter;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.shop.data.ShopModel;

public class ShopPresenter implements ShopContract.Presenter, ShopModel.OnShopModelListener {

    private Activity                   activity = null;
    private ShopContract.View          view   = null;
    private ShopModel                  model = null;
    private ShopContract.ShopListEventListener  listEventListener = null;

    public ShopPresenter(Activity activity, ShopContract.ShopListEventListener l) {
        this.activity = activity;
        this.model = new ShopModel(activity, this);
        this.listEventListener = l;

        model.loadFromDB(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // Reports only if a view is already attached when loading finishes; otherwise the
                // count is reported by the load that onResuming starts.
                if(model == null || view == null || listEventListener == null) return;

                String title = "";

                // With exactly one group the title is that group's thumb URL; with zero or several
                // it stays "".
                if(model.getGroupCount() == 1) {
                    Group item = model.getShopGroups().get(0);
                    title = item.getThumbUrl();
                }

                listEventListener.onShopListActivate(model.getGroupCount(), title);
            }
        });
    }

    private boolean isDetached() {
        return model == null || view == null;
    }

    @Override
    public void attachView(ShopContract.View v) {
        this.view = v;
    }

    @Override
    public void detachView() {
        this.view = null;
        if(model != null) model.uninit();
        this.model = null;
    }

    @Override
    public void setIntent(int req, Intent data) {
    }


    @Override
    public void toggle() {
        if(model == null || model.getGroupCount() == 0) return;

        List<Group> items = model.getShopGroups();
        Group item = null;

        // Several groups refresh the list and flip its visibility; a single group is acted on
        // directly, the same way onItemClick does, without showing the list.
        if(items.size() > 1) {
            if(view == null) return;
            view.updateListView(items);

            if(view.isListViewVisible() == false) {
                view.showListView(true);
            }
            else {
                view.hideListView(true);
            }
        }
        else {
            if(items.isEmpty()) return;
            if(view == null) return;

            item = items.get(0);
            if(item == null) return;

            // The selection must be set before isGroupAgree, which looks up agreement for the
            // selected id.
            model.setSelectGroup(item._id);
            if(model.isGroupAgree()) {
                view.actionUrl(item);
            }
            else {
                view.startGroupAgreeActivity(item, ShopModel.REQ_SHOP_GROUP_AGREE);
            }

        }
    }

    @Override
    public void onItemClick(Group item) {
        if(model == null) return;
        if(view == null) return;

        view.hideListView(true);

        model.setSelectGroup(item._id);
        if(model.isGroupAgree()) {
            view.actionUrl(item);
        }
        else {
            view.startGroupAgreeActivity(item, ShopModel.REQ_SHOP_GROUP_AGREE);
        }
    }

    @Override
    public void onActivityResult(int req, Intent data) {
        if(model == null) return;
        model.onActivityResult(req, data);
    }

    @Override
    public void onGroupAgreeDone(Group item) {
        if(isDetached()) return;
        // After the agreement screen returns agree=true the item goes through onItemClick again;
        // if GroupDB now records agreement, the URL is opened.
        onItemClick(item);
    }

    @Override
    public void onResuming() {
        if(model == null) return;

        model.loadFromDB(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if(model == null || view == null) return;

                if(listEventListener != null) {
                    String title = "";
                    if(model.getGroupCount() == 1) {
                        Group item = model.getShopGroups().get(0);
                        title = item.getThumbUrl();
                    }
                    listEventListener.onShopListActivate(model.getGroupCount(), title);
                }
            }
        });
    }
}
