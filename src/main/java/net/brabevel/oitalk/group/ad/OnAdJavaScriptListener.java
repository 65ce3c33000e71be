/*
 * Adds the ad page's bridge callbacks for the external browser, talk screen, popup windows and
 * page refresh to the shop web view listener.
 */
package net.brabevel.oitalk.group.ad;

import net.brabevel.oitalk.shop.shopwebview.Params;
import net.brabevel.oitalk.shop.shopwebview.onCustomJavaScriptListener;

public interface OnAdJavaScriptListener extends onCustomJavaScriptListener {
    void onOpenExternalBrowser(Params params);
    void onOpenTalk();
    void onPopupWindow(Params param);
    void onRefreshPage(Params params);
}
