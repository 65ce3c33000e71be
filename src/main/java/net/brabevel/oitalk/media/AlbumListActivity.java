/*
 * Shows the device's media albums as a list and hands all logic to AlbumListPresenter through the
 * AlbumListContract.View callbacks. onCreate builds an adapter with no items, then creates the
 * presenter, attaches this view and passes it the launch intent. The presenter answers through
 * updateUi, updateThumbPaths and updateList, and item taps go back to it by position. Picking an
 * album opens AlbumGridActivity; for some access types the grid's OK result goes back to this
 * activity's caller and this screen closes too.
 */
package net.brabevel.oitalk.media;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.media.presenter.AlbumListContract;
import net.brabevel.oitalk.media.presenter.AlbumListPresenter;

public class AlbumListActivity extends BasePermissionActivityV2 implements AlbumListContract.View, AbsListView.OnScrollListener {

    private ListView listView = null;
    private AlbumListAdapter adapter = null;

    private AlbumListPresenter presenter = null;
    private Handler handler = null;

    public AlbumListActivity() {
        // Handler() binds to the looper of the thread that constructs the activity, which is where
        // updateList posts its work.
        handler = new Handler();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        if (null != listView) {
            // Starts with a null list, so getCount stays 0 until updateList supplies buckets.
            adapter = new AlbumListAdapter(this, R.layout.item_media_list_row, null, GlideApp.with(this), null);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (presenter != null) {
                        presenter.onClickItem(position);
                    }
                }
            });
            listView.setOnScrollListener(this);
        }
    }

    private AlbumListAdapter currentAdapter() {
        return adapter;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 1026 is the grid started by startAlbumGridActivity. An OK result is handed
        // unchanged to this activity's caller and the list closes. Any other result leaves the
        // list open, and neither case reaches super.
        if (requestCode == 1026) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the window and the
        // inflated layout both use it.
        setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_list);

        initView();

        // initView runs first so the adapter is in place when presenter callbacks read
        // currentAdapter(). Otherwise their null checks would turn them into no-ops.
        presenter = new AlbumListPresenter(this);
        presenter.attachView(this);

        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks keeps a queued updateList from running after the adapter is
        // released below.
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;

        if (adapter != null) {
            // uninit empties the very map object that was handed over in updateThumbPaths.
            adapter.uninit();
        }
        adapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (presenter != null) {
            // The presenter is told on every resume, including the first one after onCreate.
            presenter.onResuming();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void updateUi(int mediaType) {
        // mediaType 0 titles the screen as albums and any other value as movies. The adapter
        // switches its overlays to match.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle((mediaType == 0) ? getString(R.string.label_album) : getString(R.string.label_movie), "");
                if (currentAdapter() != null) {
                    currentAdapter().setMediaType(mediaType);
                }
            }
        });
    }

    @Override
    public void startAlbumGridActivity(final String groupId, final String roomId, final String callId, final String bucketId, final String bucketName, final int accessType, final int mediaType, final boolean isCollagePhotosEnable, final boolean bomb, final String[] fileMimeTypes, final boolean allowMultiForCase1, final int maxCount) {
        // Copies the presenter's choices into AlbumGridActivity extras. room_id, call_id and
        // mime_types are added only when non-empty, so the receiver sees them as absent otherwise.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AlbumListActivity.this, AlbumGridActivity.class);
                intent.putExtra("group_id", groupId);
                if (!isEmptyText(roomId)) {
                    intent.putExtra("room_id", roomId);
                }
                intent.putExtra("bucket_id", bucketId);
                intent.putExtra("bucket_name", bucketName);
                intent.putExtra("access_type", accessType);
                intent.putExtra("media_type", mediaType);
                intent.putExtra("is_collage_photos_enable", isCollagePhotosEnable);
                intent.putExtra("bomb", bomb);
                if (!isEmptyText(callId)) {
                    intent.putExtra("call_id", callId);
                }
                if (fileMimeTypes != null && fileMimeTypes.length > 0) {
                    intent.putExtra("mime_types", fileMimeTypes);
                }
                intent.putExtra("multi_select", allowMultiForCase1);
                intent.putExtra("max_num", maxCount);

                // CLEAR_TOP with SINGLE_TOP reuses an AlbumGridActivity already in the task and
                // clears anything above it, instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (accessType == 0
                        || accessType == 1
                        || accessType == 4) {
                    // 결과를 받아 이 화면도 함께 종료한다
                    startActivityForResult(intent, 1026);
                } else {
                    // Other access types get no result back, so this list stays open beneath the
                    // grid.
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void updateList(List<MediaStoreUtil.Bucket> bucketList) {
        // Posting moves the swap and notifyDataSetChanged onto the handler's thread even when the
        // presenter calls from elsewhere. After onDestroy the handler is null and this does nothing.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentAdapter() != null) {
                        currentAdapter().setItems(bucketList);
                        currentAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void updateThumbPaths(Map<Long, String> thumbPaths) {
        // Stored without posting and without notifyDataSetChanged, so the new paths appear on the
        // next bind, such as the one after updateList.
        if (currentAdapter() != null) {
            currentAdapter().setThumbPaths(thumbPaths);
        }
    }
}
