/*
 * Screen for editing a phone number, where a presenter owns the state and this activity only draws
 * it and forwards input. onCreate builds the views, then creates the presenter and either starts
 * it from the launching intent or restores it from saved state. The presenter fills the field and
 * the suggestion spinner through updateUi, and hands back the final value through setResult, which
 * returns it with an optional id and closes the screen. Typed text goes to presenter.setText, and
 * picking a suggestion copies it into the field. Text and selection listeners are attached in
 * onResume and detached in onPause, so input is forwarded only while the screen is in the
 * foreground.
 */
package net.brabevel.oitalk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.PhoneNumberSpinnerAdapter;
import net.brabevel.oitalk.account.data.EditPhoneNumberModel;
import net.brabevel.oitalk.account.presenter.EditPhoneNumberContract;
import net.brabevel.oitalk.account.presenter.EditPhoneNumberPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.customview.textview.EditTextView;

public class EditPhoneNumberActivity extends BasePermissionActivityV2 implements AdapterView.OnItemSelectedListener, EditPhoneNumberContract.View{
    /**
     * Set to null in onDestroy; updateUi and onItemSelected check for null, so calls after
     * destruction do nothing.
     */
    private EditTextView.Builder phoneNumberField = null;
    private AppCompatSpinner countrySpinner = null;
    private AppCompatSpinner phoneNumberSpinner = null;
    private EditPhoneNumberContract.Presenter presenter = null;

    private void initView(){
        // Phone keypad input capped at 50 characters, with no clear button and a transparent
        // background; every edit is passed to setPhoneText.
        phoneNumberField = ((EditTextView.Builder) ((EditTextView.Builder) EditTextView.with(this).setView(findViewById(R.id.et_phone)).setHint(getString(R.string.label_phone_number_hint)).setClearButtonActived(false).setBackgroundColor(R.color.color_transparent).setInputType(InputType.TYPE_CLASS_PHONE)).setMaxLength(50)).setOnEditTextViewListener(s -> setPhoneText(s)).build();
        countrySpinner = findViewById(R.id.spinner);
        phoneNumberSpinner = findViewById(R.id.spinner1);

        if(countrySpinner != null){
            // The country spinner is filled with the display country list, then disabled below so
            // it only shows a value and cannot be changed.
            countrySpinner.setAdapter(new CountryCodeSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, CountryCodes.getInstance().getDisplayCountries()));
        }
        if(countrySpinner != null){
            countrySpinner.setEnabled(false);
            countrySpinner.setClickable(false);
            // The adapter is also marked not clickable, in addition to the spinner itself.
            if(countrySpinner.getAdapter() != null){
                ((CountryCodeSpinnerAdapter)countrySpinner.getAdapter()).setClickable(false);
            }
        }
        // Starts empty; updateUi fills it with the numbers the presenter supplies.
        phoneNumberSpinner.setAdapter(new PhoneNumberSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, new ArrayList<>()));
    }

    private void setPhoneText(String text){
        // Text events that arrive before setPresenter in onCreate, or after onDestroy, are
        // dropped.
        if(presenter == null) return;
        presenter.setText(text);
    }

    private void onDoneClicked(View view){
        if(presenter != null) presenter.clickDone();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.EditTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone_number);
        initView();

        // The presenter is created after initView, so any view callback it makes during onStart or
        // restore finds the widgets already built.
        setPresenter(new EditPhoneNumberPresenter(this, new EditPhoneNumberModel(this)));
        // A null bundle means a fresh launch and reads the intent; otherwise the activity is being
        // recreated and the presenter reloads its saved state.
        if(savedInstanceState == null){
            presenter.onStart(getIntent());
        }
        else{
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        phoneNumberField = null;

        if(presenter != null) {
            presenter.onDestroy();
        }
        // Dropping the presenter makes the null checks in the other callbacks skip work once the
        // screen is gone.
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections from a country adapter are ignored; only the suggestion spinner changes the
        // field.
        if(parent.getAdapter() instanceof CountryCodeSpinnerAdapter){
        }
        else if(parent.getAdapter() instanceof PhoneNumberSpinnerAdapter){
            if(phoneNumberField != null){
                // Reads the chosen entry from the suggestion adapter by position and writes it
                // into the field, which in turn reaches the presenter through the text listener
                // while it is attached.
                phoneNumberField.setText((String)phoneNumberSpinner.getAdapter().getItem(position), true);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        if(phoneNumberField != null){
            // Paired with addTextChangedListener in onResume; both listeners must be re-attached
            // there or input stops reaching the presenter.
            phoneNumberField.removeTextChangedListener();
        }

        if(phoneNumberSpinner != null) {
            phoneNumberSpinner.setOnItemSelectedListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to an empty title if the presenter is already gone.
        setTitle(presenter != null ? presenter.getTitle(): "");
        if(phoneNumberField != null){
            phoneNumberField.addTextChangedListener();
        }

        if(phoneNumberSpinner != null) {
            phoneNumberSpinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View menuLayout) {
        // Only a FrameLayout host gets the done button; any other view is left as it is.
        if(!(menuLayout instanceof FrameLayout)) return;
        menuLayout.setVisibility(View.VISIBLE);
        FrameLayout fly = (FrameLayout)menuLayout;
        View view = LayoutInflater.from(menuLayout.getContext()).inflate(R.layout.layout_main_action_menu, null);
        fly.addView(view);
        FrameLayout doneBtn = view.findViewById(R.id.btn_text);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(v -> onDoneClicked(v));
    }

    @Override
    public void setPresenter(EditPhoneNumberContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(Serializable id, String phoneNumber) {
        Intent data = new Intent();
        // The id extra is added only when present, while "data" is always set, even to null.
        if(id != null){
            data.putExtra("_id", id);
        }
        data.putExtra("data", phoneNumber);
        // Returns RESULT_OK to the caller and closes the screen straight away.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void showErrorBox(int errorCode, String... args) {

    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void startProgress() {
        if(presenter == null) return;
        // The presenter keeps the id returned by showProgress so it can later pass it to
        // stopProgress, which resets it to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 cb) {
        hideProgress(progressId, cb);
        if(presenter != null){
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void updateUi(String phoneNumber, List<String> phoneNumberSet) {
        // The suggestion list is updated only when the field exists, and the stored list is
        // replaced with phoneNumberSet.
        if(phoneNumberField != null){
            phoneNumberField.setText(phoneNumber, true);
            if(phoneNumberSpinner != null && phoneNumberSpinner.getAdapter() != null){
                ((PhoneNumberSpinnerAdapter)phoneNumberSpinner.getAdapter()).setItems(phoneNumberSet, true);
            }
        }
    }
}
