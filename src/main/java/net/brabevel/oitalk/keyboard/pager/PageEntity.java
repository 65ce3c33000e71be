/*
 * Holds a page's root view and produces it when a pager asks for the page. instantiateItem returns
 * the stored root view unless a PageViewInstantiateListener has been set; in that case the
 * listener builds the view and receives this entity as the page. The root view comes from the
 * constructor or from setRootView, and must be set before instantiateItem if no listener is used,
 * or the result is null.
 */
package net.brabevel.oitalk.keyboard.pager;

import android.view.View;
import android.view.ViewGroup;

public class PageEntity<T extends PageEntity> implements PageViewInstantiateListener<T> {

    protected PageViewInstantiateListener mPageViewInstantiateListener;
    protected View mRootView;

    public PageEntity() {
    }

    public PageEntity(View mRootView) {
        this.mRootView = mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, T pageEntity) {
        View rootView;
        if (mPageViewInstantiateListener != null) {
            // Custom content view
            rootView = mPageViewInstantiateListener.instantiateItem(container, position, this);
        } else {
            rootView = getRootView();
        }
        return rootView;
    }

    public void setIPageViewInstantiateItem(PageViewInstantiateListener IPageViewInstantiateItem) {
        this.mPageViewInstantiateListener = IPageViewInstantiateItem;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }


}
