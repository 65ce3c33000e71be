/*
 * Adds nothing to its base pager adapter; the constructor only passes the fragment manager up.
 */
package net.brabevel.oitalk.activity;

import androidx.fragment.app.FragmentManager;

import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;

public class MainFragmentPagerAdapter extends BaseFragmentPagerAdapter
{
  public MainFragmentPagerAdapter(FragmentManager fm)
  {
    super(fm);
  }
}
