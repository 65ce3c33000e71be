/*
 * Holds one menu entry: an icon resource ID, a display text and an optional click listener. All
 * three are mutable through setters, and the icon is 0 unless set.
 */
package net.brabevel.oitalk.dialog.adapter.model;

import android.view.View;

public class MenuModel {
	private int icon = 0;
	private String text;
	private View.OnClickListener clickListener;
	
	public MenuModel() {
	}

	public MenuModel(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	
}
