/*
 * Groups the three interfaces of the representative oicall settings screen. The view renders
 * groups and a done message, the presenter receives item, settings and save clicks, and the model
 * listener reports when init and settings finish.
 */
package net.brabevel.oitalk.settings.oicall.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;

public class RepresentativeOicallSettingsListContract {

	public interface View extends BaseView<Presenter> {
		void updateUi(List<Group> groups);
		void showOicallSettingsDoneBox(String message);
	}

	public interface Presenter extends BasePresenter {
		void clickItem(String id);
		void clickSettings();
		void clickSave();
	}

	public interface OnRepresentativOicallSettingsListListener extends BaseModelListener {
		void onInitDone();
		void onSettingsDone(String message);
	}
}
