/*
 * Names the tabs an apt screen can open on; AptScheduleDetailActivity uses HOME.
 */
package net.brabevel.oitalk.apt;

public enum AptTabType {
    HOME,
    MARKET,
    TALK,
    MENU,
    HOUSE,
}
