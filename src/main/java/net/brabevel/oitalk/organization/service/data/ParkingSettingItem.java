/*
 * A settings-list row built on BaseItem that adds an _ID, a hint and an enabled flag, with
 * view-type constants from header through footer. getItemId derives the row id from the enum
 * constant's hashCode, or -1 when there is no id.
 */
package net.brabevel.oitalk.organization.service.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class ParkingSettingItem extends BaseItem {

	public static final int VT_HEADER = 0;
	public static final int VT_ITEM = 1;
	public static final int VT_ITEM_1 = 2;
	public static final int VT_ITEM_SWITCH = 3;
	public static final int VT_ITEM_DESC = 4;
	public static final int VT_ITEM_DESC_T1 = 5;
	public static final int VT_FOOTER = 6;

	private String hint;
	private boolean enabled;

	private _ID id = null;

	/**
	 * This form passes a label colour to BaseItem and leaves enabled false.
	 */
	public ParkingSettingItem(_ID id, String label, Object value, String hint, int type, int labelColor, boolean more) {
		super(label, value, type, -1, labelColor, more);
		this.id = id;
		this.hint = hint;
	}

	/**
	 * This form uses BaseItem's constructor without a label colour and sets enabled from the
	 * argument.
	 */
	public ParkingSettingItem(_ID id, String label, Object value, String hint, int type, boolean enabled, boolean more) {
		super(label, value, type, -1, more);
		this.id = id;
		this.hint = hint;
		this.enabled = enabled;
	}

	public String getHint() {
		return hint;
	}

	public _ID getId() {
		return id;
	}

	@Override
	public long getItemId() {
		return id != null ? id.hashCode() : -1;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
