/*
 * Callback for BottomTabBarBuilder, which calls only onSelected and passes a null lastTabInfo when
 * there is no previous tab.
 */
package net.brabevel.oitalk.activity.tab;

import net.brabevel.oitalk.fragment.BaseFragmentV2;

public interface OnTabSelectedListener {
    void onSelected(int position, TabInfo tabInfo, TabInfo lastTabInfo, BaseFragmentV2 fragment);
    void onShowGroupSelect();

    void onChanged(int newPosition);
}
