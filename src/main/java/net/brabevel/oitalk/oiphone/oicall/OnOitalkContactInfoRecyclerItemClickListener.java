/*
 * Item-click listener that adds a per-position callback for a row's call action.
 */
package net.brabevel.oitalk.oiphone.oicall;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnOitalkContactInfoRecyclerItemClickListener
		extends OnRecyclerItemClickListener {
	
	void onClickCall(int position);
}
