/*
 * Keeps a local SQLite copy of each group's department tree, split across several tables. There is
 * a full department table with its child links, a lighter department_name table, department_sub
 * and department_children_sub for the user's own departments, and per-group rows for sync dates
 * and the user total count. Sync batches come in through addDepts or addDeptNames. Each one
 * applies deletions and upserts inside one transaction and then stamps the group's sync date.
 * Readers build Department and Children objects from cursor rows. Each department read runs a
 * second query to load its child list.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Children;
import net.brabevel.oitalk.api.model.Department;

/**
 * Used through the single instance from getInstance; the class keeps no per-instance state beyond
 * what BaseDB holds.
 */
public class DepartmentDB extends BaseDB {

	/**
	 * Quotes a value as an SQL string literal with embedded single quotes doubled, so it can be
	 * concatenated into a query. String.valueOf turns a null argument into the text null, so it
	 * compares as that word rather than as SQL NULL.
	 */
	private static String literal(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Reads only the two child columns from the cursor's current row; the caller positions the
	 * cursor.
	 */
	private Children readChildren(Cursor cur) {
		Children children = new Children();

		children._id = getString(cur, "children_id");
		children.name = getString(cur, "children_name");

		return children;
	}

	/**
	 * Maps the cursor's current row to a Department using the column names that toContentValues
	 * writes. The same mapping serves the department, department_name and department_sub tables.
	 */
	private Department readDepartment(Cursor cur) {
		Department department = new Department();

		department._id = getString(cur, "department_id");
		department.group_id = getString(cur, "group_id");
		department.creator_id = getString(cur, "creator_id");
		department.name = getString(cur, "name");
		department.lower_name = getString(cur, "lower_name");
		// The photo columns are copied only when the freshly built Department already holds a
		// photo object.
		if (department.photo != null) {
			department.photo.url = getString(cur, "photo_url");
			department.photo.thumb_url = getString(cur, "photo_thumb_url");
			department.photo.width = getInt(cur, "photo_width");
			department.photo.height = getInt(cur, "photo_height");
			department.photo.thumb_width = getInt(cur, "photo_thumb_width");
			department.photo.thumb_height = getInt(cur, "photo_thumb_height");
			department.photo.pattern_name = getString(cur, "photo_pattern_name");
			department.photo.large_url = getString(cur, "photo_large_url");
			department.photo.large_size = getLong(cur, "photo_large_size");
		}
		department.desc = getString(cur, "desc");
		// Booleans are stored as integers and converted back here and for deleted.
		department.isPrivate = getIntToBool(getInt(cur, "isPrivate"));
		department.root_id = getString(cur, "root_id");
		department.parent_id = getString(cur, "parent_id");
		// Runs a separate query against department_children while the caller's cursor is still
		// open, so reading N rows costs N extra queries.
		department.children = getChildrens(department._id);
		department.order = getInt(cur, "_order");
		department.reg_dt = getString(cur, "reg_dt");
		department.update_dt = getString(cur, "update_dt");
		department.deleted = getIntToBool(getInt(cur, "deleted"));
		department.group_user_count = getString(cur, "group_user_count");

		return department;
	}

	/**
	 * Builds the column set shared by the department, department_name and department_sub upserts.
	 * The update paths remove the key columns from it afterwards.
	 */
	private ContentValues toContentValues(Department department) {
		ContentValues values = new ContentValues();
		values.put("department_id", department._id);
		values.put("group_id", department.group_id);
		values.put("creator_id", department.creator_id);
		values.put("name", department.name);
		values.put("lower_name ", department.lower_name);
		if (department.photo != null) {
			values.put("photo_url", department.photo.url);
			values.put("photo_width", department.photo.getWidth());
			values.put("photo_height", department.photo.getHeight());
			values.put("photo_thumb_url", department.photo.thumb_url);
			values.put("photo_thumb_width", department.photo.getThumbWidth());
			values.put("photo_thumb_height", department.photo.getThumbHeight());
			values.put("photo_pattern_name", department.photo.pattern_name);
			values.put("photo_large_url", department.photo.large_url);
			values.put("photo_large_size", department.photo.getLargeSize());
		} else {
			// Without a photo, every photo column is written as empty or zero, so an update also
			// overwrites photo data left from an earlier sync.
			values.put("photo_url", "");
			values.put("photo_thumb_url", "");
			values.put("photo_width", 0);
			values.put("photo_height", 0);
			values.put("photo_thumb_width", 0);
			values.put("photo_thumb_height", 0);
			values.put("photo_pattern_name", "");
			values.put("photo_large_url", "");
			values.put("photo_large_size", 0);
		}
		values.put("desc", department.desc);
		values.put("isPrivate", getBoolToInt(department.isPrivate));
		values.put("root_id", getString(department.root_id));
		values.put("parent_id", getString(department.parent_id));
		values.put("_order", department.order);
		values.put("reg_dt", department.reg_dt);
		values.put("update_dt", department.update_dt);
		values.put("deleted", getBoolToInt(department.deleted));
		values.put("group_user_count", department.group_user_count);
		return values;
	}
	
	/**
	 * The instance is created on first access through the holder class; the JVM's class
	 * initialization makes that creation happen once.
	 */
	public static DepartmentDB getInstance() {
		return SingletonHolder.instance;
	}
	
	// Lazily initialized singleton holder
	private static class SingletonHolder {
		private static final DepartmentDB instance = new DepartmentDB();
	}

	/**
	 * Applies a name-sync batch to department_name in one transaction. Rows flagged deleted are
	 * removed by group and id, and the others are inserted or updated. Deletion uses each
	 * department's own group_id, while the sync date is stamped for the group_id argument.
	 */
	public void addDeptNames(String group_id, List<Department> departments,
			String sync_dt) {
		try {
			beginTransaction();
			for (Department department : departments) {
				if (department.deleted)
					deleteDeptName(department.group_id, department._id);
				else
					insertDeptName(department, false);
			}
			// The sync date is written inside the same transaction, so it is stored only if the
			// whole batch commits with it.
			insertDepartmentNameSyncDate(group_id, sync_dt, false);

			// Reached only when every step above completed without throwing; endTransaction in the
			// finally block runs either way.
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Applies a full department sync batch. Deleted departments lose their row and child links,
	 * and live ones are upserted with their child list replaced. Then the group's user total and
	 * sync date are stored, all within one transaction.
	 */
	public void addDepts(String group_id,
			List<Department> departments, int group_user_total_count,
			String sync_dt) {
		try {
			beginTransaction(); 
			for (Department department : departments) {
				if (department.deleted) {
					// Child links are removed only when the department delete reported success.
					if (deleteDepartment(department.group_id, department._id)) {
						deleteDepartmentChildren(department.group_id,
								department._id);
					}
				} else {
					// Children are rewritten only when the upsert reported success. They are filed
					// under the group_id argument rather than the department's own group_id.
					if (insertDepartment(department, false)) {
						insertDepartmentChildrens(group_id, department._id,
								department.children, false);
					}
				}
			}

			// These two writes follow the department loop, so they land only if the loop finished
			// without an exception.
			insertGroupUserTotalCount(group_id, group_user_total_count, false);
			insertDepartmentSyncDate(group_id, sync_dt, false);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Clears every table holding data for the group. It does not open a transaction, so each
	 * delete stands on its own.
	 */
	public void deleteAll(String group_id) {

		deleteDepartment(group_id);
		deleteDeptName(group_id);
		// Also clears department_children_sub when department_sub had rows to delete.
		deletedDepartmentSub(group_id);
		deleteDepartmentChildren(group_id);
		deleteDepartmentSyncDate(group_id);
		deleteGroupUserTotalCount(group_id);

	}
	
	public boolean deleteDepartment(String group_id) {
		return delete("department", " group_id =? ", new String[] { group_id });
	}
	
	public boolean deleteDepartment(String group_id, String department_id) {
		return delete("department", " group_id =? and department_id=?",
				new String[] { group_id, department_id });
	}
	
	public boolean deleteDepartmentChildren(String group_id) {
		return delete("department_children", " group_id = ? ",
				new String[] { group_id });
	}
	
	public boolean deleteDepartmentChildren(String group_id, String department_id) {
		return delete("department_children",
				" group_id = ? and department_id = ? ", new String[] {
						group_id, department_id });
	}
	
	public boolean deleteDepartmentSyncDate(String group_id) {
		return delete("department_sync_date", " group_id = ? ",
				new String[] { group_id });
	}
	
	public boolean deleteDeptName(String group_id) {
		return delete("department_name", " group_id =? ",
				new String[] { group_id });
	}
	
	public boolean deleteDeptName(String group_id, String department_id) {
		return delete("department_name", " group_id =? and department_id=?",
				new String[] { group_id, department_id });
	}
	
	public boolean deleteGroupUserTotalCount(String group_id) {
		return delete("group_department_user_total_count", " group_id = ? ",
				new String[] { group_id });
	}
	
	/**
	 * Removes stored departments of the group that are not in the given list. A null list does
	 * nothing.
	 */
	public void deleteUnknownDepartments(String group_id,
			List<Department> departments) {
		if (departments == null) {
			return;
		}
		// An empty list clears the whole group. getUnknownDepartmentIds then returns an empty list
		// for it, so the method returns at the next check.
		if (departments.isEmpty()) {
			deleteDepartment(group_id);
		}
		List<String> departmentIds = getUnknownDepartmentIds(group_id,
				departments);
		if (departmentIds.isEmpty()) {
			return;
		}
		// Only department rows are removed here; their department_children rows stay.
		for (String departmentId : departmentIds) {
			deleteDepartment(group_id, departmentId);
		}
	}

	public boolean deletedDepartmentChildrenSub(String group_id) {
		return delete("department_children_sub", " group_id =? ",
				new String[] { group_id });
	}
	
	/**
	 * department_children_sub is cleared only when deleting from department_sub reports true.
	 */
	public boolean deletedDepartmentSub(String group_id) {
		boolean r = false;
		r = delete("department_sub", " group_id =? ",
				new String[] { group_id });

		if (r)
			deletedDepartmentChildrenSub(group_id);

		return r;
	}
	
	/**
	 * Filters by department_id alone, so children stored under the same department id in another
	 * group are included. Returns an empty list when nothing matches.
	 */
	public List<Children> getChildrens(String department_id) {
		Cursor cur = select(" select * from department_children where department_id = "
				+ literal(department_id));
		List<Children> records = new ArrayList<Children>();
		try {
			// The same guard is used by every list reader: it skips a null or empty cursor, then
			// iterates row by row until moveToNext fails.
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Children record = readChildren(cur);
					records.add(record);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return records;
	}

	/**
	 * Returns null when no row matches; otherwise maps the first matching row.
	 */
	public Department getDepartment(String group_id, String department_id) {
		Department record = null;
		Cursor cur = select(" select * from department where group_id = "
				+ literal(group_id) + " and department_id = " + literal(department_id) + " ");
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				record = readDepartment(cur);
			}

		} finally {
			closeCursor(cur);
		}
		return record;
	}

	/**
	 * A null or empty keyword returns every department id of the group. Otherwise the name is
	 * matched anywhere, for example keyword sales matches the name Sales Team under SQLite's
	 * default case-insensitive ASCII LIKE.
	 */
	public List<String> getDepartmentIds(String group_id, String keyword) {
		List<String> ids = new ArrayList<String>();

		String query = " select department_id from department where group_id = "
				+ literal(group_id) + " ";
		if (keyword != null && !isEmpty(keyword)) {
			// Escape single quotes so the search keyword cannot break the SQL literal
			query += " and name like '%" + keyword.replace("'", "''") + "%'";
		}

		Cursor cur = select(query);
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					String id = getString(cur, "department_id");
					ids.add(id);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return ids;
	}
	
	/**
	 * Returns an empty string when the group has no sync-date row. It may return null or empty
	 * when the row exists but only sync_dt was ever written.
	 */
	public String getDepartmentNameSyncDate(String group_id) {
		String sync_dt = "";
		Cursor cursor = select("select name_sync_dt from department_sync_date where group_id = "
				+ literal(group_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				sync_dt = getString(cursor, "name_sync_dt");
			}
		} finally {
			closeCursor(cursor);
		}
		return sync_dt;
	}
	
	/**
	 * Keyed by department id. Rows flagged deleted are skipped, and a repeated id keeps the last
	 * row read.
	 */
	public Map<String, Department> getDepartmentNames(String group_id) {
		Map<String, Department> records = new ConcurrentHashMap<String, Department>();
		Cursor cur = select(" select * from department_name where group_id = "
				+ literal(group_id) + " ");
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Department record = readDepartment(cur);
					if (!record.deleted)
						records.put(record._id, record);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return records;
	}
	
	/**
	 * Tells whether the (department, child) pair is already in department_children_sub.
	 * insertDepartmentSub uses it to avoid duplicate child links.
	 */
	public boolean getDepartmentSameChildrenSub(String department_id,
			String children_id) {
		int count = 0;
		Cursor cur = select(" select count(*) from department_children_sub where department_id = "
				+ literal(department_id) + " and children_id = " + literal(children_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Reads the sync_dt column of the shared department_sync_date row; returns an empty string
	 * when no row exists.
	 */
	public String getDepartmentSyncDate(String group_id) {
		String sync_dt = "";
		Cursor cursor = select("select sync_dt from department_sync_date where group_id = "
				+ literal(group_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				sync_dt = getString(cursor, "sync_dt");
			}
		} finally {
			closeCursor(cursor);
		}
		return sync_dt;
	}
	
	/**
	 * Returns every stored department of the group, each with its children loaded.
	 */
	public List<Department> getDepartments(String group_id) {
		List<Department> records = new ArrayList<Department>();
		Cursor cur = select(" select * from department where group_id = "
				+ literal(group_id) + " ");
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Department record = readDepartment(cur);
					records.add(record);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return records;
	}
	
	/**
	 * A null or empty id list returns an empty list without querying. The ids are placed in an IN
	 * list built by getSelectionArgs.
	 */
	public List<Department> getDepartments(String group_id,
			List<String> department_ids) {
		List<Department> records = new ArrayList<Department>();

		if (department_ids != null && !department_ids.isEmpty()) {

			Cursor cur = select(" select * from department where group_id = "
					+ literal(group_id) + " and department_id in ( "
					+ getSelectionArgs(department_ids) + " ) ");
			try {
				if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						Department record = readDepartment(cur);
						records.add(record);
					} while (cur.moveToNext());
				}

			} finally {
				closeCursor(cur);
			}
		}
		return records;
	}
	
	/**
	 * Unlike getDepartmentNames, this keeps rows flagged deleted and returns them in cursor order
	 * as a list.
	 */
	public List<Department> getDeptNames(String group_id) {
		List<Department> records = new ArrayList<Department>();
		Cursor cur = select(" select * from department_name where group_id = "
				+ literal(group_id) + " ");
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Department record = readDepartment(cur);
					records.add(record);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return records;
	}
	
	/**
	 * Returns 0 when the group has no stored total.
	 */
	public int getGroupUserTotalCount(String group_id) {
		int count = 0;
		Cursor cursor = select(" select group_user_total_count from group_department_user_total_count where group_id = "
						+ literal(group_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				count = getInt(cursor ,"group_user_total_count");
			}
		} finally {
			closeCursor(cursor);
		}
		return count;
	}
	
	/**
	 * Reads the user's own departments from department_sub, keyed by department id. A repeated id
	 * keeps the last row.
	 */
	public Map<String, Department> getOwnDepartments(String group_id) {

		String query = " select * from department_sub where group_id = "
				+ literal(group_id);

		Map<String, Department> records = new ConcurrentHashMap<String, Department>();
		Cursor cur = select(query);
		try {
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Department record = readDepartment(cur);
					records.put(record._id, record);
				} while (cur.moveToNext());
			}

		} finally {
			closeCursor(cur);
		}
		return records;
	}
	
	/**
	 * Returns the ids stored for the group that are absent from the given departments. For
	 * example, stored A, B, C against incoming A, C yields B. A null or empty input yields an
	 * empty list without querying.
	 */
	public List<String> getUnknownDepartmentIds(String group_id,
			List<Department> department_ids) {
		List<String> ids = new ArrayList<String>();

		if (department_ids != null && !department_ids.isEmpty()) {

			List<String> ids_ = new ArrayList<String>();
			for (Department department : department_ids) {
				ids_.add(department._id);
			}

			Cursor cur = select(" select department_id from department where group_id = "
					+ literal(group_id)
					+ " and department_id not in ( "
					+ getSelectionArgs(ids_) + " ) ");
			try {
				if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						String department_id = getString(cur,
								"department_id");
						ids.add(department_id);
					} while (cur.moveToNext());
				}

			} finally {
				closeCursor(cur);
			}
		}
		return ids;

	}
	
	/**
	 * Upserts into department. It checks for an existing (group_id, department_id) row and inserts
	 * when none exists; otherwise it updates the row. A positive row id or a positive update count
	 * is reported as success.
	 */
	public boolean insertDepartment(Department department, boolean replace) {
		boolean r = false;
		long id = -1;
		ContentValues values = toContentValues(department);
		if (!isExistDepartment(department.group_id, department._id)) {
			id = insert("department", values, replace);
			if (id > 0)
				r = true;
		} else {
			// The key columns come out of the update values because they already match the WHERE
			// clause.
			values.remove("group_id");
			values.remove("department_id");
			int i = update("department", values,
					"group_id =? and department_id =? ", new String[] {
							department.group_id, department._id });
			if (i > 0)
				r = true;
		}
		return r;
	}
	
	/**
	 * Adds one child link row. A positive row id from the insert counts as success.
	 */
	public boolean insertDepartmentChildren(String group_id,
			String department_id, Children children, boolean replace) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("department_id", department_id);
		values.put("children_id", children._id);
		values.put("children_name", children.name);

		return insert("department_children", values, replace) > 0;
	}
	
