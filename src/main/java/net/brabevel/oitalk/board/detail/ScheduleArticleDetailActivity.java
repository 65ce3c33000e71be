package net.brabevel.oitalk.board.detail;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.board.base.BaseArticleDetailActivity;
import net.brabevel.oitalk.board.base.presenter.ArticleDetailPresenter;

/**
 * Detail screen of one schedule with its replies. The base screen does all the work; this class
 * only gives the presenter the schedule board type.
 */
public class ScheduleArticleDetailActivity extends BaseArticleDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base finishes at once when launched from the recents history.
        if (isFinishing()) return;

        setPresenter(new ArticleDetailPresenter(this, this));
        mPresenter.setIntent(getIntent(), Board.BOARD_TYPE_S);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mPresenter != null) {
            mPresenter.setIntent(intent, Board.BOARD_TYPE_S);
        }
    }
}
