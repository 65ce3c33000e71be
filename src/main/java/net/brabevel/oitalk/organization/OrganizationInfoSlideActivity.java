/*
 * Empty activity shell that accepts OnProfileListener profile requests and ignores them, holding
 * two public static strings initialized to empty.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.group.OnProfileListener;

public class OrganizationInfoSlideActivity extends BasePermissionActivity implements OnProfileListener {

  public static String mOicallTranId = "";
  public static String mReceiverPhonenumber = "";

  @Override
  public void startProfileActivity(String string, String string2, String string3) {

  }
}
