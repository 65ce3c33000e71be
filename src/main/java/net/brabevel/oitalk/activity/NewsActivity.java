/*
 * Screen that hosts a single NewsFragment tagged "news" and hands it results and sync broadcasts.
 * The activity listens for notice, schedule and timeline sync actions and forwards each one to the
 * fragment when it exists. It also opens the matching article-detail screen for a given article
 * type.
 */
package net.brabevel.oitalk.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.NewsFragment;
import net.brabevel.oitalk.group.ArticleType;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class NewsActivity extends BasePermissionActivityV2 implements ArticleType {
  private static final String FRAGMENT_TAG = "news";

  @Override
  protected IntentFilter getIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("net.brabevel.oitalk.sync_notice");
    filter.addAction("net.brabevel.oitalk.sync_schedule");
    filter.addAction("net.brabevel.oitalk.sync_timeline");
    return filter;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Results go to the fragment when it is attached; only without it does the default handling
    // run.
    BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
    if(fragment != null) {
      // Keeps the low 16 bits of the request code, e.g. 0x10005 becomes 5.
      fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Set before super.onCreate so the theme is in place before any views are created.
    setTheme(R.style.NewsTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_news);

    // An extra that is missing or not a Params is passed as null.
    Serializable params = getIntent().getSerializableExtra("params");
    addFragment(R.id.fragment_container, NewsFragment.newInstance(params instanceof Params ? (Params) params : null), false, FRAGMENT_TAG);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onReceive(Intent intent) {
    String action = intent.getAction();
    switch (action) {
      case "net.brabevel.oitalk.sync_notice":
      case "net.brabevel.oitalk.sync_timeline":
      case "net.brabevel.oitalk.sync_schedule":
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null) return;
        fragment.onReceiver(intent);
        break;
      // Actions other than the three sync actions fall through to the base class handling.
      default:
        super.onReceive(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Types other than notice, schedule and timeline return without starting anything.
   */
  public void startArticleDetailActivity(String groupId, String type, String boardId, String sec, String tranId) {
    Class activityCls = null;
    switch (type) {
      case "notice":
        activityCls = NoticeArticleDetailActivity.class;
        break;
      case "schedule":
        activityCls = ScheduleArticleDetailActivity.class;
        break;
      case "timeline":
        activityCls = TimelineArticleDetailActivity.class;
        break;
      default:
        return;
    }
    Intent intent = new Intent(this, activityCls);
    intent.putExtra("group_id", groupId);
    intent.putExtra("board_id", boardId);
    // Optional extras are added only when non-empty, so the detail screen can tell that they are
    // absent.
    if(!Utils.isEmpty(sec)) intent.putExtra("sec", sec);
    if(!Utils.isEmpty(tranId)) intent.putExtra("tran_id", tranId);
    intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
    // If the detail screen is already in the task, the screens above it are cleared and it
    // receives this intent instead of a new instance being created.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
  }

  public void startArticleDetailActivity(Meta meta) {
    if(meta == null) return;
    // Passes the meta id as the board id and an empty tran id, so no tran_id extra is sent.
    startArticleDetailActivity(meta.group_id, meta.type, meta._id, meta.sec, "");
  }
}
