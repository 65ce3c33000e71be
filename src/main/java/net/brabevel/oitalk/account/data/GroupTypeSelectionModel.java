/*
 * Holds the shop code picked in a selection step and answers questions about it for a group-type
 * screen. setResult fills shopCode and code from a returned Intent, or clears both on null.
 * Predicates return false while nothing is picked. getQRCodeParse turns a scan result into a
 * parsed string through Utils.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.GroupTypeSelectionContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;

public class GroupTypeSelectionModel extends BaseModel<GroupTypeSelectionContract.OnGroupTypeSelectionListener> {
    /**
     * Stays null until setResult gets an Intent carrying a ShopCode under "data".
     */
    private ShopCode shopCode;
    private String code;

    public GroupTypeSelectionModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Counts as empty when absent, or when either its name or its id is empty.
     */
    public boolean isEmptyShopCode() {
        return shopCode == null || isEmpty(shopCode.name) || isEmpty(shopCode.getId());
    }

    /**
     * This and the next two checks only need a non-null shop code, unlike isNorGroup, which also
     * needs a name and id.
     */
    public boolean isParkingPhoneEnabled() {
        if (shopCode == null) {
            return false;
        }
        return shopCode.isParkingPhoneEnabled();
    }

    public boolean isDept() {
        if (shopCode == null) {
            return false;
        }
        return shopCode.isDepartment();
    }

    public boolean isEtc0() {
        if (shopCode == null) {
            return false;
        }
        return shopCode.isEtc0();
    }

    /**
     * Relies on isEmptyShopCode, so a partially filled shop code returns false.
     */
    public boolean isNorGroup() {
        if (isEmptyShopCode())
            return false;

        return Group.isNorType(shopCode.getType());
    }

    public ShopCode getShopCode() {
        return shopCode;
    }

    /**
     * A non-null Intent without a ShopCode under "data" keeps the previous shopCode but still
     * replaces code.
     */
    public void setResult(Intent intent) {
        if (intent == null) {
            shopCode = null;
            code = "";
        } else {
            Serializable serializable = intent.getSerializableExtra("data");
            if (serializable instanceof ShopCode) {
                shopCode = (ShopCode) serializable;
            }
            code = getIntentStr(intent, "code");
        }
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return MyAccount.getInstance().getName();
    }

    /**
     * When data sets mode_change true, parsing is skipped and "" goes to Utils.getQRCodeParse. The
     * same happens when parseActivityResult returns null because requestCode is not its scan
     * request.
     */
    public String getQRCodeParse(int requestCode, int resultCode, Intent data) {
        IntentResult qrResult = null;
        boolean isWheel = data != null && data.getBooleanExtra("mode_change", false);
        if (!isWheel)
            qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String content = qrResult != null ? qrResult.getContents() : "";
        return Utils.getQRCodeParse(content);
    }

    /**
     * Adds nothing beyond the base state, so shopCode and code are not written to the bundle.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

    }
}
