/*
 * Adds no behaviour to SharedFragmentPagerAdapter: its only member is a constructor that passes
 * the context and fragment manager to the parent unchanged.
 */
package net.brabevel.oitalk.organization;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import net.brabevel.oitalk.chat.share.SharedFragmentPagerAdapter;

public class OrgChatInvitationFragmentPagerAdapter extends SharedFragmentPagerAdapter {
    public OrgChatInvitationFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(context, fm);
    }
}
