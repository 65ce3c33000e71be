/*
 * Declares the contracts for editing a group profile. The view renders the editable fields, shows
 * age group and sex lists and a modification notice, the presenter receives edits and choices, and
 * the model reports a finished sync or update through the listener.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class EditAptProfileManageContract {

    public interface View extends BaseView<Presenter> {
        void updateProfile(String url);
        /**
         * The presenter passes dDay and isEditEnabled straight from the model, unchanged.
         */
        void initUi(String url, String name, String departmentNames, String etc, String introduce,
                    String deptLabel, String etc0Label,
                    boolean isDeptVisible, boolean isEtcVisible, boolean isEditEnabled, int dDay,
                    String ageGroup, String sex, String agreeDate, String marketingAgreeDate,
                    boolean isMarketingAgree, boolean isMarketingPush);

        void startDepartmentSelectionActivity(String groupId, List<String> list);

        /**
         * The presenter passes true only after the model reports a finished update; leaving
         * without changes passes false.
         */
        void onFinish(boolean isUpdated);

        void showModifyInfo();
        void showSelectAgeGroupBox(List<LBItem> list);
        void showSelectSexBox(List<LBItem> list);
        void updateAgeGroup(String ageGroup);
        void updateSex(String sex);
        void setMarketingChecked(boolean isChecked);
        void setMarketingPushChecked(boolean isChecked);
        void updateUi(String departmentNames);
    }

    public interface Presenter extends BasePresenter {
        void addPhoto(String type, String path);
        void clickDone(boolean isSave);

        void clickDepartmentSelection();
        void setDepartmentSelectResult(Intent intent);

        void setEditName(String name);
        void setEditEtc(String etc);
        void setEditIntroduce(String introduce);

        /**
         * Although named ageGroup and sex here, the presenter treats these ints as selected
         * indexes and hands them to the model.
         */
        void setAgeGroup(int ageGroup);
        void setSex(int sex);

        void clickAgeGroup();

        void clickSex();

        /**
         * clickMarketingAgree and setMarketingAgree behave identically in the shown presenter.
         */
        void clickMarketingAgree(boolean isChecked);

        void setMarketingAgree(boolean isChecked);
        void setMarketingPush(boolean isChecked);
    }

    public interface OnEditAptProfileManageListener extends BaseModelListener {
        void onSyncDone();
        void onUpdateDone();
    }

}
