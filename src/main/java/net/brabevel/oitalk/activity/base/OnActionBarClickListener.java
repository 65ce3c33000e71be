/*
 * Action bar callbacks: navigation, close, text, and overflow menu with its view.
 */
package net.brabevel.oitalk.activity.base;

import android.view.View;

public interface OnActionBarClickListener {

	void	onClickNavi();
	void	onClickClosed();
	void	onClickText();
	void	onClickOverflowMenu(View view);

}
