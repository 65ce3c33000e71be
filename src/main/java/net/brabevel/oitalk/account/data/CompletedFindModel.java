/*
 * Holds the emails found for a transaction, keyed by address so that duplicates collapse, together
 * with the transaction id. getEmails copies the stored values into a new list.
 */
package net.brabevel.oitalk.account.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.api.model.Email;

public class CompletedFindModel {
    private Map<String, Email> emailMap = new HashMap<>();
    private String tranId = "";

    public CompletedFindModel(List<Email> emails, String tranId) {
        putEmails(emails);
        this.tranId = tranId;
    }

    /**
     * The order follows HashMap iteration, not the order in which emails were added. After uninit
     * the map is null and an empty list is returned.
     */
    public List<Email> getEmails() {
        List<Email> emails = new ArrayList<>();

        if(emailMap != null && !emailMap.isEmpty()){
            Email email = null;
            Iterator<String> it = emailMap.keySet().iterator();
            while(it.hasNext()){
                email = emailMap.get(it.next());
                if(email == null) continue;
                emails.add(email);
            }
        }

        return emails;
    }

    public String getTranId() {
        return tranId;
    }

    /**
     * Elements must be non-null, since email.email is read from each one. A later entry with the
     * same address replaces the earlier one, and a null or empty list changes nothing.
     */
    public void putEmails(List<Email> emails){
        if(emails == null || emails.isEmpty()) {
            return;
        }

        for(Email email : emails){
            emailMap.put(email.email, email);
        }
    }

    public void uninit() {
        if(emailMap != null) {
            emailMap.clear();
            emailMap = null;
        }
    }
}
