package net.brabevel.oitalk.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test host stand-in: the phone's contacts provider (authority com.android.contacts), holding the
 * people a user saved on the phone. It answers the two tables the app reads: phone numbers
 * (Phone.CONTENT_URI, optionally only mobiles or one contact) and contacts (Contacts.CONTENT_URI).
 */
public class PhoneBookProvider extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>(); // {contact id, name, number, type}

    /** Puts the provider in place for this test with an empty phone book. */
    public static void install() {
        synchronized (rows) {
            rows.clear();
        }
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
    }

    /** A person saved with one mobile number, as the phone's contacts app would store it. */
    public static void add(String name, String mobile) {
        synchronized (rows) {
            rows.add(new Object[]{(long) rows.size() + 1, name, mobile, Phone.TYPE_MOBILE});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
        boolean contacts = uri.toString().startsWith(Contacts.CONTENT_URI.toString());
        if (!phones && !contacts) {
            return null;
        }
        if (projection == null) {
            projection = phones
                    ? new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        synchronized (rows) {
            for (Object[] row : rows) {
                if (selection != null && phones && !matches(selection, args, row)) {
                    continue;
                }
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    out[i] = column(projection[i], row, phones);
                }
                cursor.addRow(out);
            }
        }
        return cursor;
    }

    /** The two selections the app uses on phones: "data2=2" (mobiles) and "contact_id = ?". */
    private static boolean matches(String selection, String[] args, Object[] row) {
        String s = selection.replace(" ", "");
        if (s.equals(Phone.TYPE + "=" + Phone.TYPE_MOBILE)) {
            return ((Integer) row[3]) == Phone.TYPE_MOBILE;
        }
        if (s.equals(Phone.CONTACT_ID + "=?") && args != null && args.length == 1) {
            return String.valueOf(row[0]).equals(args[0]);
        }
        return true;
    }

    private static Object column(String name, Object[] row, boolean phones) {
        if (name.equals(Phone.CONTACT_ID) || name.equals(Contacts._ID)) {
            return row[0];
        }
        if (name.equals(Phone.DISPLAY_NAME)) {
            return row[1];
        }
        if (name.equals(Phone.NUMBER)) {
            return row[2];
        }
        if (name.equals(Phone.TYPE)) {
            return row[3];
        }
        if (name.equals(Contacts.HAS_PHONE_NUMBER)) {
            return 1;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