	/**
	 * A null child returns false before any write. This insert never asks for replace.
	 */
	public boolean insertDepartmentChildrenSub(Children children,
			String group_id, String department_id) {
		boolean r = false;
		long id = -1;
		if (children == null)
			return r;

		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("department_id", department_id);
		values.put("children_id", children._id);
		values.put("children_name", children.name);
		id = insert("department_children_sub", values, false);
		if (id > 0)
			r = true;
		return r;
	}
	
	/**
	 * Old links for the department are deleted first, so the stored children end up equal to the
	 * given list. A null list leaves the department with no links.
	 */
	public void insertDepartmentChildrens(String group_id,
			String department_id, List<Children> childrens, boolean replace) {
		deleteDepartmentChildren(group_id, department_id);
		if (childrens == null) {
			return;
		}
		for (Children children : childrens) {
			insertDepartmentChildren(group_id, department_id, children, replace);
		}
	}
	
	/**
	 * Shares department_sync_date with the department sync date. Only name_sync_dt is written, and
	 * any existing row for the group is updated rather than a second one inserted.
	 */
	public boolean insertDepartmentNameSyncDate(String group_id,
			String sync_dt, boolean replace) {
		boolean success = false;
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("name_sync_dt", sync_dt);
		// Both sync dates share one row per group. For example, insertDepartmentSyncDate on a new
		// group inserts (group, sync_dt); a later call here finds that row and only sets
		// name_sync_dt.
		boolean has = hasSyncDateRow(group_id);
		if (!has) {
			id = insert("department_sync_date", values, replace);
			if (id > 0)
				success = true;
		} else {
			values.remove("group_id");
			int i = update("department_sync_date", values, " group_id = ? ",
					new String[] { group_id });
			if (i > 0)
				success = true;
		}
		return success;
	}
	
