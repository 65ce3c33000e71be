package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;
import net.brabevel.oitalk.api.model.UserUsageHistory;

/**
 * Converts model objects to and from rows of the local database through a single SQLiteHelper
 * built from the application context.
 */
public class DBManager {
     private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

     /**
      * Mileage is stored as text. An empty or null value reads as 0, while non-numeric text throws
      * NumberFormatException.
      */
     private Employee readEmployee(Cursor cursor) {
          Employee employee = new Employee();
          employee._id = readString(cursor, "employee_id");
          employee.company_id = readString(cursor, "company_id");
          employee.chapter_id = readString(cursor, "chapter_id");
          employee.name = readString(cursor, "name");
          employee.lower_name = readString(cursor, "lower_name");
          employee.mobi_phone = readString(cursor, "mobi_phone");
          employee.mobi_e164 = readString(cursor, "mobi_e164");
          String strMileage = readString(cursor, "mileage");
          employee.mileage = isEmptyString(strMileage) ? 0 : Integer.parseInt(strMileage);
          employee.memo = readString(cursor, "memo");
          employee.reg_state = getIntColumn(cursor, "reg_state");
          employee.register_id = readString(cursor, "register_id");
          employee.register_name = readString(cursor, "regsiter_name");
          employee.update_dt = readString(cursor, "update_dt");
          employee.updater_id = readString(cursor, "updater_id");
          employee.updater_name = readString(cursor, "updater_name");

          return employee;
     }

     private ContentValues employeeToValues(Employee employee) {
          ContentValues values = new ContentValues();
          values.put("employee_id", employee._id);
          values.put("company_id", employee.company_id);
          values.put("chapter_id", employee.chapter_id);
          values.put("name", employee.name);
          values.put("lower_name", employee.lower_name);
          values.put("mobi_phone", employee.mobi_phone);
          values.put("mobi_e164", employee.mobi_e164);
          // Mileage is stored as text, for example 1500 becomes "1500", and readEmployee parses it
          // back. A null mileage leaves the column out of the values rather than writing NULL.
          if (employee.mileage != null)
               values.put("mileage", employee.mileage.toString());
          values.put("memo", employee.memo);
          values.put("reg_state", employee.reg_state);
          values.put("register_id", employee.register_id);
          values.put("register_name", employee.register_name);
          values.put("update_dt", employee.update_dt);
          values.put("updater_id", employee.updater_id);
          values.put("updater_name", employee.updater_name);

          return values;
     }


