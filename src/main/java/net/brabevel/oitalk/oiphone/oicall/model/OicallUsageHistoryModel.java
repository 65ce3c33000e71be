/*
 * Adds nothing to BaseModel beyond binding it to the OicallUsageHistoryContract listener type. The
 * constructor and each of the four lifecycle overrides (init, restoreInstanceState,
 * saveInstanceState, uninit) only call the superclass, so all state and listener handling happens
 * there.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallUsageHistoryContract;

public class OicallUsageHistoryModel extends BaseModel<OicallUsageHistoryContract.OnOicallUsageHistoryListener> {
    public OicallUsageHistoryModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        super.saveInstanceState(savedInstanceState);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
