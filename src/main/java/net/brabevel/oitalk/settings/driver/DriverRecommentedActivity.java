/*
 * Screen with one text field for a recommended person, an OK button and a name label, all wired
 * once in initView after onCreate inflates the layout. The text field is wrapped by an
 * EditTextView builder that the lifecycle methods share: its change listener is attached in
 * onResume, detached in onPause, and the builder reference is dropped in onDestroy. The
 * view-contract callbacks have empty bodies here.
 */
package net.brabevel.oitalk.settings.driver;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.setting.driver.presenter.DriverSettingsContract;

public class DriverRecommentedActivity extends BasePermissionActivityV2 implements
		DriverSettingsContract.View {

	private TextView nameView;
	private EditTextView.Builder editTextBuilder;

	private void initView() {
		// The builder result is kept in a field so onPause and onResume can detach and reattach
		// its text listener later.
		editTextBuilder = EditTextView.with(this)
				.setView(this.findViewById(R.id.et_recommended))
				.setClearButtonActived(true)
				.setInputType(InputType.TYPE_CLASS_TEXT)
				.setHint(getString(R.string.msg_enter_without))
				.setOnEditTextViewListener(DriverRecommentedActivity::handleInputChanged)
				.build();

		this.findViewById(R.id.tv_ok).setOnClickListener(DriverRecommentedActivity::onOkClicked);
		this.nameView = this.findViewById(R.id.tv_name);
	}

	private static void handleInputChanged(String text) {

	}

	private static void onOkClicked(View view) {

	}

	@Override
	public void openMap(_Map param) { }

	@Override
	public void updateUi(boolean checked, String recomender, String name, String phone, List<String> code, int visible, String coment, int firstPhone, boolean code2_visible, boolean code3_visible) { }

	@Override
	public void updateUi(String name) { }

	@Override
	public void updateUi(boolean isChecked, String name, boolean editable) { }

	@Override
	public void updateUi(boolean enabled) { }

	@Override
	public void showEmptyStartBox() { }

	@Override
	public void onFinish(boolean enabled) { }

	@Override
	public void startProgress() { }

	@Override
	public void stopProgress(int progressId) { }

	@Override
	public void showErrorBox(int errCode) { }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so it is in effect when the layout below
		// is inflated.
		setTheme(R.style.DriverRecommentedTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_recommented);

		initView();
	}

	@Override
	protected void onDestroy() {
		// Dropped before super.onDestroy; onPause and onResume check for null, so a missing
		// builder is tolerated there.
		this.editTextBuilder = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Paired with onResume: the text listener is attached only while the screen is in the
		// foreground.
		if(this.editTextBuilder != null)
			this.editTextBuilder.removeTextChangedListener();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.label_recommended_person));

		if(this.editTextBuilder != null)
			this.editTextBuilder.addTextChangedListener();
	}
}
