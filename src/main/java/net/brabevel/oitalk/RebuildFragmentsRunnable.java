/*
 * Second half of a tab rebuild, run on the UI thread after page removal. It renumbers tag
 * positions, attaches the same adapter to the pager and the pager to the tab strip, selects the
 * saved tab or the first page, and only then calls the caller's done.
 */
package net.brabevel.oitalk;

class RebuildFragmentsRunnable implements Runnable
{
	final RemoveFragmentsCallback removeCallback;

	RebuildFragmentsRunnable(RemoveFragmentsCallback callback)
	{
		removeCallback = callback;
	}

	@Override
	public void run()
	{

		RemoveFragmentsRunnable runnable = removeCallback.removeRunnable;
		runnable.helper.addInitialFragments(runnable.isOpenOrganization, runnable.isOpenParties, runnable.stickyMessageUID,runnable.isDriver);

		if (runnable.helper.viewPager != null)
		{
			// The adapter is attached again after positions are renumbered, because
			// RemoveFragmentsRunnable set it to null.
			runnable.helper.viewPager.setAdapter(runnable.helper.adapter);
		}
		int pos = FragmentManagerHelper.getCurrentFragmentPosition();
		if (pos < 0)
		{
			pos = 0;
		}
		if (runnable.helper.tabStrip != null)
		{
			runnable.helper.tabStrip.setViewPager(runnable.helper.viewPager);
			runnable.helper.tabStrip.setTabSelected(pos);
		}

		runnable.helper.setCurrentPosition(pos);
		runnable.helper.onPageSelected(pos);

		if (runnable.done != null)
		{
			runnable.done.onDone();
		}
	}
}
