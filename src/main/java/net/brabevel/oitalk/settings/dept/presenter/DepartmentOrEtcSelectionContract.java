/*
 * Declares the three interfaces that tie together a join screen's view, presenter and model, where
 * a member picks a department and enters extra info. The presenter drives the view through View,
 * the view's events reach the presenter through Presenter, and the model reports finished work
 * back through OnDepartmentOrEtcSelectionListener.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.terms.data.TermsType;

//----------------------------------------------------------------------------------------------------------------------
public class DepartmentOrEtcSelectionContract {
    //------------------------------------------------------------------------------------------------------------------
    public interface View extends BaseView<Presenter> {
        /**
         * The argument order must match the call in the presenter's onInitDone; there, the
         * showCarNumbers slot receives isParkingPhoneEnabled.
         */
        void initUi(String shopName,           // 그룹명
                    String departmentName,     // 부서명
                    String etc0,
                    String label,
                    String etc0Label,
                    String sentence,
                    String thumbUrl,           // 프로필 썸네일
                    String nickname,           // 닉네임
                    boolean showDepartment,    // 부서 노출 여부
                    boolean showEtc0,          // 추가정보1 노출 여부
                    boolean showCarNumbers,    // 차량번호 노출 여부
                    boolean isChecked,
                    boolean isNorGroup,
                    boolean isApartment,       // 아파트 여부
                    boolean isDeptEditAble,    // 부서명 수정 가능 여부
                    boolean isEtc0EditAble,    // 추가정보1 수정 가능 여부
                    boolean invitationCard);   // 그룹 초대 여부

        /**
         * The presenter passes "" after an apartment invitation is deleted, or the group id read
         * from the parking registration result.
         */
        void setResult(String groupId);
        void showSelectDefaultPhotoList(boolean isDefaultPhoto);
        /**
         * Opened for normal groups, using the group id and group name.
         */
        void startDepartmentSelectionActivity(String shopId, String shopName);
        /**
         * The popup picker used for other groups, given the ShopCode, the group id and the dept
         * ids chosen so far.
         */
        void startDepartmentSelectionPopupActivity(ShopCode data, String id, List<String> codes);
        void startGroupTypeSelectionActivity();
        /**
         * showPointPopup receives isJoin after a shop is added, and true after a parking or point
         * popup result.
         */
        void startMainActivity(String groupId, boolean showPointPopup);
        /**
         * Opened from clickDone when the parking phone is enabled, in place of adding the shop
         * directly.
         */
        @SuppressWarnings({
            "RedundantSuppression",
            "unused"
        })
        void startParkingRegistrationActivity(ShopCode data, String code, String inviter, List<String> deptIds, String etc0, boolean joined);
        void startPointPopupActivity();
        void startTermsDetailViewActivity(String groupName, TermsType type);
        void updateDepartment(String department);
        void updateProfile(String thumbUrl);
    }

    /**
     * The click methods are user events; the set methods push typed values or activity results
     * into the model.
     */
    public interface Presenter extends BasePresenter {
        void addPhoto(String photoPath, String thumbUrl);
        void clickChangedAccountProfile();
        void clickDeptSelection();
        void clickDone();
        void clickProfile();
        void clickReject();
        void clickTerms();
        void deleteAptInvitation();
        void setChecked(boolean isChecked);
        /**
         * Takes the Intent returned by the department picker.
         */
        void setDepartmentSelectionResult(Intent data);
        void setEtc0(String etc0);
        void setName(String name);
        void setParkingRegistrationResult(Intent data);
        void setPointPopupResult(Intent data);
    }

    /**
     * Each done callback answers one model request: addShop, agree, deleteAptInvitation, reject or
     * a department sync.
     */
    public interface OnDepartmentOrEtcSelectionListener extends BaseModelListener {
        void onAddShopDone(String groupId, String inviter);
        void onAgreeDone();
        void onDeleteAptInvitation();
        void onRejectDone();
        void onSyncDone();
    }
}
//----------------------------------------------------------------------------------------------------------------------
