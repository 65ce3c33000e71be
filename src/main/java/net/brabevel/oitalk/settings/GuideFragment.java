/*
 * Hosts a hybrid web guide page and drives the group join flow that starts from a scanned or typed
 * code. getUrl builds the page address. Scans triggered from the page come back through
 * onActivityResult. A scan result is stored in shopCode, code and inviter and reported to the
 * page's callback when a sequence number is given. It is then routed to department/etc selection
 * or to parking registration, depending on the code type. When either screen returns a group id,
 * the group is looked up in GroupDB and the main activity switches to that group's home or to
 * chat.
 */
package net.brabevel.oitalk.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.CordovaFragmentV2;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.dept.DepartmentOrEtcSelectionActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class GuideFragment extends CordovaFragmentV2 {
    /**
     * Last scanned shop code, raw code and inviter, filled by handleScanResult and read by the
     * isDept, isEtc0 and isNorGroup checks.
     */
    private ShopCode shopCode;
    private String code;
    private String inviter;
    private String statusText;

    public GuideFragment(){
    }

    /**
     * Builds a fragment with empty arguments and attaches the given presenter directly.
     */
    public static GuideFragment newInstance(BasePresenter presenter) {
        GuideFragment fragment = new GuideFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setPresenter(presenter);
        return fragment;
    }
    /**
     * Stores params, when given, under the "params" argument key; unlike the other factory this
     * one sets no presenter.
     */
    public static GuideFragment newInstance(Params params) {
        GuideFragment fragment = new GuideFragment();

        Bundle args = new Bundle();
        if (params != null) {
            args.putSerializable("params", params);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getUrl(String action, Params params, String token) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            builder.append(Config.getNewGroupGuideUrl());
            builder.append("?");
        }else {
            String url = params.url;
            if (url.startsWith("/")) {
                url = Config.getHybridRoot() + url;
            }
            builder.append(url);
            builder.append("&");
        }


        builder.append("statusbar_height=");
        builder.append(getStatusBarHeightToDp());
        // debug=false is appended only if the URL does not already carry a debug parameter, so a
        // value supplied in params.url is kept.
        if (!builder.toString().contains("debug=")) {
            builder.append("&");
            builder.append("debug=");
            builder.append(false);
        }

        Debug.trace("+++ onSwitchFragment GuideFragment.newInstance url = "+builder.toString());

        return builder.toString();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled scan or missing data returns before any stored code state changes.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                Debug.trace("+++++++ QRCode cancel");
                return;
            }

            // mode_change means the user asked to type the code instead. The page's callback is
            // answered first when a sequence number is present, then the input screen opens with
            // the same sequence number and callback name.
            if(data.getBooleanExtra("mode_change", false)) {
                int seqNo = data.getIntExtra("seq_no", 0);
                String callbackName = data.getStringExtra("callback_name");
                if (seqNo > 0) {
                    resultQRCodeReader(seqNo, callbackName);
                }
                startCodeInputActivity(data.getIntExtra("seq_no", 0), data.getStringExtra("callback_name"));
            } else {
                handleScanResult(data);
            }
        }else if (requestCode == REQ_CODE_QRCODE_INPUT_RESULT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // From the manual input screen, mode_change goes back to the scanner with no sequence
            // number and an empty callback name.
            if(data.getBooleanExtra("mode_change", false)) {
                startQRCodeScanActivity(0, "");
            }
            return;
        } else if (requestCode == REQ_CODE_DEPARTMENT_SELECTION) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // A missing id, an unknown group or null data ends here without switching windows.
            String groupId = data != null ? data.getStringExtra("group_id") : "";
            if (Utils.isEmpty(groupId)) {
                return;
            }
            Group group = GroupDB.getInstance().get(groupId);
            if (group == null) {
                return;
            }
            // A visible group becomes the selected group and the main window opens its group_home;
            // otherwise the main window switches to chat with an empty id.
            boolean visible = group.isVisible();
            if (visible) {
                PreferenceUtil.getInstance().setSelectedGroupId(groupId);
            }
            if (getParentActivity() instanceof MainActivity) {
                ((MainActivity)getParentActivity()).onSwitchWindow(visible ? groupId : "", visible ? "group_home" : "chat");
            }
        } else if (requestCode == REQ_CODE_PARKING_REGISTRATION_RESULT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // Same handling as the department selection result, for groups joined through parking
            // registration.
            String groupId = data != null ? data.getStringExtra("group_id") : "";
            if (Utils.isEmpty(groupId)) {
                return;
            }
            Group group = GroupDB.getInstance().get(groupId);
            if (group == null) {
                return;
            }

            boolean visible = group.isVisible();
            if (visible) {
                PreferenceUtil.getInstance().setSelectedGroupId(groupId);
            }

            if (getParentActivity() instanceof MainActivity) {
                ((MainActivity)getParentActivity()).onSwitchWindow(visible ? groupId : "", visible ? "group_home" : "chat");
            }
        } else {
            // Other request codes, including REQ_CODE_POPUP_WINDOW, are left to the base fragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null intent clears the stored code state instead of reading extras.
     */
    private void handleScanResult(Intent data) {
        if (data == null) {
            shopCode = null;
            code = "";
            inviter = null;
            return;
        }

        // shopCode becomes null when the extra is not a ShopCode.
        // code and inviter are always overwritten.
        Serializable serializable = data.getSerializableExtra("data");
        shopCode = serializable instanceof ShopCode ? (ShopCode) serializable : null;
        code = data.getStringExtra("code");
        inviter = data.getStringExtra("inviter");


        int seqNo = data.getIntExtra("seq_no", 0);
        String callbackName = data.getStringExtra("callback_name");
        if (seqNo > 0) {
            resultQRCodeReader(seqNo, callbackName);
        }
        // These checks read the fields just assigned. A NOR-type group, a department or an etc0
        // code goes to selection; anything else, including a null shopCode, goes to parking
        // registration.
        if (isNorGroup() || isDept() || isEtc0()) {
            startDepartmentOrEtcSelectionActivity(shopCode, code, inviter);
        } else {
            startParkingRegistrationActivity(shopCode, code, inviter);
        }
    }

    public void startDepartmentOrEtcSelectionActivity(ShopCode shopCode, String code, String inviter) {
        Intent intent = new Intent(getParentActivity(), DepartmentOrEtcSelectionActivity.class);
        intent.putExtra("data", shopCode);
        intent.putExtra("code", code);
        // The inviter extra is added only when it is non-empty.
        if (!Utils.isEmpty(inviter)) {
            intent.putExtra("inviter", inviter);
        }
        startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
    }

    public void startParkingRegistrationActivity(ShopCode shopCode, String code, String inviter) {
        Intent intent = new Intent(getParentActivity(), ParkingRegistrationActivity.class);
        intent.putExtra("data", shopCode);
        intent.putExtra("code", code);
        if (!Utils.isEmpty(inviter)) {
            intent.putExtra("inviter", inviter);
        }
        startActivityForResult(intent, REQ_CODE_PARKING_REGISTRATION_RESULT);
    }



    private void startCodeInputActivity(int seqNo, String callbackName) {
        Intent intent = new Intent(getParentActivity(), CodeInputActivity.class);
        // seq_no and callback_name are passed only for positive sequence numbers, so a call with 0
        // opens the screen with no callback to answer.
        if (seqNo > 0) {
            intent.putExtra("seq_no", seqNo);
            intent.putExtra("callback_name", callbackName);
        }
        startActivityForResult(intent, REQ_CODE_QRCODE_INPUT_RESULT);
    }

    public boolean isDept() {
        return shopCode != null && shopCode.isDepartment();
    }

    public boolean isEmptyShopCode() {
        // Counts as empty when the code is missing or has a blank name or id.
        return shopCode == null || Utils.isEmpty(shopCode.name) || Utils.isEmpty(shopCode.getId());
    }

    public boolean isEtc0() {
        return shopCode != null && shopCode.isEtc0();
    }

    public boolean isNorGroup() {
        // The NOR type is checked only for a code that has both a name and an id.
        return !isEmptyShopCode() && Group.isNorType(shopCode.getType());
    }

    /**
     * This and the web-layer callbacks below do nothing in this fragment.
     */
    @Override
    public void onFinishWindow(String callbackName) {
    }

    @Override
    public void doTakePhoto() {
    }

    @Override
    public void doChooseFromGallery(String[] permissions, boolean photoEditor, int position) {
    }

    @Override
    public void onSwitchWindow(String rel, Meta meta) {

    }

    @Override
    public void onShowDriverSelectPopupWindow(int seqNo, Params params, String callbackName) {

    }

    @Override
    public void onShowGroupAgreePopupWindow(int seqNo, Params params, String callbackName) {
    }

    @Override
    public void onShowError(Params.Err err, boolean forceLogout) {

    }

    @Override
    public void startOpenPopupWindow(String url, Params params){
        // Popups open as a separate GuideActivity carrying params, and its result returns under
        // REQ_CODE_POPUP_WINDOW.
        Intent intent = new Intent(getParentActivity(), GuideActivity.class);
        if (params != null) {
            intent.putExtra("params", params);
        }
        startActivityForResult(intent, REQ_CODE_POPUP_WINDOW);
    }





}
