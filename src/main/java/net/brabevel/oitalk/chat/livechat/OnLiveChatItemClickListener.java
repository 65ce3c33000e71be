/*
 * Callbacks a live chat row sends to its host beyond the base item click: emoticon, graph and link
 * taps, image viewing and resend.
 */
package net.brabevel.oitalk.chat.livechat;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;

public interface OnLiveChatItemClickListener extends OnRecyclerItemClickListener
{
    void onRequestEmoticon(String url);
    void onRequestGraph(String seqNo, String url);
    void onHyperLink(String uri, TextViewLinkMovement.LinkType linkType);

    void onShowImage(int position);

    void onClickResend(int position);
}
