/*
 * Routes keypad presses from the setup view into ScreenLockModel and turns the model's listener
 * callbacks into view updates. onStart must run before any input so that init sets ENTER.
 * onDestroy tears the model down and drops both references, after which isFinished makes every
 * click and callback a no-op.
 */
package net.brabevel.oitalk.settings.screenlock.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.screenlock.model.ScreenLockModel;

public class ScreenLockPresenter implements ScreenLockContract.Presenter, ScreenLockContract.OnScreenLockListener {
    private ScreenLockContract.View view;
    private ScreenLockModel         model;

    public ScreenLockPresenter(ScreenLockContract.View view, ScreenLockModel model) {
        this.view = view;
        this.model = model;

        // Registers itself so the model's callbacks come back to this presenter.
        this.model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;

        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // uninit cancels pending handler posts before the references are cleared.
        if (model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public void setProgressId(int key) {

    }

    @Override
    public void clickKey(int value) {
        if (isFinished()) {
            return;
        }

        // Presses are ignored while the list is full, which covers the 500 ms before the scheduled
        // clear and every press after CORRECT.
        if (! model.isFull()) {
            model.addDigit(value);

            if (model.isFull()) {
                model.setStatusChanged();

                // Anything other than CORRECT means a first entry was taken or a re-entry failed;
                // getMsg supplies the prompt or error, and the digits stay full until onClearDone.
                if (! model.isEqualsStatus(ScreenLockModel.Status.CORRECT)) {
                    view.updateUi(model.getDigits(), model.getMsg());
                    return;
                }
            }

            // Also reached for CORRECT, where the result waits for onSaveDone 200 ms later.
            view.updateUi(model.getDigits());
        }
    }

    @Override
    public void clickDel() {
        if (isFinished()) {
            return;
        }

        model.removeDigit();

        view.updateUi(model.getDigits());
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null);
    }

    @Override
    public void onError(int errCode) {

    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getDigits());
    }

    @Override
    public void onClearDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getDigits());
    }

    @Override
    public void onIncorrectPasscode() {
        if (isFinished()) {
            return;
        }

        view.vibrate();
    }

    @Override
    public void onSaveDone() {
        if (isFinished()) {
            return;
        }

        view.setResult(true);
    }

}
