/*
 * Shows the home web page in a Cordova-based fragment and sends the page's requests and the scan
 * and code-entry results on to native screens. A QR scan result either switches to typing the code
 * or is unpacked by handleResultIntent into the shopCode, scannedCode and inviter fields. isDept,
 * isEtc0 and isNorGroup read those fields to choose between department selection and parking
 * registration. A department selection result then opens the main activity for the chosen group.
 * getUrl builds the page address from the status bar height and the oicall and debug flags, and
 * onResume reloads it when the presenter reports an oicall change.
 */
package net.brabevel.oitalk.fragment;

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
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.dept.DepartmentOrEtcSelectionActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class MyHomeFragment extends CordovaFragmentV2 {

    /**
     * Written only by handleResultIntent and read by isDept, isEtc0, isNorGroup and
     * isEmptyShopCode, so those checks reflect the latest scan result.
     */
    private ShopCode shopCode;
    /**
     * Set from params.group_id on each agree popup request, even when the host is not a
     * MyHomeActivity and nothing is started.
     */
    private String agreeGroupId;
    /**
     * Becomes an empty string when the scan returned no data, otherwise the "code" extra, which
     * may be null.
     */
    private String scannedCode;
    private String inviter;

    /**
     * seq_no and callback_name are only sent for a positive seqNo. The result comes back to
     * onActivityResult under REQ_CODE_QRCODE_INPUT_RESULT.
     */
    private void startCodeInputActivity(int seqNo, String name) {
        Intent intent = new Intent(getParentActivity(), CodeInputActivity.class);

        if (seqNo > 0) {
            intent.putExtra("seq_no", seqNo);
            intent.putExtra("callback_name", name);
        }

        startActivityForResult(intent, REQ_CODE_QRCODE_INPUT_RESULT);
    }

    /**
     * Attaches the presenter that the MainPresenter checks in onSwitchWindow, getUrl and onResume
     * depend on, and stores no "params" argument.
     */
    public static MyHomeFragment newInstance(BasePresenter presenter) {
        MyHomeFragment fragment = new MyHomeFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setPresenter(presenter);

        return fragment;
    }

    /**
     * No presenter is attached here, so branches that need a MainPresenter are skipped unless one
     * is set later.
     */
    public static MyHomeFragment newInstance(Params params) {
        MyHomeFragment fragment = new MyHomeFragment();

        Bundle args = new Bundle();
        if (params != null) {
            args.putSerializable("params", params);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With null data all three fields are cleared and neither screen is started, because the
     * routing below is skipped.
     */
    private void handleResultIntent(Intent data) {
        if(data == null) {
            shopCode = null;
            scannedCode = "";
            inviter = null;
            return;
        }

        // shopCode is replaced by the extra when it is a ShopCode. Otherwise it becomes null
        // and the routing below treats it as missing.
        Serializable serializable = data.getSerializableExtra("data");
        shopCode = serializable instanceof ShopCode ? (ShopCode) serializable : null;

        scannedCode = data.getStringExtra("code");
        inviter = data.getStringExtra("inviter");

        // A missing seq_no reads as 0, so resultQRCodeReader runs only for a positive value, while
        // the routing below runs in both cases.
        int seqNo = data.getIntExtra("seq_no", 0);
        String name = data.getStringExtra("callback_name");

        if (seqNo > 0) {
            resultQRCodeReader(seqNo, name);
        }

        // Department, etc0 or a "nor" group goes to selection, whose result returns as
        // REQ_CODE_DEPARTMENT_SELECTION. Anything else, including a missing shopCode, goes to
        // parking registration, which returns no result.
        if(isNorGroup() || isDept() || isEtc0()) {
            startDepartmentOrEtcSelectionActivity(shopCode, scannedCode, inviter);
        } else {
            startParkingRegistrationActivity(shopCode, scannedCode, inviter);
        }
    }

    // activity
    @Override
    public void startOpenPopupWindow(String url, Params params) {
        Intent intent = new Intent(getParentActivity(), MyHomeActivity.class);
        if (params != null) {
            intent.putExtra("params", params);
        }

        // This starts from the parent activity, so REQ_CODE_POPUP_WINDOW returns to the activity,
        // not to this fragment.
        getParentActivity().startActivityForResult(intent, REQ_CODE_POPUP_WINDOW);
    }

    /**
     * Handles three request codes itself and sends all other codes to super. Scan and code-input
     * results always return before super. A department result reaches super only when it is
     * RESULT_OK but no stored group matches its group_id.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Debug.trace("+++++++++++ MyHomeFragment onActivityResult = " + requestCode);

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // mode_change means the user chose to type the code instead of scanning. The
                // pending callback is answered first, then CodeInputActivity opens with the same
                // seq_no and callback name, and the scan data is not routed.
                boolean modeChange = data.getBooleanExtra("mode_change", false);
                if (modeChange) {
                    int seqNo = data.getIntExtra("seq_no", 0);
                    String name = data.getStringExtra("callback_name");

                    if (seqNo > 0) {
                        resultQRCodeReader(seqNo, name);
                    }

                    // With seq_no 0, startCodeInputActivity attaches no callback extras.
                    startCodeInputActivity(data.getIntExtra("seq_no", 0), data.getStringExtra("callback_name"));

                    return;
                }

                handleResultIntent(data);
            } else {
                // A cancelled scan, or RESULT_OK with null data, leaves the fields and screens
                // unchanged.
                Debug.trace("+++++++ QRCode cancel");
            }

            return;
        } else if(requestCode == REQ_CODE_DEPARTMENT_SELECTION) {
            if (resultCode == Activity.RESULT_OK) {
                String groupId = "";
                if(data != null) {
                     groupId = data.getStringExtra("group_id");
                }

                if(!Utils.isEmpty(groupId)) {
                    Group group = GroupDB.getInstance().get(groupId);
                    if (group != null) {
                        // A visible group opens its home, for example startMainActivity("g1",
                        // "group_home"). Otherwise the main activity opens on "chat" with an empty
                        // group id.
                        boolean isAgree = group.isVisible();
                        ((BaseActivityV2)getParentActivity()).startMainActivity(isAgree ? groupId : "", isAgree ? "group_home" : "chat");
                        return;
                    }
                }
            } else {
                return;
            }
        } else if (requestCode == REQ_CODE_QRCODE_INPUT_RESULT) {
            Debug.trace("++++++++ MyHomeFragment onActivityResult");
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Code input can hand back to the scanner, just as a scan result with mode_change
                // opens code input, so the user can switch between the two screens.
                boolean modeChange = data.getBooleanExtra("mode_change", false);
                if (modeChange) {
                    ((BaseActivityV2) getParentActivity()).startQRCodeScanActivity(true);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result returns to onActivityResult as REQ_CODE_DEPARTMENT_SELECTION, and the inviter
     * extra is left out when it is empty.
     */
    public void startDepartmentOrEtcSelectionActivity(ShopCode shopCode, String code, String inviter) {
        Intent intent = new Intent(getParentActivity(), DepartmentOrEtcSelectionActivity.class);
        intent.putExtra("data", shopCode);
        intent.putExtra("code", code);
        if(!Utils.isEmpty(inviter)) {
            intent.putExtra("inviter", inviter);
        }
        startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
    }

    /**
     * Started without a request code, so nothing from this screen comes back to onActivityResult.
     */
    public void startParkingRegistrationActivity(ShopCode shopCode, String code, String inviter) {
        Intent intent = new Intent(getParentActivity(), ParkingRegistrationActivity.class);
        intent.putExtra("data", shopCode);
        intent.putExtra("code", code);
        if(!Utils.isEmpty(inviter)) {
            intent.putExtra("inviter", inviter);
        }
        startActivity(intent);
    }

    // cordova
    @Override
    public void doTakePhoto() {
        // nothing
    }

    @Override
    public void doChooseFromGallery(String[] mimeTypes, boolean multiSelect, int limit) {
        // nothing
    }

    @Override
    public void onFinishWindow(String message) {
        // nothing
    }

    @Override
    public void onShowError(Params.Err err, boolean reload) {
        // Only error code -8 produces a message. Any other code shows nothing, and reload is not
        // read here.
        int code = err.code;
        String message = "";

        if(code == -8) {
            message = getString(R.string.msg_group_access_denied);
        }

        if (!Utils.isEmpty(message)) {
            showMessageBox(message);
        }
    }

    @Override
    public void onUpdateBadges(int... badges) {
        Debug.trace("**** GroupNewsBadge count =>>>>");
        // The badge counts passed in are not used, and n2jsOnUpdateBadges is called every time.
        n2jsOnUpdateBadges();
    }

    @Override
    public void onShowGroupAgreePopupWindow(int seqNo, Params params, String name) {
        Debug.trace("++++ MyHomeFragment onShowGroupAgreePopupWindow");

        if (params == null) {
            return;
        }

        agreeGroupId = params.group_id;

        // The agree screen is started only when the host is a MyHomeActivity, and it gets seqNo
        // and name so it can answer the page's callback.
        if(getParentActivity() instanceof MyHomeActivity) {
            MyHomeActivity activity = (MyHomeActivity) getParentActivity();
            activity.startGroupAgreeActivity(seqNo, name, agreeGroupId);
        }
    }

    @Override
    public void onShowDriverSelectPopupWindow(int seqNo, Params params, String name) {
        if(getParentActivity() instanceof MyHomeActivity) {
            MyHomeActivity activity = (MyHomeActivity) getParentActivity();
            activity.onShowDriverSelect(seqNo, params, name);
        }
    }

    @Override
    public void onSwitchWindow(String to, Meta meta) {
        Debug.trace("************ MyHomeFragment onSwitchWindow = " + to);

        // An unknown value of to does nothing. Each branch acts only when the host or presenter
        // has the needed type, otherwise the request is dropped silently.
        switch (to) {
            case "parking-phone-settings":
                if(getParentActivity() instanceof MyHomeActivity) {
                    // For example, meta.group_id "g1" gives "g1". A null meta or an empty group_id
                    // falls back to the group id selected in PreferenceUtil.
                    String groupId = meta != null && !Utils.isEmpty(meta.group_id) ? meta.group_id : PreferenceUtil.getInstance().getSelectedGroupId();
                    ((MyHomeActivity)getParentActivity()).startParkingSettingsActivity(groupId);
                }
                break;
            case "group-article-detail":
                if(getParentActivity() instanceof MyHomeActivity) {
                    ((MyHomeActivity)getParentActivity()).startArticleDetailActivity(meta);
                }
                break;
            case "qrcode":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickQrcode();
                }
                break;
            case "drive":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickDrive();
                }
                break;
            case "oicall":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickOicall();
                }
                break;
            case "settings":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickSettings();
                }
                break;
            case "term-service":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickTermService();
                }
                break;
            case "term-privacy":
                if (presenter instanceof MainPresenter) {
                    ((MainPresenter) presenter).clickTermPrivacy();
                }
                break;
        }
    }

    @Override
    public String getUrl(String url, Params params, String linkUrl) {
        // The url and linkUrl arguments are not read. Without params the result is the home
        // address plus "?statusbar_height=N", then "&oicall=true" or "&oicall=false" when the
        // presenter is a MainPresenter.
        StringBuilder sb = new StringBuilder();

        if (params == null) {
            sb.append(Config.getMyHomeUrl());
            sb.append("?");
            sb.append("statusbar_height=");
            sb.append(getStatusBarHeightToDp());

            if (presenter instanceof MainPresenter) {
                sb.append("&");
                sb.append("oicall=");
                sb.append(((MainPresenter) presenter).isOicallEnable() ? "true" : "false");
            }
        } else {
            // A relative params.url gets the hybrid root in front, and the status bar height is
            // joined with "&", so params.url is expected to already carry a query string.
            sb.append(params.url.startsWith("/") ? Config.getHybridRoot() + params.url : params.url);
            sb.append("&");
            sb.append("statusbar_height=");
            sb.append(getStatusBarHeightToDp());
        }

        // debug=false is added only when no debug= appears yet, so a value given in params.url is
        // kept. For example, "/home?tab=1" becomes root +
        // "/home?tab=1&statusbar_height=24&debug=false".
        if (!sb.toString().contains("debug=")) {
            sb.append("&");
            sb.append("debug=");
            sb.append(false);
        }

        return sb.toString();
    }

    // other
    public void reloadUrl() {
        // Passes null params, so the default home address is loaded and any popup url is ignored.
        loadUrl(getUrl("", null, ""));
    }

    public boolean isDept() {
        return shopCode != null && shopCode.isDepartment();
    }

    public boolean isEmptyShopCode() {
        // True when shopCode is null or its name or id is empty.
        return shopCode == null || Utils.isEmpty(shopCode.name) || Utils.isEmpty(shopCode.getId());
    }

    public boolean isEtc0() {
        return shopCode != null && shopCode.isEtc0();
    }

    public boolean isNorGroup() {
        // Unlike isDept and isEtc0, which only need a non-null shopCode, this also requires a name
        // and an id.
        return !isEmptyShopCode() && Group.isNorType(shopCode.getType());
    }

    public void onResume() {
        super.onResume();

        if (presenter instanceof MainPresenter) {
            // The reload happens only after an oicall change, so the oicall parameter built by
            // getUrl matches the new setting.
            if (((MainPresenter) presenter).isChangedOicall()) {
                Debug.trace("**** MyHomeFragment reload =>>>>");
                reloadUrl();
            }
        }
    }
}