	/**
	 * Upserts into department_sub, keyed by department id alone. On success it adds any child
	 * links not yet in department_children_sub. Existing links are never removed here.
	 */
	public boolean insertDepartmentSub(Department department, boolean replace) {
		boolean r = false;
		long id = -1;
		if (department == null)
			return r;
		ContentValues values = toContentValues(department);
		// The existence check ignores group_id, so a department id already stored for another
		// group is updated in place.
		boolean has = isExistDepartmentSub(department._id);
		if (!has) {
			id = insert("department_sub", values, replace);
			if (id > 0)
				r = true;
		} else {
			r = updateDepartmentSub(values, department._id);
		}

		// Children are added only after the department row was written, and pairs already present
		// are skipped.
		if (r && department.children != null) {
			for (Children children : department.children) {
				if (getDepartmentSameChildrenSub(department._id, children._id)) {
					continue;
				}
				insertDepartmentChildrenSub(children, department.group_id,
						department._id);
			}
		}
		return r;
	}
	
	/**
	 * Any existing row for the group is updated rather than a second one inserted.
	 */
	public boolean insertDepartmentSyncDate(String group_id, String sync_dt,
			boolean replace) {
		boolean success = false;
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("sync_dt", sync_dt);
		// Uses the same row lookup as the name sync date, so an existing row only gets sync_dt set
		// and keeps its name_sync_dt.
		boolean has = hasSyncDateRow(group_id);
		if (!has) {
			id = insert("department_sync_date", values, replace);
			if (id > 0)
				success = true;
		} else {
			values.remove("group_id");
			int i = update("department_sync_date", values, " group_id = ? ",
					new String[] { group_id });
			if (i > 0)
				success = true;
		}
		return success;
	}
	
