/*
 * Settings screen for choosing an outgoing number. Two fixed rows with checkboxes show
 * representative numbers, and a sectioned RecyclerView below them lists sender numbers. Row taps,
 * list taps, back presses and the confirmation dialog's buttons all go to the presenter. The
 * presenter is created in onCreate once the views exist, and is either started from the launching
 * intent or restored from saved state. It drives the screen back through updateUi, the progress
 * calls, showSendingNumberSettingsBox and onFinish, which returns RESULT_OK with an optional group
 * id.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.oiphone.oicall.adapter.OicallSendingNumberAdapter;
import net.brabevel.oitalk.oiphone.oicall.adapter.vh.OicallSendingNumberSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.oiphone.oicall.model.OicallSendingNumberSettingsModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallSendingNumberSettingsContract;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallSendingNumberSettingsPresenter;

public class OicallSendingNumberSettingsActivity
		extends BasePermissionActivityV2
		implements OicallSendingNumberSettingsContract.View {
	
	/**
	 * Toggled against emptyView in updateUi, so after any update exactly one of the two is
	 * visible.
	 */
	private RecyclerView list;
	private TextView emptyView;
	
	/**
	 * Both rows use the same child ids, so their checkbox, label and value views are looked up
	 * through the row view rather than the activity.
	 */
	private View oitalkRow;
	private View storeRow;
	private CheckBox oitalkCheckBox;
	private CheckBox storeCheckBox;
	
	private OicallSendingNumberAdapter numberAdapter;
	
	/**
	 * Wraps numberAdapter and is the adapter actually attached to the list, translating between
	 * list positions and item positions.
	 */
	private OicallSendingNumberSectionedRecyclerViewAdapter sectionedAdapter;
	
	/**
	 * Null until onCreate calls setPresenter; the event handlers check it, so a callback that
	 * arrives without a presenter is ignored.
	 */
	private OicallSendingNumberSettingsContract.Presenter presenter;
	
	private void setBoxChecked(@NonNull CheckBox box, boolean checked) {
		box.setChecked(checked);
	}
	
	/**
	 * A row with no tv_value view keeps no text and raises no error.
	 */
	private void setValueText(@NonNull View row, String value) {
		TextView valueView = row.findViewById(R.id.tv_value);
		if (valueView != null) {
			valueView.setText(value);
		}
	}
	
	/**
	 * Must run after setContentView. Row clicks are routed to this activity's onClick, which tells
	 * the two rows apart by id.
	 */
	private void initView() {
		oitalkRow = findViewById(R.id.list_item_row0);
		oitalkCheckBox = oitalkRow.findViewById(R.id.checkbox);
		oitalkRow.setOnClickListener(this);
		
		storeRow = findViewById(R.id.list_item_row1);
		storeCheckBox = storeRow.findViewById(R.id.checkbox);
		storeRow.setOnClickListener(this);
		
		TextView oitalkLabel = oitalkRow.findViewById(R.id.tv_label);
		oitalkLabel.setText(R.string.label_oitalk_representative_number);
		
		TextView storeLabel = storeRow.findViewById(R.id.tv_label);
		storeLabel.setText(R.string.label_store_representative_number);
		
		emptyView = findViewById(R.id.tv_empty);
		list = findViewById(R.id.rv_list);
		numberAdapter = new OicallSendingNumberAdapter(
				this, position -> clickNumberItem(position)
		);
		numberAdapter.setHasStableIds(true);
		
		sectionedAdapter = new OicallSendingNumberSectionedRecyclerViewAdapter(
				this, numberAdapter, OicallSendingNumberSettingsActivity::onSectionClick);
		
		setupList(list, sectionedAdapter);
	}
	
	/**
	 * Returns -1 while the sectioned adapter has not been built.
	 */
	private int toSectionedPosition(int position) {
		return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
	}
	
	/**
	 * Like readValue, this returns an empty string rather than null when the view is missing, so
	 * the presenter always receives a String.
	 */
	private String readLabel(@NonNull View row) {
		TextView label = row.findViewById(R.id.tv_label);
		return label != null ? label.getText().toString() : "";
	}
	
	private String readValue(@NonNull View row) {
		TextView valueView = row.findViewById(R.id.tv_value);
		return valueView != null ? valueView.getText().toString() : "";
	}
	
	/**
	 * Sets up a vertical linear layout with item prefetch and a drawable divider. The adapter is
	 * attached last, after the layout manager and decoration are in place.
	 */
	private void setupList(@NonNull RecyclerView list, @NonNull SectionedRecyclerViewAdapter adapter) {
		final Drawable divider = ContextCompat.getDrawable(list.getContext(), R.drawable.list_item_divider);
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
		((LinearLayoutManager) lm).setItemPrefetchEnabled(true);
		
		list.setLayoutManager(lm);
		
		list.addItemDecoration(
				new DrawableDividerItemDecorator(divider)
		);
		
		list.setAdapter(adapter);
	}
	
	private boolean isBoxChecked(CheckBox box) {
		return (box != null) && box.isChecked();
	}
	
	/**
	 * The tapped position is converted through the sectioned adapter before the item handed to the
	 * presenter is looked up; without a presenter the tap is dropped.
	 */
	private void clickNumberItem(int position) {
		if (presenter != null) {
			int sectionedPosition = toSectionedPosition(position);
			presenter.clickItem(numberAdapter.getItem(sectionedPosition));
		}
	}
	
	private static void onSectionClick(int section) {
	
	}
	
	
	/**
	 * Only the positive button applies the number. Any other which value, including a dismissal
	 * without a button, is reported as a cancel.
	 */
	private void onSettingsDialogDismissed(String number, int which) {
		if (presenter == null) {
			return;
		}
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			presenter.clickSettings(number);
		} else {
			presenter.clickCancel();
		}
	}
	
	/**
	 * The base implementation is not called, so back closes the screen only through a
	 * presenter-driven path such as onFinish. With no presenter, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (presenter != null) {
			presenter.clickBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Row taps pass the label and value text currently on screen, so the presenter sees what
		// updateUi last wrote, including the label_none text for an empty store number.
		int id = v.getId();
		switch (id) {
			case R.id.list_item_row0:
				if (presenter != null) {
					presenter.clickItem0(readLabel(oitalkRow), readValue(oitalkRow));
				}
				break;
			case R.id.list_item_row1:
				if (presenter != null) {
					presenter.clickItem1(readLabel(storeRow), readValue(storeRow));
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	@Override
	public void onClickNavi() {
		// Toolbar navigation takes the same presenter-controlled path as back.
		onBackPressed();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme is in effect when the window and layout are
		// created.
		setTheme(R.style.DefaultTheme_OicallSendingNumberSettings);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_oicall_sending_number_settings);
		
		initView();
		
		setPresenter(
				new OicallSendingNumberSettingsPresenter(
						this, new OicallSendingNumberSettingsModel(this)
				)
		);
		
		// A fresh launch reads the intent. After recreation, the presenter instead restores what
		// it wrote in onSaveInstanceState.
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onFinish(String groupId) {
		// The result intent is returned even without a group id; the extra is added only for a
		// non-empty id.
		Intent intent = new Intent();
		
		if (!Utils.isEmpty(groupId)) {
			intent.putExtra("group_id", groupId);
		}
		
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setTitle(getString(R.string.label_sending_number));
	}

	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void setPresenter(OicallSendingNumberSettingsContract.Presenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void showErrorBox(int statusCode, String... extra) {
	
	}
	
	@Override
	public void showErrorToast(int statusCode) {
		// Only one status code produces a toast; any other code is ignored.
		switch (statusCode) {
			case -100038:
				showToast(getString(R.string.msg_fail_sending_number_settings));
				break;
		}
	}
	
	@Override
	public void showSendingNumberSettingsBox(String oitalkNumber, String oicallNumber) {
		((MessageBox.Builder) MessageBox.with(this)
				.setTitle(getString(R.string.label_sending_number_settings))
				.setButtonType(BaseDialog.BTNType.OKCANCEL)
				.setMessage(
						String.format(
								getString(R.string.msg_oicall_sending_number_settings),
								oitalkNumber, oicallNumber
						)
				)
				.setOnDismissListener(which -> onSettingsDialogDismissed(oitalkNumber, which)))
				.show();
	}
	
	
	@Override
	public void startProgress() {
		if (presenter != null) {
			// The presenter keeps the id returned by showProgress so it can later stop that same
			// indicator; stopProgress resets the id to -1.
			presenter.setProgressId(showProgress("", true, false));
		}
	}
	
	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}
	
	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		// Hides the indicator first, then clears the stored id so the presenter no longer holds an
		// id for a hidden indicator.
		hideProgress(progressId, callback);
		
		if (presenter != null) {
			presenter.setProgressId(-1);
		}
	}
	
	
	/**
	 * The oitalk row appears only when hasStoreNumber is true and oitalkNumber is non-empty, while
	 * the store row depends on hasStoreNumber alone. For example, with hasStoreNumber false both
	 * rows are hidden whatever numbers arrive. Checkboxes and value text are written only for
	 * visible rows, so hidden rows keep their earlier state.
	 */
	@Override
	public void updateUi(
			boolean hasStoreNumber,
			String oitalkNumber,
			String storeNumber,
			boolean oitalkChecked,
			boolean storeChecked,
			List<SectionedRecyclerViewAdapter.Section> sectionList,
			List<Sender> senderList
	) {
		if (!hasStoreNumber || Utils.isEmpty(oitalkNumber)) {
			oitalkRow.setVisibility(View.GONE);
		} else {
			oitalkRow.setVisibility(View.VISIBLE);
			oitalkCheckBox.setChecked(oitalkChecked);
			setValueText(oitalkRow, oitalkNumber);
		}
		
		storeRow.setVisibility(hasStoreNumber ? View.VISIBLE : View.GONE);
		
		if (hasStoreNumber) {
			storeCheckBox.setChecked(storeChecked);
			// An empty store number is shown as the label_none text rather than left blank.
			setValueText(storeRow, Utils.isEmpty(storeNumber) ? getString(R.string.label_none) : storeNumber);
		}
		
		// With a null or empty sender list the adapters are not updated and keep their previous
		// items behind the empty view. Otherwise sections are set before the items they group.
		if ((senderList == null) || senderList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			
			if (sectionedAdapter != null) {
				sectionedAdapter.setItems(sectionList);
			}
			
			if (numberAdapter != null) {
				numberAdapter.setItems(senderList);
			}
		}
	}
}
