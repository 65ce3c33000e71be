/*
 * Keeps the app-wide notification preferences (sounds, vibration, what a notification shows, and
 * where its popup appears) in PreferenceUtil, and mirrors them as rows and choice lists for a
 * settings screen. buildItems reads each preference into four rows plus two choice lists. init and
 * restoreInstanceState both rebuild them and report onInitDone, so nothing is kept in the Bundle.
 * Each setter or toggle updates its row and writes the preference at once.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.model.data.NotificationItem;
import net.brabevel.oitalk.settings.model.data.SNType;
import net.brabevel.oitalk.settings.presenter.NotificationsContract;

public class NotificationsModel extends BaseModel<NotificationsContract.OnNotificationsListener> {
	private List<NotificationItem> items = new ArrayList<NotificationItem>();
	/**
	 * Choices for the content row; each LBItem holds its SNType as its value.
	 */
	private List<LBItem> contentItems = new ArrayList<LBItem>();
	/**
	 * Popup position choices, where list index 0 is top and 1 is center, the same numbers stored
	 * as the popup position.
	 */
	private List<LBItem> positionItems = new ArrayList<LBItem>();
	
	public NotificationsModel(Context context) {
		super(context);
	}
	
	private void buildItems() {
		clearItems();
		clearContentItems();
		positionItems.clear();
		String sender = getString(R.string.label_notification_sender), message = getString(R.string.label_notification_message);
		int type = getContentType();
		// A choice is checked when its SNType ordinal equals the stored content type.
		contentItems.add(new LBItem(sender+" + "+message, SNType.T_SENDER_AND_MESSAGE, SNType.T_SENDER_AND_MESSAGE.ordinal() == type));
		contentItems.add(new LBItem(getString(R.string.label_notification_sender), SNType.T_SENDER, SNType.T_SENDER.ordinal() == type));
		contentItems.add(new LBItem(getString(R.string.label_notification_none), SNType.T_NONE, SNType.T_NONE.ordinal() == type));
		positionItems.add(new LBItem(getString(R.string.label_notification_popup_position_top), null, getNotificationPopupPosition() == 0));
		positionItems.add(new LBItem(getString(R.string.label_notification_popup_position_center), null, getNotificationPopupPosition() == 1));
		items.add(new NotificationItem(NotificationItem._ID.ID_SOUNDS, getString(R.string.label_sounds), isSounds(), 0));
		items.add(new NotificationItem(NotificationItem._ID.ID_VIBRATE, getString(R.string.label_vibrate), isVibrate(), 0));
		// Must run after contentItems is filled, because getNotificationContent looks the label up
		// there.
		items.add(new NotificationItem(NotificationItem._ID.ID_SHOW_NOTIFICATIONS, getString(R.string.label_show_notifications), getNotificationContent(), 1));
		items.add(new NotificationItem(NotificationItem._ID.ID_NOTIFICATION_POPUP_POSITION, getString(R.string.label_notification_popup_position), getNotificationPosition(), 1));
	}
	
	private void clearContentItems() {
		if (contentItems != null) {
			contentItems.clear();
		}
	}
	
	private void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	private NotificationItem findItem(NotificationItem._ID id) {
		for (NotificationItem item : items) {
			if (item.getId().ordinal() == id.ordinal()) {
				return item;
			}
		}
		return null;
	}
	
	private LBItem findContentItem(SNType type) {
		for (LBItem item : contentItems) {
			if (((SNType)item.getValue()).ordinal() == type.ordinal()) {
				return item;
			}
		}
		return null;
	}
	
	private int getContentType() {
		return PreferenceUtil.getInstance().getShowNotificationsType();
	}
	
	private void reloadItems() {
		buildItems();
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}
	
	private void savePopupPosition(int position) {
		PreferenceUtil.getInstance().setNotificationPopupPosition(position);
	}
	
	private void saveContentType(int type) {
		PreferenceUtil.getInstance().setShowNotificationsType(type);
	}
	
	public List<LBItem> getContentItems() {
		return contentItems;
	}
	
	public List<NotificationItem> getItems() {
		return items;
	}

	/**
	 * Returns an empty string when the stored ordinal matches no choice or the list is still
	 * empty.
	 */
	public String getNotificationContent() {
		int type = getContentType();
		for (LBItem item : contentItems) {
			if (((SNType)item.getValue()).ordinal() == type) {
				return item.getText();
			}
		}
		return "";
	}
	
	public int getNotificationPopupPosition() {
		return PreferenceUtil.getInstance().getNotificationPopupPosition();
	}

	public String getNotificationPosition() {
		// Any stored position other than 0 shows the center label.
		return getString(getNotificationPopupPosition() == 0 ? R.string.label_notification_popup_position_top : R.string.label_notification_popup_position_center);
	}

	public List<LBItem> getPositionItems() {
		return positionItems;
	}
	
	public long getVibratorMilliseconds() {
		return 500;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		reloadItems();
	}

	public boolean isSounds() {
		return PreferenceUtil.getInstance().isSounds();
	}
	
	public boolean isVibrate() {
		return PreferenceUtil.getInstance().isVibrate();
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		reloadItems();
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}
	
	public void setNotificationContentChecked(SNType type) {
		for (LBItem item : contentItems) {
			item.setChecked(((SNType) item.getValue()).ordinal() == type.ordinal());
		}
		// The type is saved before the row text is refreshed, because getNotificationContent reads
		// it back from preferences.
		saveContentType(type.ordinal());
		BaseItem item = findItem(NotificationItem._ID.ID_SHOW_NOTIFICATIONS);
		if (item != null) {
			item.setValue(getNotificationContent());
		}
	}

	public void setNotificationPositionChecked(int position) {
		// The position is saved as given; a value outside 0 and 1 checks no choice, and the row
		// then shows center.
		savePopupPosition(position);
		for (int i = 0; i < positionItems.size(); i++) {
			LBItem item = positionItems.get(i);
			item.setChecked(i == position);
		}
		BaseItem item = findItem(NotificationItem._ID.ID_NOTIFICATION_POPUP_POSITION);
		if (item != null) {
			item.setValue(getNotificationPosition());
		}
	}

	public void setSounds(boolean on) {
		BaseItem item = findItem(NotificationItem._ID.ID_SOUNDS);
		// Without the row, the preference is not written either.
		if (item == null) return;
		item.setValue(on);
		PreferenceUtil.getInstance().setSounds(on);
	}

	public void setVibrate(boolean on) {
		BaseItem item = findItem(NotificationItem._ID.ID_VIBRATE);
		if (item == null) return;
		item.setValue(on);
		PreferenceUtil.getInstance().setVibrate(on);
	}

	public void toggleSounds() {
		BaseItem item = findItem(NotificationItem._ID.ID_SOUNDS);
		if (item == null) return;
		// Flips the value shown in the row and stores the result, so a row showing on becomes off
		// and off is saved.
		boolean checked = (boolean)item.getValue();
		item.setValue(checked = !checked);
		PreferenceUtil.getInstance().setSounds(checked);
	}

	public void toggleVibrate() {
		BaseItem item = findItem(NotificationItem._ID.ID_VIBRATE);
		if (item == null) return;
		boolean checked = (boolean)item.getValue();
		item.setValue(checked = !checked);
		PreferenceUtil.getInstance().setVibrate(checked);
	}

	@Override
	public void uninit() {
		if (items != null) {
			items.clear();
		}
		items = null;
		if (contentItems != null) {
			contentItems.clear();
		}
		contentItems = null;
		if (positionItems != null) {
			positionItems.clear();
		}
		positionItems = null;
		super.uninit();
	}
}