	/**
	 * Upserts each department without a transaction; a null list does nothing.
	 */
	public void insertDepartmentsSub(List<Department> departments) {
		if (departments == null) {
			return;
		}
		for (Department department : departments) {
			insertDepartmentSub(department, false);
		}
	}
	
	/**
	 * Same upsert pattern as insertDepartment, applied to the department_name table.
	 */
	public boolean insertDeptName(Department department, boolean replace) {
		boolean r = false;
		long id = -1;
		ContentValues values = toContentValues(department);
		if (!isExistDeptName(department.group_id, department._id)) {
			id = insert("department_name", values, replace);
			if (id > 0)
				r = true;
		} else {
			values.remove("group_id");
			values.remove("department_id");

			int i = update("department_name", values,
					"group_id =? and department_id =? ", new String[] {
							department.group_id, department._id });
			if (i > 0)
				r = true;
		}
		return r;
	}
	
	/**
	 * Keeps one row per group: it inserts the total when none exists, otherwise updates it.
	 */
	public boolean insertGroupUserTotalCount(String group_id,
			int group_department_user_total_count, boolean replace) {
		boolean success = false;
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("group_user_total_count", group_department_user_total_count);
		boolean has = isExistGroupUserTotalCount(group_id);
		if (!has) {
			id = insert("group_department_user_total_count", values, replace);
			if (id > 0)
				success = true;
		} else {
			values.remove("group_id");
			int i = update("group_department_user_total_count", values,
					"group_id = ?", new String[] { group_id });
			if (i > 0)
				success = true;
		}
		return success;
	}

