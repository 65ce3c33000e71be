/*
 * Single callback telling a listener that an adapter's data changed.
 */
package net.brabevel.oitalk.activity.base;

public interface OnBaseAdapterListener {

	void onNotifyDataSetChanged();
}
