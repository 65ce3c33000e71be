/*
 * Holds one identity-verification record per account in the cert table, keyed by account_id. add
 * works as an upsert: it checks exist, then either inserts a row or updates the existing one. get
 * maps the first matching row back into a Cert through toCert. buildCertValues and toCert share
 * the same column names, so a field added to one must be added to the other.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.api.model.Cert;

public class CertDB extends BaseDB {

    /**
     * Each column goes through the guarded getString, so null columns and failed reads both come
     * back as empty strings.
     */
    private Cert toCert(@NonNull Cursor cursor) {
        Cert cert = new Cert();
        cert.org_type = getString(cursor, "org_type");
        cert.enc_msg = getString(cursor, "enc_msg");
        cert.cert_num = getString(cursor, "cert_num");
        cert.date = getString(cursor, "date");
        cert.ci = getString(cursor, "ci");
        cert.di = getString(cursor, "di");
        cert.tel_no = getString(cursor, "tel_no");
        cert.tel_com_cd = getString(cursor, "tel_com_cd");
        cert.birthday = getString(cursor, "birthday");
        cert.nation = getString(cursor, "nation");
        cert.sex = getString(cursor, "sex");
        cert.name = getString(cursor, "name");
        cert.result = getString(cursor, "result");
        cert.cert_met = getString(cursor, "cert_met");
        cert.ip = getString(cursor, "ip");
        cert.m_name = getString(cursor, "m_name");
        cert.m_birthDay = getString(cursor, "m_birthDay");
        cert.m_gender = getString(cursor, "m_gender");
        cert.plus_info = getString(cursor, "plus_info");
        return cert;
    }

    /**
     * Only account_id is normalized. Cert fields are stored as they are, nulls included.
     */
    private ContentValues buildCertValues(String account_id, Cert cert) {
        ContentValues values = new ContentValues();
        values.put("account_id", getString(account_id));
        values.put("org_type", cert.org_type);
        values.put("enc_msg", cert.enc_msg);
        values.put("cert_num", cert.cert_num);
        values.put("date", cert.date);
        values.put("ci", cert.ci);
        values.put("di", cert.di);
        values.put("tel_no", cert.tel_no);
        values.put("tel_com_cd", cert.tel_com_cd);
        values.put("birthday", cert.birthday);
        values.put("nation", cert.nation);
        values.put("sex", cert.sex);
        values.put("name", cert.name);
        values.put("result", cert.result);
        values.put("cert_met", cert.cert_met);
        values.put("ip", cert.ip);
        values.put("m_name", cert.m_name);
        values.put("m_birthDay", cert.m_birthDay);
        values.put("m_gender", cert.m_gender);
        values.put("plus_info", cert.plus_info);
        return values;
    }

    public static CertDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The return value differs by path: the new row id when inserting, and the updated row count
     * when the account already had a row.
     */
    public long add(String account_id, Cert cert) {
        ContentValues contentValues = buildCertValues(account_id, cert);
        if (!exist(account_id)) {
            return insert("cert", contentValues);
        } else {
            return (long)set(account_id, contentValues);
        }
    }

    public boolean delete() {
        return delete("cert", null, null);
    }

    /**
     * Overrides BaseDB's single-argument delete, so delete(x) here removes the row for account x
     * instead of clearing a table named x.
     */
    @Override
    public boolean delete(String account_id) {
        return delete("cert", " account_id = ? ", new String[] { account_id });
    }

    /**
     * True when count(*) for the account is above zero. Also false when the cursor is null.
     */
    public boolean exist(String account_id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String query = "select count(*) from cert where account_id = '" + escapeSql(account_id) + "' ";
            cursor = select(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) result = true;
                    if (cursor.getInt(0) <= 0) result = false;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns null when the account has no row. If several rows match, only the first is read.
     */
    public Cert get(String account_id) {
        Cert cert = null;
        Cursor cursor = null;
        try {
            String sql = " select * from cert where account_id = '" + escapeSql(account_id) + "'";
            cursor = select(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cert = toCert(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return cert;
    }

    /**
     * Writes the given values over every row of the account and returns the affected row count.
     */
    public int set(String account_id, ContentValues values) {
        return update("cert", values, " account_id = ? ", new String[] { account_id });
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, once, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final CertDB INSTANCE = new CertDB();
    }
}
