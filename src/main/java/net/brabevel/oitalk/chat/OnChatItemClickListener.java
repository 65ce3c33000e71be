/*
 * Callbacks a chat message list uses to report taps on parts of a row, such as resend, profile,
 * media, links, buttons, polls and check marks, mostly identified by adapter position.
 */
package net.brabevel.oitalk.chat;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;

public interface OnChatItemClickListener extends OnRecyclerItemClickListener {

    void onClickResend(int position);

    void onClickProfile(int position);

    void onOpenImage(int position);

    void onOpenCollagePhoto(int position, String cacheKey);

    void onOpenUrl(int position);

    void onOpenFile(int position);

    void onOpenVideo(int position);

    void onOpenMap(int position);

    void onOpenContact(int position);

    void onOpenMenuList(int position);

    /**
     * Takes the index of the tapped button within the message first, then the row position.
     */
    void onClickButton(int buttonPos, int position);

    void onOpenPoll(int position);

    void onOpenDetail(int position);

    void onOpenReadState(int position);

    void onChecked(int position);

    void onHyperLink(String u, TextViewLinkMovement.LinkType t);

    void onRequestGraph(String u, String h);
}
