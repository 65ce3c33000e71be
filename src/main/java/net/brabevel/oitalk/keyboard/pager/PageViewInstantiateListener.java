/*
 * Callback that builds the root view for one pager page, given its container, position and entity.
 */
package net.brabevel.oitalk.keyboard.pager;

import android.view.View;
import android.view.ViewGroup;

public interface PageViewInstantiateListener<T extends PageEntity> {

    /** Instantiate root view of page.
     */
    View instantiateItem(ViewGroup container, int position, T view);

}
