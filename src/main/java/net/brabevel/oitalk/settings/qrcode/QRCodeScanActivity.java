/*
 * Scans QR codes with the camera and turns each readable code into a shop-code lookup, returning
 * the found shop to the caller or showing an error. The capture manager is paused as soon as a
 * code is decoded, and resumes only when the resulting message box is dismissed. A successful
 * lookup puts the shop, the code and the inviter into the activity result and finishes. The seq_no
 * and callback_name given at launch are echoed back in every RESULT_OK intent, but only when
 * seq_no is above zero.
 */
package net.brabevel.oitalk.settings.qrcode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;

public class QRCodeScanActivity extends BasePermissionActivityV2 {

    /**
     * Created in initScanView and set to null in onDestroy, so every lifecycle forwarder checks it
     * for null before use.
     */
    private CaptureManager captureManager;

    private String title;
    private DecoratedBarcodeView barcodeView;

    /**
     * Read from the launch intent with a default of 0, so a caller that sends no seq_no gets
     * neither seq_no nor callback_name back.
     */
    private int seqNo;
    private String callbackName;

    /**
     * Non-zero status means result holds an Integer error code, or null, which becomes -1 and
     * falls to the default join-failed message. The already-joined check runs before the validity
     * check, so a joined group reports a duplicate rather than an invalid code.
     */
    private void onShopCodeResult(String qrCode, String inviterPhoneNumber, int status, Object result) {
        if (status != 0) {
            showErrorBox(result != null ? ((Integer) result).intValue() : -1);
            return;
        }

        ShopCode shopCode = result != null ? (ShopCode) result : null;
        // 이미 가입된 그룹일때
        if (isAlreadyJoinedGroup(shopCode)) {
            // A joined code whose id is empty is reported as a missing shop or a missing group,
            // depending on the type.
            if (Utils.isEmpty(shopCode.getId())) {
                showErrorBox(Group.isShopType(shopCode.getType()) ? -100079 : -100021);
            } else {
                // Error -100017 prefixes the shop name to the already-registered text.
                showErrorBox(-100017, shopCode.getName());
            }
            return;
        }

        // 유효한 그룹정보가 아닐떄
        if (isInvalidShopCode(shopCode)) {
            showErrorBox(-100016);
            return;
        }

        Intent data = new Intent();
        data.putExtra("data", shopCode);
        data.putExtra("code", qrCode);
        data.putExtra("inviter", inviterPhoneNumber);
        // The same seqNo rule as the mode-change result in onClick.
        if (seqNo > 0) {
            data.putExtra("seq_no", seqNo);
            data.putExtra("callback_name", callbackName);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The dismiss button value is ignored; any dismissal restarts scanning.
     */
    private void resumeCapture(int which) {
        if (captureManager != null) {
            captureManager.onResume();
        }
    }

    private String parseInviter(String qrCode) {
        return Utils.parseQRCodeInviter(qrCode != null ? qrCode : "");
    }

    private String extractQRCode(String qrCode) {
        return Utils.getQRCodeParse(qrCode != null ? qrCode : "");
    }

    private void requestShopCode(String qrCode, String inviterPhoneNumber) {
        if (!NetworkUtil.isConnected(this)) {
            showMessageBox(getString(R.string.msg_network_disconnected));
            return;
        }

        // The answer arrives in the callback, which hands status and result unchanged to
        // onShopCodeResult together with the original code and inviter.
        ApiClient.getInstance().getShopCode(qrCode, MyAccount.getInstance().getMobiE164(), inviterPhoneNumber, (status, result) -> {
            onShopCodeResult(qrCode, inviterPhoneNumber, status, result);
        });
    }

    private void initScanView(Intent intent, Bundle savedInstanceState) {
        this.title = getIntentStr(intent, "title");
        String desc = getIntentStr(intent, "desc");

        TextView statusView = findViewById(R.id.zxing_status_view);
        // Newlines in the string resource become <br> because HTML rendering would otherwise fold
        // them into spaces.
        String descText = getString(R.string.msg_qrcode_scan_desc).replace("\n", "<br>");
        // Before Android N only the one-argument fromHtml exists; later versions take an explicit
        // legacy mode flag.
        statusView.setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(descText) : Html.fromHtml(descText, Html.FROM_HTML_MODE_LEGACY));

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // decodeContinuous keeps firing for each frame it decodes, so both branches pause capture
        // first to stop repeated lookups while a request or error box is pending.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Debug.trace("**** barcode result = " + result.getText());
                // The inviter is parsed from the raw scanned text, not from the extracted code.
                String qrCode = extractQRCode(result.getText());
                if (!Utils.isEmpty(qrCode)) {
                    if (captureManager != null) {
                        captureManager.onPause();
                    }
                    requestShopCode(qrCode, parseInviter(result.getText()));
                } else {
                    if (captureManager != null) {
                        captureManager.onPause();
                    }
                    showErrorBox(-100016);
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

        captureManager = new CaptureManager(this, barcodeView);
        // Lets the capture manager read its scan options from the launch intent and restore state
        // after recreation.
        captureManager.initializeFromIntent(intent, savedInstanceState);

        View bottom = findViewById(R.id.bottom);
        bottom.setOnClickListener(this);

        TextView tv  = findViewById(R.id.tv_title);
        if (!Utils.isEmpty(title)) {
            tv.setText(title);
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)tv.getLayoutParams();
        // Pushes the title down by the status bar height, so it sits below the bar.
        params.topMargin = DisplayUtil.getStatusBarHeight(this);

        // Without a desc extra, tv_desc0 keeps its text from the layout.
        if (!Utils.isEmpty(desc)) {
            tv = findViewById(R.id.tv_desc0);
            tv.setText(desc);
        }

        tv = findViewById(R.id.tv_desc1);
        tv.setText(getString(R.string.label_apt) + " " + getString(R.string.msg_qrcode_scan_desc1));

        View btn = findViewById(R.id.btn_close);
        btn.setOnClickListener(this);
    }

    /**
     * A null shop code or one with an empty id counts as invalid and maps to error -100016.
     */
    private boolean isInvalidShopCode(ShopCode shopCode) {
        return shopCode == null || Utils.isEmpty(shopCode.getId());
    }

    /**
     * 이미 가입된 그룹인지 알아본다. 가입된 그룹이라면 그룹정보가 LocalDB에 있다.
     */
    public boolean isAlreadyJoinedGroup(ShopCode code) {
        // With no _id the method returns false before touching code again, so the later
        // dereferences cannot see a null code.
        String shopId = code != null ? code._id : "";
        if ( Utils.isEmpty(shopId)) {
            return false;
        }
        // A non-null group user means the server already links this user to the group, whatever
        // its type.
        if ( code.getGroupUser() != null) {
            return true;
        }

        // Otherwise only a group whose type passes isNorType and that is stored in GroupDB counts
        // as joined.
        return Group.isNorType(code != null ? code.getType() : "") && GroupDB.getInstance().isExist(shopId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns RESULT_OK with mode_change set and no shop data; with no break it falls into
            // the close case and finishes.
            case R.id.bottom: {
                Intent data = new Intent();
                if (seqNo > 0) {
                    data.putExtra("seq_no", seqNo);
                    data.putExtra("callback_name", callbackName);
                }
                data.putExtra("mode_change", true);
                setResult(RESULT_OK, data);
            }
            case R.id.btn_close:
                finish();
                break;
            // Any other clicked view goes to the base activity.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.QRCodeScanTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_scan);

        this.seqNo = getIntent().getIntExtra("seq_no", 0);
        this.callbackName = getIntentStr(getIntent(), "callback_name");
        initScanView(getIntent(), savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed after the base class and then cleared, so a later lifecycle
        // callback skips it.
        super.onDestroy();
        if (captureManager != null) {
            captureManager.onDestroy();
        }
        captureManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (captureManager != null) {
            captureManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (captureManager != null) {
            captureManager.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureManager != null) {
            captureManager.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (captureManager != null) {
            captureManager.onSaveInstanceState(outState);
        }
    }

    /**
     * Codes -3 and -100016 share the invalid-QR message; any unlisted code, such as -1, shows the
     * join-failed message.
     */
    public void showErrorBox(int errCode, String... params) {
        String errMsg = null;
        switch (errCode) {
            case -100022:
                errMsg = getString(R.string.err_do_not_regist_no_nor_group);
                break;
            case -100023:
                errMsg = getString(R.string.err_msg__empty_qr_code);
                break;
            case -3:
                errMsg = getString(R.string.err_msg_invalid_qr_code);
                break;
            case -100079:
                errMsg = getString(R.string.msg_empty_shop);
                break;
            case -100020:
                errMsg = getString(R.string.msg_empty_departmentsub);
                break;

            case -100021:     // 존재하지 않는 그룹입니다.
                errMsg = getString(R.string.msg_not_exist_group);
                break;
            case -45:     // 그룹사용자 정원을 초과하였습니다.
                errMsg = getString(R.string.err_msg_group_not_enough_user_count);
                break;

            case -100019:
                errMsg = getString(R.string.label_shop_code_check_agree);
                break;
            case -100018:
                errMsg = getString(R.string.label_shop_info_agree);
                break;

            case -100017:
                // Error -100017 needs at least one param; a null first param gives the message
                // with no prefix.
                errMsg = (params[0] != null ? params[0] : "") + getString(R.string.msg_already_registered); // 이미 가입되어 있습니다.
                break;
            case -100016:
                errMsg = getString(R.string.err_msg_invalid_qr_code);
                break;

            default:
                errMsg = getString(R.string.err_msg_group_join_failed);
                break;
        }

        showMessageBox(errMsg);
    }

    @Override
    public void showMessageBox(String msg) {
        // Every message box, including network and error messages, restarts capture when
        // dismissed, which undoes the pause from the scan callback.
        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(msg)
                .setOnDismissListener(which -> {
                    resumeCapture(which);
                })
                .show();
    }
}
