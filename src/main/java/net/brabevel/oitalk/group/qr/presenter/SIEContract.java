/*
 * Declares the interfaces for a step that collects one extra text value, etc0. This step passes
 * all registration data on to the next screen.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

public class SIEContract {
    public interface View {
        void updateUi(String groupName, String label, String sentence);
        void showErrorBox(int errorCode, String label);
        /**
         * Carries the whole registration state forward, since this step keeps nothing after
         * handing off.
         */
        void startNextStepActivity(String groupId, String groupName, String type, List<String> codeNums, RequestJoin requestJoin, Ui ui, List<String> deptids, String etc0);
    }

    public interface Presenter {
        void attachView(SIEContract.View view);
        void detachView();
        void init(Intent intent);
        void clickNextStep();
        void setEtc0(String etc0);
    }
}
