/*
 * Gives ViewPager2 a fragment adapter bound to a FragmentManager and a Lifecycle. As written it
 * reports zero items, so ViewPager2 never calls createFragment unless a subclass overrides both
 * methods.
 */
package net.brabevel.oitalk.activity.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class BaseFragmentStateAdapter extends FragmentStateAdapter {

    public BaseFragmentStateAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(final int position) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
