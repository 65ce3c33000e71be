/*
 * Callback telling a listener which emoticon pack tab was tapped.
 */
package net.brabevel.oitalk.keyboard.emoticon;

public interface OnEmoticonTabClickListener {
    void onTabClick(String packName);
}
