/*
 * Links removal to rebuild: when background removal finishes, it posts RebuildFragmentsRunnable
 * onto the UI thread, carrying the original request.
 */
package net.brabevel.oitalk;

import net.brabevel.common.util.Callbacks;

class RemoveFragmentsCallback implements Callbacks.Callback0
{
	final RemoveFragmentsRunnable removeRunnable;

	RemoveFragmentsCallback(RemoveFragmentsRunnable runnable)
	{
		removeRunnable = runnable;
	}

	@Override
	public void onDone()
	{
		FragmentManagerHelper.activity.runOnUiThread(new RebuildFragmentsRunnable(this));
	}
}