	/**
	 * Counts matching rows; any count above zero means the pair exists.
	 */
	public boolean isExistDepartment(String group_id, String department_id) {
		int count = 0;
		Cursor cur = select("select count(*) from department where group_id = "
				+ literal(group_id) + " and department_id = " + literal(department_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Matches on department_id only, the same key that updateDepartmentSub uses.
	 */
	public boolean isExistDepartmentSub(String department_id) {
		int count = 0;
		Cursor cur = select(" select count(*) from department_sub where department_id = "
				+ literal(department_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Existence check used by insertDeptName to choose between insert and update.
	 */
	public boolean isExistDeptName(String group_id, String department_id) {
		int count = 0;
		Cursor cur = select("select count(*) from department_name where group_id = "
				+ literal(group_id) + " and department_id = " + literal(department_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Existence check used by insertGroupUserTotalCount.
	 */
	public boolean isExistGroupUserTotalCount(String group_id) {
		int count = 0;
		Cursor cur = select("select count(*) from group_department_user_total_count where group_id = "
						+ literal(group_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Checks that a name sync date has been stored, not just that the group's row exists. A row
	 * created by insertDepartmentSyncDate alone returns false here.
	 */
	public boolean isExistNameSyncDate(String group_id) {
		boolean success = false;
		Cursor cursor = select("select name_sync_dt from department_sync_date where group_id = "
				+ literal(group_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String sync_dt = getString(cursor, "name_sync_dt");
				if (!Utils.isEmpty(sync_dt)) {
					success = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return success;
	}

	/**
	 * Passes group_id as a bound argument through DBManager instead of building the literal into
	 * the SQL. Both sync-date writers use it to decide between insert and update.
	 */
	private boolean hasSyncDateRow(String group_id) {
		int count = 0;
		Cursor cur = DBManager.getInstance().select("select count(*) from department_sync_date where group_id = ? ",
				new String[] { group_id });
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}

	/**
	 * True only when the group's row holds a non-empty sync_dt.
	 */
	public boolean isExistSyncDate(String group_id) {
		boolean success = false;
		Cursor cursor = select("select sync_dt from department_sync_date where group_id = "
				+ literal(group_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String sync_dt = getString(cursor, "sync_dt");
				if (!Utils.isEmpty(sync_dt)) {
					success = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return success;
	}
	
	/**
	 * True when at least one of the given ids is in the group's department_sub rows. A null or
	 * empty list returns false without querying.
	 */
	public boolean isOwnDepartmentContains(String group_id,
			List<String> department_ids) {
		int count = 0;

		if (department_ids != null && !department_ids.isEmpty()) {
			Cursor cur = select(" select count(*) from department_sub where group_id = "
					+ literal(group_id)
					+ " and department_id in ( "
					+ getSelectionArgs(department_ids) + " ) ");
			try {
				if (cur != null && cur.moveToFirst()) {
					count = cur.getInt(0);
				}
			} finally {
				closeCursor(cur);
			}
		}
		return count > 0;
	}
	
	/**
	 * True when the group has any row in department_sub.
	 */
	public boolean isOwnDepartments(String group_id) {
		int count = 0;
		Cursor cur = select(" select count(*) from department_sub where group_id = "
				+ literal(group_id));
		try {
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			closeCursor(cur);
		}
		return count > 0;
	}
	
	/**
	 * Updates by department_id alone with the given values, so rows with that id in every group
	 * are changed.
	 */
	public boolean updateDepartmentSub(ContentValues values, String department_id) {
		int count = 0;
		count = update("department_sub", values, " department_id = ? ",
				new String[] { department_id });
		return count > 0;
	}
}
