/*
 * Backs a ViewPager with a mutable list of fragments, and only the page on screen is resumed. The
 * add, set and remove methods change the list without notifying, so the caller must call
 * notifyDataSetChanged afterwards. Because getItemPosition reports every page as gone, the pager
 * then asks getItem again for each position.
 */
package net.brabevel.oitalk.activity.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragmentManager = fragmentManager;
    }

    public void add(final int position, final Fragment fragment) {
        fragments.add(position, fragment);
    }

    public void add(final Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {

        // Positions below zero or past the last fragment give null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {

        // Returning POSITION_NONE makes the pager drop and rebuild all pages on each notify, so
        // edits at any index show up.
        return POSITION_NONE;
    }

    /**
     * Removes every fragment from the FragmentManager in one transaction and then empties the
     * list. Committing with state loss allowed lets the call go through even after the host has
     * saved its state.
     */
    public void remove() {

        final int count = getCount();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = count - 1; i >= 0; --i) {
            transaction.remove(getItem(i));
        }
        fragments.clear();

        transaction.commitAllowingStateLoss();
    }

    public void remove(final int position) {
        fragments.remove(position);
    }

    public void set(final int position, final Fragment fragment) {
        fragments.set(position, fragment);
    }
}
