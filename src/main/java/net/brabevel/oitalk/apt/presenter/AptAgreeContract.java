/*
 * Declares the three contracts that tie an agree/reject screen together. View takes rendering and
 * navigation calls, Presenter takes user input and activity results, and OnAptAgreeListener
 * carries the model's completion callbacks. The shown presenter implements both Presenter and the
 * listener, so user clicks and model callbacks land on one object that holds the shared model and
 * view.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.terms.data.TermsType;

public class AptAgreeContract {

    public interface View extends BaseView<Presenter> {
        void updateProfile(String url);
        void startDepartmentSelectionPopupActivity(String groupId, List<String> list);
        void startDepartmentSelectionActivity(String groupId, String departmentIds);
        /**
         * Carries the whole initial screen state in one call, so the view need not query anything
         * else; the shown presenter always passes false for isEditEtc0.
         */
        void initUi(String groupName, String departmentNames, String etc0, String departmentLabel, String etc0Label,
                    String url, String name, boolean isDepartment, boolean isEtc0, boolean isEditEtc0, boolean isChecked,
                    boolean isNorGroup, boolean isJoin);
        /**
         * The agree and reject flags arrive as true/false from the agree and parking-result paths,
         * and as false/true from the reject path.
         */
        void setResult(int seqNo, String callbackName, String groupId, boolean agree, boolean reject);
        void startParkingRegistrationActivity(String groupId, List<String> list, String etc, Photo photo, String photoUrl, boolean isJoin);
        void updateDepartment(String departmentNames);
        void updateEtc(String etc);
        void startTermsDetailViewActivity(String groupName, TermsType type);
    }

    public interface Presenter extends BasePresenter {
        void addPhoto(String url, String path);
        void clickChangedAccountProfile();
        void clickAgree();
        void clickReject();
        void clickProfile();
        void clickTerms();
        void setChecked(boolean checked);
        void clickDeptSelection();
        void setDepartmentSelectionResult(Intent intent);
        void setName(String name);
        void setEtc0(String etc);
        void setParkingRegistrationResult(Intent intent);
    }

    public interface OnAptAgreeListener extends BaseModelListener {
        void onSyncDone();
        void onAgreeDone();
        void onRejectDone();
    }

}
