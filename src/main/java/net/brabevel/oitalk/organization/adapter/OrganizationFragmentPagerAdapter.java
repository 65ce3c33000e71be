package net.brabevel.oitalk.organization.adapter;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages are keyed by the position given to addFragment. getCount is the number of stored entries.
 */
public class OrganizationFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public OrganizationFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void addFragment(int position, Fragment fragment) {
        try {
            // Every stored fragment is compared.
            if (!isExist(fragment)) {
                fragments.put(position, fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entry's index in key order, not the key used in addFragment.
     */
    public int findPosition(Fragment fragment) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(fragments.keyAt(i)).equals(fragment)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * The pager asks for its pages by index 0..count-1: the pages in key order, so a position
     * that holds no page leaves no gap.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            fragment = fragments.valueAt(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return fragment;
    }


    /**
     * The page added at this position, or null.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * The position given to addFragment of the page at this pager index, or -1.
     */
    public int getPosition(int index) {
        return index >= 0 && index < fragments.size() ? fragments.keyAt(index) : -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager rebuilds its pages after each data-set change.
        return super.POSITION_NONE;
    }

    public boolean isExist(Fragment fragment) {
        boolean isDuplicate = false;
        if (fragments.size() > 0) {
            isDuplicate = findPosition(fragment) >= 0;
        }
        return isDuplicate;
    }

    public void removeFragment(int position) {
        try {
            // Keys of the remaining fragments are not renumbered.
            fragments.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
