/*
 * Keeps two shared, in-memory maps for a group: the names of all its departments, and its own
 * departments as the department database returns them. init refills both, and fills the second
 * only when the group reports isDepartmentAdamin. isOwnDeptContains checks a target's departments
 * against that second map. uninit clears both maps and drops the shared instance.
 */
package net.brabevel.oitalk.group.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;

public class DepartmentData {
  private static DepartmentData instance;
  private Map<String, Department> departments = new ConcurrentHashMap<String, Department>();
  private Map<String, Department> ownDepartments = new ConcurrentHashMap<String, Department>();

  public static DepartmentData getInstance() {
    if (instance == null) {
      instance = new DepartmentData();
    }
    return instance;
  }

  /**
   * 부서관리자이고 해당 부서에 대한 권한을 가지고 있는지 조회한다.
   */
  public boolean isOwnDeptContains(Target target) {
    // Returns true at the first target department id found among own departments. A null target or
    // an empty list gives false, and so does an empty own map, as after init for a group whose
    // isDepartmentAdamin is false.
    if ((target != null)
        && (target.departments != null)
        && (!target.departments.isEmpty())) {
      for (String id : target.departments) {
        if (ownDepartments.containsKey(id)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Adds without clearing; deleted departments are skipped, and a repeated id replaces the earlier
   * entry.
   */
  public void addAll(List<Department> departments) {
    if (departments == null || departments.isEmpty()) {
      return;
    }
    for (Department department : departments) {
      if (department.deleted) {
        continue;
      }
      put(department);
    }
  }

  public void clears() {
    if (departments != null) {
      departments.clear();
    }
    if (ownDepartments != null) {
      ownDepartments.clear();
    }
  }

  /**
   * Empty string for an unknown id.
   */
  public String getDepartmentName(String departmentId) {
    Department department = departments.get(departmentId);
    return department != null ? department.name : "";
  }

  /**
   * Clears both maps first so data from a previous group never mixes in; when the group is not in
   * the group database, own departments stay empty.
   */
  public void init(String groupId) {
    clears();
    putAll(DepartmentDB.getInstance().getDepartmentNames(groupId));
    Group group = GroupDB.getInstance().get(groupId);

    if (group == null) {
      return;
    }

    if (group.isDepartmentAdamin()) {
      putOwnDeptAll(DepartmentDB.getInstance().getOwnDepartments(groupId));
    }
  }

  public boolean isEmpty() {
    return departments == null || departments.isEmpty();
  }

  public void put(Department department) {
    if ((departments == null) || (department == null)) {
      return;
    }

    departments.put(department._id, department);
  }

  public void putAll(Map<String, Department> departments) {
    if ((this.departments == null ) || (departments == null) || (departments.isEmpty())) {
      return;
    }
    this.departments.putAll(departments);
  }

  public void putOwnDeptAll(Map<String, Department> departments) {
    if ((this.ownDepartments == null ) || (departments == null) || (departments.isEmpty())) {
      return;
    }

    this.ownDepartments.putAll(departments);
  }

  public void uninit() {
    clears();
    instance = null;
  }
}
