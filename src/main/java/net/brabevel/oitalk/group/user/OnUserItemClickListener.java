/*
 * Declares five click callbacks; three receive the GroupUser concerned, while onClickMore and
 * onClickSearch take no arguments.
 */
package net.brabevel.oitalk.group.user;

import net.brabevel.oitalk.api.model.GroupUser;

public interface OnUserItemClickListener {
    void oiCallBtn(GroupUser user);
    void showProfile(GroupUser user);
    void onClickMore();
    void onClickSearch();
    void checkUserPhonenumber(GroupUser user);
}
