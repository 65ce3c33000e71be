/*
 * Row callbacks for a talk list: long presses, image and URL taps and detail opening by position,
 * plus taps on a notice button or a hyperlink.
 */
package net.brabevel.oitalk.chat;

import net.brabevel.common.util.linkify.TextViewLinkMovement;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.ChatNotiButton;

public interface OnTalkItemClickListener extends OnRecyclerItemClickListener {

    void onLongClick(int position);

    void onLongClickImage(int position);

    void onClickImage(int position);

    void onClickUrl(int position);

    void onClickButton(ChatNotiButton button);

    void onClickHyperLink(String u, TextViewLinkMovement.LinkType t);

    void onClickTalkDetail(int position);
}
