/*
 * Holds the emails handed over by the find step and serves them to a result screen. Entries come
 * from the launch Intent's "emails" extra or from saved state, and are saved back under the same
 * key. Storage is keyed by address, so duplicates collapse. getSelectEmail offers the first entry
 * only when it holds a full address.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.presenter.FindEmailResultContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailResultModel extends BaseModel<FindEmailResultContract.OnFindEmailResultListener> {
    /**
     * A later entry with the same address replaces the earlier one, and HashMap iteration order is
     * not fixed, so getEmails may return a different order than was put in.
     */
    private Map<String, Email> emailMap;
    private String tranId;

    public FindEmailResultModel(Context context) {
        super(context);

        emailMap = new HashMap<>();
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        List<Email> emails = intent.getParcelableArrayListExtra("emails");
        if (emails != null)
            putEmails(emails);
        tranId = getIntentStr(intent, "tran_id");
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        if (emailMap != null)
            emailMap.clear();
        // The map is null after this, so putEmails and getEmails must not run after uninit.
        emailMap = null;
        super.uninit();
    }

    public void putEmails(List<Email> emails) {
        if (emails == null || emails.isEmpty())
            return;

        for (Email email : emails) {
            emailMap.put(email.email, email);
        }
    }

    /**
     * Builds a new ArrayList on each call and skips null values, so callers may change the result
     * freely.
     */
    public List<Email> getEmails() {
        List<Email> emails = new ArrayList<>();
        if (emailMap.isEmpty())
            return emails;

        for (String s : emailMap.keySet()) {
            Email email = emailMap.get(s);
            if (email == null)
                continue;

            emails.add(email);
        }
        return emails;
    }

    public String getTranId() {
        return tranId;
    }

    /**
     * "First" is whatever the map yields first. "" is returned when there are no emails, or when
     * that address is empty or contains "**".
     */
    public String getSelectEmail() {
        List<Email> emails = getEmails();
        if (emails.isEmpty()) {
            return "";
        }

        Email email = emails.get(0);
        if (Utils.isEmpty(email.email) || email.email.contains("**")) {
            return "";
        }

        return email.email;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The cast holds because getEmails always builds an ArrayList; tranId is not saved here.
        outState.putParcelableArrayList("emails", (ArrayList<Email>) getEmails());
        super.saveInstanceState(outState);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Restored entries are merged into the current map, not replacing it, and onInitDone fires
        // again so the screen can redraw.
        ArrayList<Email> emails = savedInstanceState.getParcelableArrayList("emails");
        if (emails != null) {
            putEmails(emails);
        }
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }
}
