/*
 * Turns the JSON message posted by the verification page into a verification outcome for its
 * listener. result() parses the message with Gson, accepts it only when its method equals the
 * expected callback name, and then requires a certified Cert whose phone number matches the user's
 * own. On a match it fetches the account from the API and signals onCertResultDone when that call
 * answers; otherwise it reports -62 for a phone mismatch or -1 for anything else. uninit drops the
 * Gson instance, so result must not run after it.
 */
package net.brabevel.oitalk.account.kmc.data;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.kmc.presenter.KMCAuthContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Cert;

public class KMCAuthModel extends BaseModel<KMCAuthContract.OnKMCAuthListener> {
    private static final String callbackMethodName = "kmcisCallback";
    private Gson gson = new Gson();

    public KMCAuthModel(Context context) {
        super(context);
    }

    /**
     * Own number comes from the signed-in account, or from the device number and SIM country when
     * there is none; it is formatted nationally with dashes removed, so a certificate number
     * containing dashes never matches.
     */
    private boolean isSamePhoneNumber(String phoneNumber) {
        Account account = MyAccount.getInstance().get();
        String myPhone = PhoneNumberUtils.formattedNationalPhoneNumber(
                account != null ? account.getPhoneNumberE164() : DeviceUtil.getPhoneNumber(getAppContext()),
                account != null ? account.nation : DeviceUtil.getSimNation(getAppContext())
        ).replace("-", "").trim();
        return myPhone.equals(phoneNumber);
    }

    private void onAccountResult(int result, Object data) {
        if (getListener() != null) {
            getListener().onCertResultDone();
        }
    }

    private void requestAccount(Cert cert) {
        Account account = MyAccount.getInstance().get();
        if (account == null) {
            if (getListener() != null)
                getListener().onError(-1);
            return;
        }
        // Completion is reported from onAccountResult once this request answers.
        ApiClient.getInstance().getAccount(account._id, this::onAccountResult);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
    }

    public void result(String message) {
        _Message _message = null;
        Cert cert = null;
        if (message != null)
            _message = gson.fromJson(message, _Message.class);
        if (_message != null && callbackMethodName.equals(_message.method))
            cert = _message.params;
        if (getListener() != null) {
            boolean isCert = (cert != null && cert.result != null && cert.isCert());
            if (isCert) {
                if (isSamePhoneNumber(cert.tel_no))
                    requestAccount(cert);
                else
                    getListener().onError(-62); // 본인 인증 실패(Mismatch of phone number)
            } else
                getListener().onError(-1);
        }
    }

    @Override
    public void uninit() {
        gson = null;
        super.uninit();
    }
}
