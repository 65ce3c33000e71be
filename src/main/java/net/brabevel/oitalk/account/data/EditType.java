/*
 * Selects the extra check EditModel.getError applies; only CAR_NUM adds one.
 */
package net.brabevel.oitalk.account.data;

public enum EditType {
    DEFAULT,
    CAR_NUM
}
