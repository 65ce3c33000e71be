/*
 * A thin BaseFragmentPagerAdapter subclass whose only code passes the FragmentManager to super.
 */
package net.brabevel.oitalk;

import androidx.fragment.app.FragmentManager;

import net.brabevel.oitalk.adapter.BaseFragmentPagerAdapter;

public class MainFragmentPagerAdapter extends BaseFragmentPagerAdapter {

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
