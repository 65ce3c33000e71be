/*
 * Declares the view and presenter interfaces for an edit screen. The presenter takes the launching
 * Intent, the typed text, the chosen country name and picked phone numbers. It answers through the
 * view with initial UI state, phone number updates, error codes and the final id, text and nation
 * code.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.organization.service.data._ID;

public class EPCContract {
    public interface View {
        public void initUi(_ID id, String title, String hint, String cursor
                , List<String> contryNames, String selectedCountryName, List<String> phoneNumbers);
        public void updatUi(String title, String hint, String cursor);
        public void updatePhoneNumber(String phoneNumber);
        public void showErrorBox(int resultCode);
        public void setResult(_ID id, String data, String nationCode);
    }

    public interface Presenter {
        public void attachView(View view);
        public void detachView();
        public void init(Intent intent);
        public void clickConfirm();
        public void setInputText(String data);
        public void setCountryName(String countryName);
        public void onItemSelectedPhoneNumber(String phoneNumber);
    }
}
