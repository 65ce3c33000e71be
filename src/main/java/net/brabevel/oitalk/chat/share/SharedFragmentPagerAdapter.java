/*
 * Serves pager pages from a list of fragments filled by addFragment, in the order added, with the
 * page count equal to the list size. An out-of-range position prints the error and yields null
 * instead of throwing. The constructor keeps the context so subclasses can resolve strings through
 * getString.
 */
package net.brabevel.oitalk.chat.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SharedFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	private Context context = null;
	private LayoutInflater inflater = null;
	
	protected class VHItem {
		public TextView tvLabel;
	}
	
	public void addFragment(Fragment fragment) {
		try
		{
			fragments.add(fragment);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		
		try
		{
			return fragments.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected String getString(int resId) {
		return context.getString(resId);
	}

	public SharedFragmentPagerAdapter(Context aContext, FragmentManager fm) {
		super(fm);
		context = aContext;
		inflater = LayoutInflater.from(context);
	}
	
}
