package net.brabevel.oitalk.api.data;

/**
 * Body of PUT /groups/{id}/oicall-begin and oicall-end: {"tran_id"}.
 */
public class TranIdData {
    public String tran_id;

    public TranIdData(String tran_id) {
        this.tran_id = tran_id;
    }
}
