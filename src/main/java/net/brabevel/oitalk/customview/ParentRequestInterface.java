/*
 * Single-method callback that takes a boxed Boolean, so a caller may pass null.
 */
package net.brabevel.oitalk.customview;

public interface ParentRequestInterface {
    void setViewPagerStatus(Boolean isEnable);
}
