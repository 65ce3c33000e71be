package net.brabevel.oitalk.group.adapter;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

/**
 *  게시글 목록을 표시할 때 사용하는 RecyclerView item 들의 click listener 인터페이스
 */

public interface OnArticleRecyclerItemClickListener extends OnRecyclerItemClickListener {

    /**
     * There is one callback for each tappable part of an article row, and each receives the row's
     * position.
     */
    void onClickFile(int pos);
    void onClickMap(int pos);
    void onClickUrl(int pos);
    void onClickGood(int pos);
    void onClickReply(int pos);
    void onClickShare(int pos);
    void onClickMore(int pos);
    void onClickProfile(int pos);
    void onClickDepartmentNames(int pos);
}
