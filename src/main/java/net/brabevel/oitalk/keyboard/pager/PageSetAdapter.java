/*
 * add and clear only change the page list and do not call notifyDataSetChanged, so the caller does
 * that after rebuilding. instantiateItem returns the page's view as its key, which
 * isViewFromObject matches by identity and destroyItem removes.
 */
package net.brabevel.oitalk.keyboard.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the pages of a keyboard popup (emoticon grids, attach icon grids). Each page
 * is a PageEntity holding its root view.
 */
public class PageSetAdapter extends PagerAdapter {

    private final List<PageEntity> pageEntityList = new ArrayList<>();

    public PageSetAdapter() {
    }

    public void add(int index, View view) {
        pageEntityList.add(index, new PageEntity(view));
    }

    public void clear() {
        pageEntityList.clear();
    }

    public PageEntity getPageEntity(int position) {
        // Out of range gives null, unlike instantiateItem, which reads the list without a check.
        return (position >= 0 && position < pageEntityList.size()) ? pageEntityList.get(position) : null;
    }

    @Override
    public int getCount() {
        return pageEntityList.size();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageEntity page = pageEntityList.get(position);
        View view = page.instantiateItem(container, position, page);
        if (view == null) {
            // With no view, the entity itself is the key; isViewFromObject never matches it and
            // destroyItem leaves it alone.
            return page;
        }
        // A view still attached elsewhere must be detached first, because addView throws for a
        // child that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on clear/add, so every old page is dropped.
        return POSITION_NONE;
    }
}
