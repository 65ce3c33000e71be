/*
 * Pager adapter for the organization chart that adds nothing of its own and passes the context and
 * fragment manager straight to SharedFragmentPagerAdapter.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import net.brabevel.oitalk.chat.share.SharedFragmentPagerAdapter;

public class OrganiChartFragmentPagerAdapter extends SharedFragmentPagerAdapter {
    public OrganiChartFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }
}
