/*
 * Defines four negative int codes, named for refusals such as read-only permission or no
 * department.
 */
package net.brabevel.oitalk.group.main.data;

public class GroupMainErrorCode {
    public static final int ERR_DO_NOT_WRITE_ARTTICLE = -100;
    public static final int ERR_REAY_ONLY_PERMISSION = -101;
    public static final int ERR_NO_DEPARTMENT = -102;
    public static final int ERR_CAN_NOT_SEE = -103;
}
