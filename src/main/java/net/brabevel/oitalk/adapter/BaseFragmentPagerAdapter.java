/*
 * Hosts a mutable list of fragments in a state-saving pager: add appends or inserts, getCount and
 * getItem read the list, and remove detaches every fragment through the FragmentManager before
 * emptying it. Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged
 * makes the pager discard and rebuild all of its pages, so callers change the list and then
 * notify.
 */
package net.brabevel.oitalk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager       fragmentManager;
    private List<Fragment>        fragments = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        // Only the fragment on screen is moved to resumed; the others stay started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
    }

    public void add(int position, Fragment item) {
        this.fragments.add(position, item);
    }

    public void add(Fragment item) {
        this.fragments.add(item);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public void remove() {
        int count = getCount();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i = count -1 ; i >= 0 ; i--){
            transaction.remove(getItem(i));
        }

        fragments.clear();
        // commitAllowingStateLoss lets this run even after the host has saved its state.
        transaction.commitAllowingStateLoss();
    }
}
