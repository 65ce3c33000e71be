package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * When re-authentication returns 0, doAddShop is called again with the same shop id,
 * department list, note and callback.
 */
class AddShopReauthCallback implements Callbacks.Callback3
{
	final AddShopListener listener;
	
	AddShopReauthCallback(AddShopListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.doAddShop(listener.shopId, listener.departments, listener.note, listener.callback);
		}
		else
		{
			if (listener.callback != null)
			{
				listener.callback.onDone(error, obj, extra);
			}
		}	
	}
}
