/*
 * Wraps a list of account ids. With no annotations, Gson uses the field name account_ids as the
 * key.
 */
package net.brabevel.oitalk.api.retrofit.data;

import java.util.List;

public class GroupUserDatas{
    public List<String> account_ids;
    public GroupUserDatas(List<String> account_ids) {
        this.account_ids = account_ids;
    }
}
