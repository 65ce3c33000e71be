/*
 * A row click listener extended with a callback that receives the id of the department whose
 * checkbox was tapped.
 */
package net.brabevel.oitalk.settings.dept.adapter.vh;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnDepartmentSelectionRecyclerItemClickListener extends OnRecyclerItemClickListener {

  void onItemSelected(String itemId);
}