     /**
      * Charge and Use are always present on the result. An empty or null charge_value, use_value
      * or remainder reads as 0, while non-numeric text throws NumberFormatException.
      */
     private UsageMileageLog readUsageMileageLog(Cursor cursor) {
          UsageMileageLog obj = new UsageMileageLog();

          obj._id = readString(cursor, "usage_mileage_log_id");
          obj.account_id= readString(cursor, "account_id");
          obj.type= readString(cursor, "type");

          if (obj.charge == null)
               obj.charge = new Charge();

          String strVal = readString(cursor, "charge_value");
          obj.charge.value= isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.charge.ref_id = readString(cursor, "charge_ref_id");

          if (obj.use == null)
               obj.use = new Use();

          strVal = readString(cursor, "use_value");
          obj.use.value = isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.use.ref_id = readString(cursor, "use_ref_id");

          strVal = readString(cursor, "remainder");
          obj.remainder = isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     /**
      * A null charge or use, or a null field inside them, leaves those columns out of the values
      * entirely. Numbers are written as decimal text.
      */
     private ContentValues usageMileageLogToValues(UsageMileageLog obj) {
          ContentValues values = new ContentValues();

          values.put("usage_mileage_log_id", obj._id);
          values.put("account_id", obj.account_id);
          values.put("type", obj.type);
          if (obj.charge != null) {
               if (obj.charge.value != null)
                    values.put("charge_value", obj.charge.value.toString());
               if (obj.charge.ref_id != null)
                    values.put("charge_ref_id", obj.charge.ref_id);
          }

          if (obj.use != null) {
               if (obj.use.value != null)
                    values.put("use_value", obj.use.value.toString());
               if (obj.use.ref_id != null)
                    values.put("use_ref_id", obj.use.ref_id);
          }

          if (obj.remainder != null)
               values.put("remainder", obj.remainder.toString());
          values.put("reg_dt", obj.reg_dt);

          return values;
     }



     private ExtendCar readExtendCar(Cursor cursor) {
          ExtendCar obj = new ExtendCar();

          obj._id = readString(cursor, "extend_car_id");
          obj.group_id = readString(cursor, "group_id");
          obj.account_id = readString(cursor, "account_id");
          obj.state = readString(cursor, "state");
          obj.car_num = readString(cursor, "car_num");
          obj.car_4digit = readString(cursor, "car_4digit");
          obj.recv_phone_e164 = readString(cursor, "recv_phone_e164");
          obj.safe_phone_e164 = readString(cursor, "safe_phone_e164");
          obj.update_dt = readString(cursor, "update_dt");
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     private ContentValues extendCarToValues(ExtendCar obj) {
          ContentValues values = new ContentValues();
          values.put("extend_car_id", obj._id);
          values.put("group_id", obj.group_id);
          values.put("account_id", obj.account_id);
          values.put("state", obj.state);
          values.put("car_num", obj.car_num);
          values.put("car_4digit", obj.car_4digit);
          values.put("recv_phone_e164", obj.recv_phone_e164);
          values.put("safe_phone_e164", obj.safe_phone_e164);
          values.put("update_dt", obj.update_dt);
          values.put("reg_dt", obj.reg_dt);

          return values;
     }


     /**
      * The area id comes from the caller, not from the Driver, so the same driver can be written
      * under several areas.
      */
     private ContentValues driverToValues(String areaID, Driver obj) {
          ContentValues values = new ContentValues();
          values.put("oidriver_area_id", areaID);
          values.put("phone_e164", obj.phone_e164);
          values.put("name", obj.name);

          return values;
     }



     /**
      * The value column must hold decimal text here. Unlike the other numeric fields it has no
      * empty check, so an empty or null value makes Integer.parseInt throw NumberFormatException.
      */
     private Exchange readExchange(Cursor cursor) {
          Exchange obj = new Exchange();

          obj._id = readString(cursor, "exchange_id");
          obj.type = readString(cursor, "type");
          obj.requester_id = readString(cursor, "requester_id");
          obj.requester_name = readString(cursor, "requester_name");
          obj.mobi_e164 = readString(cursor, "mobi_e164");
          obj.value = Integer.parseInt(readString(cursor, "value"));

          if (obj.bank == null)
               obj.bank = new Bank();
          obj.bank.num = readString(cursor, "bank_num");
          obj.bank.name = readString(cursor, "bank_name");
          obj.bank.account_name = readString(cursor, "bank_account_name");

          obj.state = readString(cursor, "state");
          obj.reason = readString(cursor, "reason");
          obj.changer_id = readString(cursor, "changer_id");
          obj.changer_name = readString(cursor, "changer_name");
          obj.update_dt = readString(cursor, "update_dt");
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     private ContentValues exchangeToValues(Exchange obj) {
          ContentValues values = new ContentValues();

          values.put("exchange_id", obj._id);
          values.put("type", obj.type);
          values.put("requester_id", obj.requester_id);
          values.put("requester_name", obj.requester_name);
          values.put("mobi_e164", obj.mobi_e164);
          // The value is stored as an integer here, while mileage and the usage log values are
          // stored as text.
          if (obj.value != null)
               values.put("value", obj.value.intValue());
          // Bank columns are written only when a bank is attached, so a missing bank leaves them
          // out of the values.
          if (obj.bank != null) {
               values.put("bank_num", obj.bank.num);
               values.put("bank_name", obj.bank.name);
               values.put("bank_account_name", obj.bank.account_name);
          }
          values.put("state", obj.state);
          values.put("reason", obj.reason);
          values.put("changer_id", obj.changer_id);
          values.put("changer_name", obj.changer_name);
          values.put("update_dt", obj.update_dt);
          values.put("reg_dt", obj.reg_dt);

          return values;
     }

     /**
      * The column names carry an emoticon_ prefix, so the cursor must select them under these
      * exact names.
      */
     private Emoticon readEmoticon(Cursor cursor) {
          Emoticon obj = new Emoticon();

          obj._id = readString(cursor, "emoticon_id");
          obj.tag = readString(cursor, "emoticon_tag");
          obj.xh_url = readString(cursor, "emoticon_xh_url");
          obj.xhx2_url = readString(cursor, "emoticon_xhx2_url");
          obj.xhx3_url = readString(cursor, "emoticon_xhx3_url");
          obj.update_dt = readString(cursor, "emoticon_update_dt");

          return obj;
     }


     private UrlPreview readUrlPreview(Cursor cursor) {
          UrlPreview obj = new UrlPreview();

          obj.id = readString(cursor, "url_id");
          obj.url = readString(cursor, "url");
          obj.type = readString(cursor, "type");
          obj.title = readString(cursor, "title");
          obj.img_url = readString(cursor, "image_url");
          obj.description = readString(cursor, "description");
          obj.site_name = readString(cursor, "site_name");
          obj.updated_time = readString(cursor, "updated_time");
          obj.reg_dt = readString(cursor, "reg_dt");

          // These flags are not stored in a column; every preview read from a row is marked done
          // and successful.
          obj.is_done = true;
          obj.is_succ = true;

          return obj;
     }

     /**
      * Photo columns are read only when obj.photo is already non-null; no Photo is created here.
      * Each row also triggers a separate getChildrensSub lookup for its children.
      */
     private Department readDepartment2(Cursor cursor) {
          Department obj = new Department();

          obj._id = readString(cursor, "department_id");
          obj.group_id = readString(cursor, "group_id");
          obj.creator_id = readString(cursor, "creator_id");
          obj.name = readString(cursor, "name");
          obj.lower_name = readString(cursor, "lower_name");
          if (obj.photo != null) {
               obj.photo.url = readString(cursor, "photo_url");
               obj.photo.thumb_url = readString(cursor, "photo_thumb_url");
               obj.photo.width = getIntColumn(cursor, "photo_width");
               obj.photo.height = getIntColumn(cursor, "photo_height");
               obj.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
               obj.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
               obj.photo.pattern_name = readString(cursor, "photo_pattern_name");
               obj.photo.large_url = readString(cursor, "photo_large_url");
               obj.photo.large_size = getLongColumn(cursor, "photo_large_size");
          }
          obj.desc = readString(cursor, "desc");
          // isPrivate and deleted are stored as integers and turned back into booleans.
          obj.isPrivate = toBoolean(getIntColumn(cursor, "isPrivate"));
          obj.root_id = readString(cursor, "root_id");
          obj.parent_id = readString(cursor, "parent_id");
          obj.children = getChildrensSub(obj._id);
          obj.order = getIntColumn(cursor, "_order");
          obj.reg_dt = readString(cursor, "reg_dt");
          obj.update_dt = readString(cursor, "update_dt");
          obj.deleted = toBoolean(getIntColumn(cursor, "deleted"));
          obj.group_user_count = readString(cursor, "group_user_count");


          return obj;
     }


     private UserUsageHistory readUserUsageHistory(Cursor cursor) {
          UserUsageHistory obj = new UserUsageHistory();

          obj.group_id = readString(cursor, "group_id");
          obj.date = readString(cursor, "date");
          obj.date_of_day= readString(cursor, "date_of_day");
          obj.reg_dt= readString(cursor, "reg_dt");
          obj.view_time= getIntColumn(cursor, "view_time");

          return obj;
     }


     // Returns the stored download id for a file, or -1 if there is none.
     private long getDownloadId(String file_id) {
          if (dbHelper == null) {
               return -1;
          }
          Cursor cursor = null;
          long id = -1;

          try {
               String sql = "select download_id from download_file_info where file_id = ?";
               // String.valueOf turns a null file_id into the text "null", which is then bound as
               // the argument.
               cursor = dbHelper.select(sql, new String[]{String.valueOf(file_id)});

               // Only the first matching row is used, and any later duplicates for the same
               // file_id are ignored.
               if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("download_id"));
               }
          } finally {
               // The cursor is closed even when the query or read throws.
               closeCursor(cursor);
          }

          return id;
     }

     /**
      * The key must be a column in the cursor's projection.
      */
     private double readDouble(Cursor cursor, String key) {
          return cursor.getDouble(cursor.getColumnIndex(key));
     }

     private float readFloat(Cursor cursor, String key) {
          return cursor.getFloat(cursor.getColumnIndex(key));
     }

     /**
      * Returns the helper held by the shared instance from getInstance().
      */
     public static SQLiteHelper sqlHelper(){
          return getInstance().dbHelper;
     }

     private boolean isEmptyString(String value) {
          return TextUtils.isEmpty(value);
     }

     /**
      * A null or empty list returns false. Each item must be non-null, and a null value never
      * matches because String.equals(null) is false.
      */
     private boolean containsString(List<String> model, String value) {
          if (model != null && !model.isEmpty())
          {
               for (String item:model) {
                    if (item.equals(value))
                         return true;
               }
          }

          return false;
     }


}
