package net.brabevel.oitalk.group.adapter;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

/**
 *  중요 게시글은 SectionedRecyclerView 로 구성됨, 일반 게시글과 이벤트가 다름
 */

public interface OnImportantArticleRecyclerItemClickListener extends OnRecyclerItemClickListener {
    /**
     * The only action important-article rows add beyond the base item click.
     */
    void onClickMore(int pos);
}
