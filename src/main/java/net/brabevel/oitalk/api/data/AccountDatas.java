package net.brabevel.oitalk.api.data;

import java.util.List;

/**
 * Body of POST /accounts/info/multi. No annotations, so the JSON keys are the field names:
 * {"ver", "account_ids", "sync_dt"}.
 */
public class AccountDatas {
    public String ver;
    public List<String> account_ids;
    public String sync_dt;

    public AccountDatas(String ver, List<String> account_ids, String sync_dt) {
        this.ver = ver;
        this.account_ids = account_ids;
        this.sync_dt = sync_dt;
    }
}
