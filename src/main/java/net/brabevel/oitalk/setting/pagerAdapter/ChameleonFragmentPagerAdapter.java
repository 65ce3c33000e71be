/*
 * Subclass of the shared fragment pager adapter that declares no members of its own and only
 * forwards its context and fragment manager to the parent constructor.
 */
package net.brabevel.oitalk.setting.pagerAdapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import net.brabevel.oitalk.chat.share.SharedFragmentPagerAdapter;

public class ChameleonFragmentPagerAdapter extends SharedFragmentPagerAdapter {

    public ChameleonFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }
}
