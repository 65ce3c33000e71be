/*
 * Collects contact fields into an ACTION_INSERT intent for the contacts app and then launches it.
 * Each add method trims its value, with null becoming an empty string. It writes the value either
 * as named intent extras or, when usesContentValues returns true, as a ContentValues row that
 * build attaches as the Insert.DATA list. The list and map overloads feed vCard properties or
 * value-to-type maps through the single-value methods. build or build(int) must come last, and
 * every method returns this cast to T so a subclass can chain calls.
 */
package net.brabevel.common.vcard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;

public class AddContactBuilder<T extends AddContactBuilder> {
    private Context context = null;
    private Intent intent = null;
    private List<ContentValues> contentValuesList = null;
    /**
     * These count how many emails and phones took an intent slot. The count picks the primary,
     * secondary or tertiary extra and stops rising at 3.
     */
    private int emailCount = 0;
    private int phoneCount = 0;
    /**
     * Maps lowercase type names to the integer sent as phone_type for the first phone. The lookup
     * is case-sensitive, so "CELL" misses and falls back to 2.
     */
    private Map<String, Integer> phoneTypeCodes = new HashMap<String, Integer>() {{
        put("cell", 2);
        put("home", 1);
        put("work", 3);
        put("car", 9);
        put("fax", 4);
        put("isdn", 11);
    }};

    public AddContactBuilder(Context context) {
        this.context = context;
        intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        // The list exists only in content-values mode. build checks it for null to decide whether
        // to attach DATA.
        if (usesContentValues() == true) {
            contentValuesList = new ArrayList<>();
        }
    }

    private boolean usesContentValues() {
        return false;
    }

    public T addAddress(String streetAddress, String type) {
        String _streetAddress = (streetAddress != null) ? streetAddress.trim() : "";

        if (usesContentValues() == true) {
            ContentValues values = new ContentValues();

            values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
            values.put("data1", _streetAddress);
            values.put("data2", type);

            contentValuesList.add(values);
        } else {
            // Intent mode has a single postal slot, so each call replaces the previous address and
            // type; only the last one added is sent.
            intent.putExtra("postal", _streetAddress);
            intent.putExtra("postal_type", type);
        }

        return (T) this;
    }

    public T addAddressAll(List<Address> addressList) {
        if (addressList != null && addressList.isEmpty() == false) {
            for (Address addr : addressList) {
                // A property without a TYPE parameter passes null as the type.
                addAddress(addr.getStreetAddress(), addr.getParameter("TYPE"));
            }
        }

        return (T) this;
    }

    public T addAddressAll(Map<String, String> addressList) {
        if (addressList != null && addressList.isEmpty() == false) {
            // Keys are the addresses and values their types. The map's iteration order decides
            // which entry is applied last and so kept.
            for (String addr : addressList.keySet()) {
                addAddress(addr, addressList.get(addr));
            }
        }

        return (T) this;
    }

    public T addContactName(String contactName) {
        String _contactName = (contactName != null) ? contactName.trim() : "";
        intent.putExtra("name", _contactName);
        return (T) this;
    }

    public T addEmail(String address, String type) {
        String _address = (address != null) ? address.trim() : "";

        if (usesContentValues() == true) {
            ContentValues values = new ContentValues();

            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            values.put("data1", _address);
            values.put("data2", type);

            contentValuesList.add(values);
        } else {
            // The counter chooses the slot: 0 is primary, 1 secondary and 2 tertiary. From the
            // fourth email on, default returns before the increment, so that email is dropped and
            // emailCount stays 3.
            switch (emailCount) {
                case 0:
                    intent.putExtra("email", _address);
                    intent.putExtra("email_type", type);
                    break;
                case 1:
                    intent.putExtra("secondary_email", _address);
                    intent.putExtra("secondary_email_type", type);
                    break;
                case 2:
                    intent.putExtra("tertiary_email", _address);
                    intent.putExtra("tertiary_email_type", type);
                    break;
                default:
                    return (T) this;
            }
        }

        emailCount++;
        return (T) this;
    }

    public T addEmailAll(List<Email> emailList) {
        if (emailList != null && emailList.isEmpty() == false) {
            for (Email em : emailList) {
                addEmail(em.getValue(), em.getParameter("TYPE"));
            }
        }

        return (T) this;
    }

    public T addEmailAll(Map<String, String> emailList) {
        if (emailList != null && emailList.isEmpty() == false) {
            // Keys are addresses and values their types. The map's iteration order decides which
            // three entries take the slots.
            for (String em : emailList.keySet()) {
                addEmail(em, emailList.get(em));
            }
        }

        return (T) this;
    }

    public T addPhoneNumber(String phoneNumber, String type) {
        String _phoneNumber = (phoneNumber != null) ? phoneNumber.trim() : "";

        Debug.trace("***** addPhoneNumber = " + phoneNumber);

        if (usesContentValues() == true) {
            ContentValues values = new ContentValues();

            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            values.put("data1", _phoneNumber);
            values.put("data2", type);

            contentValuesList.add(values);
        } else {
            int typeCode = 0;

            // Only the first phone's type is turned into an integer code. The second and third get
            // the type string as given. A fourth number onward returns early and is ignored, as
            // with emails.
            switch (phoneCount) {
                case 0:
                    // unknown types fall back to mobile (2)
                    typeCode = phoneTypeCodes.containsKey(type) ?
                        phoneTypeCodes.get(type) : 2;
                    intent.putExtra("phone", _phoneNumber);
                    intent.putExtra("phone_type", typeCode);
                    break;
                case 1:
                    intent.putExtra("secondary_phone", _phoneNumber);
                    intent.putExtra("secondary_phone_type", type);
                    break;
                case 2:
                    intent.putExtra("tertiary_phone", _phoneNumber);
                    intent.putExtra("tertiary_phone_type", type);
                    break;
                default:
                    return (T) this;
            }
        }

        phoneCount++;
        return (T) this;
    }

    public T addPhoneNumberAll(List<Telephone> phoneList) {
        if (phoneList != null && phoneList.isEmpty() == false) {
            for (Telephone phone : phoneList) {
                addPhoneNumber(phone.getText(), phone.getParameter("TYPE"));
            }
        }

        return (T) this;
    }

    public T addPhoneNumberAll(Map<String, String> phoneList) {
        if (phoneList != null && phoneList.isEmpty() == false) {
            // Keys are numbers and values their types. The map's iteration order decides which
            // entry becomes the primary phone.
            for (String phone : phoneList.keySet()) {
                addPhoneNumber(phone, phoneList.get(phone));
            }
        }

        return (T) this;
    }

    public T build() {
        if (contentValuesList != null) {
            // This runs only in content-values mode. The raw cast passes the ContentValues list as
            // the Parcelable list the extra expects.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                (ArrayList) contentValuesList);
        }

        try {
            // Any launch failure, such as no activity handling the intent, is printed and
            // swallowed, so the caller sees no error.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) this;
    }

    public T build(int requestCode) {
        if (contentValuesList != null) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                (ArrayList) contentValuesList);
        }

        try {
            // A result can only be requested through an Activity. With any other context nothing
            // is launched and no error is raised.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) this;
    }
}
