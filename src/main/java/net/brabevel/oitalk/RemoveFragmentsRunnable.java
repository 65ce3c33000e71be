/*
 * First half of a tab rebuild, posted on the UI thread by removeGroupFragment. It holds the
 * requested tab set and the caller's done, detaches the pager from its adapter, then starts
 * background page removal. The removal callback leads to RebuildFragmentsRunnable, which reads
 * these fields.
 */
package net.brabevel.oitalk;

import androidx.appcompat.app.AppCompatActivity;

import net.brabevel.common.util.Callbacks;

class RemoveFragmentsRunnable implements Runnable
{
	final FragmentManagerHelper helper;
	final boolean isOpenOrganization;
	final boolean isOpenParties;
	final String stickyMessageUID;
	final boolean isDriver;
	final Callbacks.Callback0 done;

	RemoveFragmentsRunnable(FragmentManagerHelper helper,
	    final boolean _isOpenOrganization, final boolean _isOpenParties, final String _stickyMessageUID,
	    final boolean _isDriver, final Callbacks.Callback0 _done)
	{
		this.helper = helper;
		this.isOpenOrganization = _isOpenOrganization;
		this.isOpenParties = _isOpenParties;
		this.stickyMessageUID = _stickyMessageUID;
		this.isDriver = _isDriver;
		this.done = _done;
	}

	@Override
	public void run()
	{
    if (helper.viewPager != null)
    {
      helper.viewPager.removeAllViews();
      helper.viewPager.setAdapter(null);
    }
		// Passes the helper's own adapter, which RebuildFragmentsRunnable attaches again after
		// removal.
		helper.removeFragmentsAsync(((AppCompatActivity)FragmentManagerHelper.activity).getSupportFragmentManager(),
		    helper.adapter, new RemoveFragmentsCallback(this));
	}
}
