/*
 * Declares three constants, COUPON, PARKING_PHONE and DRIVE, with no other members.
 */
package net.brabevel.oitalk.settings.model.data;

public enum ServiceType {
    COUPON,
    PARKING_PHONE,
    DRIVE,
}
