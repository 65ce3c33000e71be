/*
 * Extends the talk row callbacks with a poll tap, given by row position.
 */
package net.brabevel.oitalk.chat;

public interface OnNotiTalkItemClickListener extends OnTalkItemClickListener {

    void onClickPoll(int position);
}
