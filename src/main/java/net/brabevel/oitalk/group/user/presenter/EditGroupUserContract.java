/*
 * Defines the contract between the group-user edit screen and its presenter. The presenter
 * receives field edits and clicks from the view and passes them on. The model reports finished
 * updates and syncs through OnEditGroupUserListener, which the presenter implements. Click methods
 * open a list or settings box on the view, and the user's choice comes back through the matching
 * set or select method.
 */
package net.brabevel.oitalk.group.user.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class EditGroupUserContract {

    /**
     * Screen side of the contract. initUi takes the full starting state, including the country
     * data. The eight-argument updateUi refreshes every field except the country ones, and the
     * two-argument updateUi refreshes only the profile image.
     */
    public interface View extends BaseView<Presenter> {
        void initUi(Group group, GroupUser groupUser, String countryName, List<String> displayCountries, String departmentNames, String showEtc, String lbDept, String lbEtc, boolean deptVisible, boolean etcVisible);
        void showPictureSelectionListBox(boolean isDefaultUserImage, List<LBItem> pictureSelectionListItems);
        void showSexSelectionListBox(List<LBItem> sexSelectionListItems);
        void showBirthdaySettingsBox(Birthday birthday);
        void showDepartmentListBox(String lbDept, List<LBItem> LBItems);
        void updateUi(String scaledDefaultUserImageUrl, boolean isDefaultUserImage);
        void updateUi(Group group, GroupUser groupUser, String departmentNames, String showEtc, String lbDept, String lbEtc, boolean deptVisible, boolean etcVisible);
        void updateDepartment(String departmentName);
        void onFinish(boolean success);
    }

    /**
     * Completion callbacks the model fires once its update and sync work ends.
     */
    public interface OnEditGroupUserListener extends BaseModelListener {
        void onUpdateDone();
        void onSyncDone();
    }

    /**
     * User-action side. clickSex, clickBirthday and clickDepts open a chooser on the view, and
     * selectSex, setBirthday and setCheckedDepts carry the chosen value back to the model.
     */
    public interface Presenter extends BasePresenter {
        String getSubTitle();
        void clickProfile();
        void clickChangeProfile();
        void clickOk();
        void setRegNo(String regNo);
        void setName(String name);
        void setEmail(String email);
        void clickSex();
        void selectSex(int sex);
        void clickBirthday();
        void setAddress(String address);
        void onRegionCodeChanged(String regionCode);
        void clickDepts();
        void setLevel(String level);
        void setIntroduce(String introduce);
        void setEtc0(String etc);
        void setEtc1(String etc);
        void setEtc2(String etc);
        void setCheckedDepts(List<LBItem> checkedDepts);
        void setImagePath(String defaultUserImage, String scaledDefaultUserImage);
        void setBirthday(boolean solar, String activeYear, String activeMonth, String activeDay);
    }

}
