/*
 * Shows a grid of media buckets for selection, enforces per-type selection limits on each tap, and
 * hands the checked list to AlbumGridPresenter when the action button is pressed. The presenter
 * drives the screen through the AlbumGridContract.View methods: initUi sets the limits and bottom
 * options, updateList and updateThumbPaths feed the grid, and startActivity routes the chosen
 * paths by access type. onCreate builds the views before creating the presenter. The action button
 * exists only after setActionBarActionMenu inflates it, so every use of it is null-checked.
 */
package net.brabevel.oitalk.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.base.ReplyActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.media.presenter.AlbumGridContract;
import net.brabevel.oitalk.media.presenter.AlbumGridPresenter;

public class AlbumGridActivity extends BasePermissionActivityV2 implements AbsListView.OnScrollListener, AlbumGridContract.View {

    /**
     * Codes for where the picker was opened, passed in by the presenter. startActivity picks the
     * destination from them. initUi forces a limit of 1 for types 7 to 10, and types 7 and above
     * hide the photo options bar outside chat. NONE (0) has no route of its own and falls to the
     * default result.
     */
    private static final int ACCESS_TYPE_NONE = 0; // 0
    public static final int ACCESS_TYPE_CHAT = 1; // 1
    public static final int ACCESS_TYPE_PARTY = 2; // 2
    public static final int ACCESS_TYPE_GROUP = 3; // 3
    public static final int ACCESS_TYPE_LIVE_CHAT = 4; // 4
    public static final int ACCESS_TYPE_PARTY_BOARD_MODIFY = 5; // 5
    public static final int ACCESS_TYPE_GROUP_BOARD_MODIFY = 6;

    public static final int ACCESS_TYPE_NOTICE_REPLY = 7;
    public static final int ACCESS_TYPE_SCHEDULE_REPLY = 8;
    public static final int ACCESS_TYPE_TIMELINE_REPLY = 9;

    public static final int ACCESS_TYPE_COMMENT = 10;

    /**
     * Limit on checked items. The 30 holds only until initUi recomputes it; a value of 1 makes
     * onItemSelected replace the selection.
     */
    private int maxSelectCount = 30;
    /**
     * Byte limit for a single mediaType 1 item, set by initUi; a larger tapped item is refused.
     */
    private long maxFileSize = 0L;

    private GridView gridView = null;
    private ConstraintLayout bottomContainer = null;

    private CheckBox largeFileCheckBox = null;
    private CheckBox collagePhotosCheckBox;

    private FrameLayout actionButton;
    private TextView actionLabel;

    private AlbumGridAdapter adapter = null;
    private AlbumGridAdapter getAdapter() {
        return adapter;
    }

    private String title = "";

    private AlbumGridPresenter presenter = null;

    /**
     * Created on the thread that builds the activity, the main thread, so refresh posted here runs
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Camera in any letter case becomes the localized camera label, and an empty title becomes the
     * all-items label; any other title is kept.
     */
    private String resolveTitle(String title) {
        return !TextUtils.isEmpty(title) && title.toLowerCase().equals("camera") ? getString(R.string.default_camera) :
                (isEmptyText(title) ? getString(R.string.label_all_view):title);
    }

    /**
     * Bytes become whole megabytes by integer division, so 10485760 gives 10 and 15000000 gives
     * 14.
     */
    private String formatMaxSizeMessage(long fileSize) {
        return String.format(getString(R.string.file_add_over_fail), Integer.toString((int) (fileSize / 1048576)));
    }

    private boolean hasCheckedItems() {
        return getAdapter() != null && getAdapter().getCheckedCount() > 0;
    }

    /**
     * Dismiss handler of the collage prompt, where which is the pressed dialog button; only the
     * positive button turns collage on. Either answer marks the question as asked, so
     * onActionClicked won't prompt again. The checked list is then submitted.
     */
    private void onCollagePhotosChecked(int which) {
        collagePhotosCheckBox.setChecked(which == DialogInterface.BUTTON_POSITIVE);

        if(presenter != null) {
            presenter.setCollagePhotosChecked(which == DialogInterface.BUTTON_POSITIVE);
            presenter.setCollagePhotosDoNotRequest(true);
            presenter.optionsItemSelected(getAdapter() != null ? getAdapter().getCheckedList() : null);
        }
    }

    /**
     * Submits the checked list to the presenter. If collage is enabled, at least five items are
     * checked, the collage box is off and the question has not been answered, the user is asked
     * first and submission continues from onCollagePhotosChecked. For example, four checked items
     * skip the prompt.
     */
    private void onActionClicked(View view) {
        if(presenter != null && presenter.isCollagePhotosEnable()) {
            if(getAdapter().getCheckedCount() >= 5 && !collagePhotosCheckBox.isChecked() && !presenter.isCollagePhotosDoNotRequest()) {
                MessageBox.with(this)
                        .setMessage(getString(R.string.msg_collage_photos))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setNagativeButton(getString(R.string.no))
                        .setPositiveButton(getString(R.string.yes))
                        .setOnDismissListener(which -> onCollagePhotosChecked(which))
                        .show();
            } else {
                if(presenter == null) {
                    return;
                }

                // A box ticked by hand counts as an answer, so later submits don't prompt.
                if(collagePhotosCheckBox.isChecked()) {
                    presenter.setCollagePhotosDoNotRequest(true);
                }

                presenter.optionsItemSelected(getAdapter() != null ? getAdapter().getCheckedList() : null);
            }
        } else {
            if(presenter == null) {
                return;
            }

            presenter.optionsItemSelected(getAdapter() != null ? getAdapter().getCheckedList() : null);
        }
    }

    private void handleFileSize(long fileSize) {}

    /**
     * Opens the detail screen matching a reply access type, with the paths under file_paths and
     * the large-file flag. CLEAR_TOP with SINGLE_TOP brings an instance already in the task to the
     * top and delivers the intent to it. The picker then finishes.
     */
    private void openArticleDetail(int accessType, List<String> paths, boolean attachLargeFile) {
        Intent intent = null;
        switch(accessType) {
            case ACCESS_TYPE_NOTICE_REPLY : // 7
                intent = new Intent(this, NoticeArticleDetailActivity.class);
                break;
            case ACCESS_TYPE_SCHEDULE_REPLY : // 8
                intent = new Intent(this, ScheduleArticleDetailActivity.class);
                break;
            case ACCESS_TYPE_TIMELINE_REPLY : // 9
                intent = new Intent(this, TimelineArticleDetailActivity.class);
                break;
        }

        if(paths != null && paths.size() > 0) {
            intent.putStringArrayListExtra("file_paths", (ArrayList<String>) paths);
        }

        intent.putExtra("is_attach_largefile", attachLargeFile);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Returns the selection to the caller as an OK result rather than starting the chat screen.
     * room_id is added only when present. is_collage_photos is true only for collage with more
     * than one path, so a single photo never goes out as a collage.
     */
    private void returnToChat(String roomId, List<String> paths, boolean attachLargeFile, boolean collagePhotosChecked) {
        Intent intent = new Intent(this, ChatActivityV2.class);
        if(!isEmptyText(roomId)) {
            intent.putExtra("room_id", roomId);
        }
        if(paths != null && paths.size() > 0) {
            intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
        }

        intent.putExtra("is_collage_photos", collagePhotosChecked && paths.size() > 1);
        intent.putExtra("is_attach_largefile", attachLargeFile);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * OK result for the live chat caller, carrying the paths, call_id and the large-file flag.
     */
    private void returnCallResult(String callId, List<String> paths, boolean attachLargeFile) {
        Intent intent = new Intent();
        if(paths != null && paths.size() > 0) {
            intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
        }
        intent.putExtra("call_id", callId);
        intent.putExtra("is_attach_largefile", attachLargeFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Route for ACCESS_TYPE_PARTY, using the same extras and flags as the reply routes.
     */
    private void openBoardEdit(List<String> paths, boolean attachLargeFile) {
        Intent intent = new Intent(this, BaseEditBoardActivity.class);
        if(paths != null && paths.size() > 0) {
            intent.putStringArrayListExtra("file_paths", (ArrayList<String>) paths);
        }
        intent.putExtra("is_attach_largefile", attachLargeFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Route for ACCESS_TYPE_COMMENT, handing the paths to ReplyActivity.
     */
    private void openReply(List<String> paths, boolean attachLargeFile) {
        Intent intent = new Intent(this, ReplyActivity.class);
        if(paths != null && paths.size() > 0) {
            intent.putStringArrayListExtra("file_paths", (ArrayList<String>) paths);
        }
        intent.putExtra("is_attach_largefile", attachLargeFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Unchecks everything and redraws the grid; the caller resets the title and the action button.
     */
    private void clearChecked() {
        if(getAdapter() == null) {
            return;
        }

        getAdapter().unCheckedAll();
        getAdapter().notifyDataSetChanged();
    }

    private void initView() {
        gridView = findViewById(R.id.gridview);
        bottomContainer = findViewById(R.id.v_bottom_container);

        largeFileCheckBox = findViewById(R.id.chk_large_file);
        collagePhotosCheckBox = findViewById(R.id.chk_collage_photos);
        // A checked-change listener also fires when code changes the box, so the presenter follows
        // every change of this box while it exists.
        largeFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(presenter != null) {
                    presenter.setAttachLargeFile(isChecked);
                }
            }
        });

        // A click listener rather than a checked-change one, so setChecked calls from initUi and
        // onCollagePhotosChecked don't echo back; onCollagePhotosChecked tells the presenter
        // itself.
        collagePhotosCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(presenter != null) {
                    boolean checked = collagePhotosCheckBox.isChecked();
                    presenter.setCollagePhotosChecked(checked);
                }
            }
        });

        if (gridView != null) {
            // The adapter starts with no items; updateList fills it.
            adapter = new AlbumGridAdapter(this, R.layout.item_grid_image, null, GlideApp.with(this));
            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(this);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (getAdapter() == null) {
                        return;
                    }

                    onItemSelected(getAdapter(), position);
                }
            });
        }
    }

    /**
     * Defers notifyDataSetChanged to the handler's queue, so a call from updateList redraws the
     * grid on the main thread after the current work ends.
     */
    private void notifyAdapter() {
        if (handler != null) {
            handler.post(refresh);
        }
    }

    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    private void showErrorBox(String err) {
        showErrorBox(null, err);
    }

    /**
     * The title argument is ignored; only the message is shown.
     */
    private void showErrorBox(String title, String restultMessage) {
        MessageBox.show(this, restultMessage);
    }

    /**
     * Applies one tap to the selection. GIFs over 5 MiB (5242880 bytes) and invalid mediaType 1
     * files are refused first. For mediaType 1, a tap replaces the single selection. With a limit
     * of 1 it replaces the selection too, unless multi-select already holds another item. At the
     * limit, a tap can only uncheck; otherwise it toggles. The title, action button and grid are
     * then refreshed.
     */
    private void onItemSelected(AlbumGridAdapter adapter, int position) {
        if(adapter == null) return;
        boolean isGif = adapter.isGif(position);
        long fileSize = adapter.getFileSize(position);
        int mediaType = adapter.getMediaType();

        if(isGif && fileSize > 5242880L) {
            showErrorBox(getString(R.string.msg_do_not_attach_gif));
            return;
        }

        if(mediaType == 1 && adapter.isInvalidVideo(position)) {
            showErrorBox(getString(R.string.err_msg_invalid_file_format));
            return;
        }

        int checkedCount = adapter.getCheckedCount();
        boolean isChecked = adapter.isCheckedItem(position);

        if(mediaType == 1) {
            // Earlier selection, restored below only when it is greater than -1.
            int item = adapter.getCheckedItem(0);

            adapter.unCheckedAll();
            adapter.setChecked(position, !isChecked);

            // Example: with maxFileSize 104857600 and a 150 MB tap, the new check is dropped, the
            // earlier item comes back, and the message names 100.
            if(fileSize > maxFileSize) {
                adapter.unCheckedAll();
                if(item > -1) {
                    adapter.setChecked(item, true);
                }

                showErrorBox(formatMaxSizeMessage(maxFileSize));
            }
        } else if(maxSelectCount == 1) {
            // 한 장만 선택 가능한데 다중 선택 모드에서 이미 선택된 항목이 있으면 다른 항목 선택 시 에러 메시지를 보여줌
            boolean multiSelect = presenter != null && presenter.isMultiSelect();
            // Example: one item is checked in multi-select and a different one is tapped, so an
            // error is shown; bomb chats get their own message. Tapping the checked item itself
            // goes to the else branch and unchecks it.
            if (multiSelect && checkedCount > 0 && !isChecked) {
                if(presenter != null && presenter.isBomb()) {
                    showErrorBox(getString(R.string.msg_do_not_send_only_one_in_privacy_chat));
                } else {
                    showErrorBox(getString(R.string.label_attch_photo), getString(R.string.msg_comment_only_attach_to_one_photo));
                }

                return;
            } else {
                adapter.unCheckedAll();
                adapter.setChecked(position, !isChecked);
            }
        } else if(maxSelectCount <= checkedCount) {
            if(isChecked) {
                adapter.setChecked(position, !isChecked);
            }

            if(checkedCount >= maxSelectCount && !isChecked) {
                String mediaTypeLabel = mediaType == 0 ? getString(R.string.label_picture) : getString(R.string.label_movie);
                String message = String.format(getString(R.string.msg_comment_only_attach_to_ten_photo), mediaTypeLabel, maxSelectCount);

                showErrorBox(getString(R.string.label_alert), message);

                return;
            }
        } else {
            adapter.setChecked(position, !isChecked);
        }

        // The counter title is skipped for mediaType 1, where initUi sets the limit to 1.
        if(mediaType != 1) {
            updateTitle(getAdapter().getCheckedCount(), mediaType);
        }

        setActionEnabled(getAdapter().getCheckedCount() > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * actionButton is null until setActionBarActionMenu inflates it, so earlier calls do nothing.
     */
    private void setActionEnabled(boolean enabled) {
        try {
            if(actionButton != null) {
                actionButton.setEnabled(enabled);
                actionButton.setClickable(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 3 checked with a limit of 30 gives the title followed by (3/30); with a limit of 1,
     * or for mediaType 1, only the title shows.
     */
    private void updateTitle(int checkedCount, int mediaType) {
        StringBuilder sb = new StringBuilder();
        sb.append(title);

        if(mediaType != 1 && maxSelectCount > 1) {
            sb.append(" (");
            sb.append(checkedCount);
            sb.append("/");
            sb.append(maxSelectCount);
            sb.append(")");
        }

        setTitle(sb.toString(), "");
    }

    @Override
    public void updateList(List<MediaStoreUtil.Bucket> items) {
        // The items replace the grid's content, and the redraw is posted through notifyAdapter.
        if (getAdapter() != null) {
            getAdapter().setItems(items);
        }

        notifyAdapter();
    }

    @Override
    public void updateThumbPaths(Map<Long, String> thumbPaths) {
        // Handed to the adapter without requesting a redraw here.
        if (getAdapter() != null) {
            getAdapter().setThumbPaths(thumbPaths);
        }
    }

    @Override
    public void initUi(final String title, final int accessType, final int mediaType, final boolean locked,
                       final long maxFileSize, final boolean multiSelect, final boolean collagePhotosChecked,
                       final boolean singleSelect, final boolean multiSend, final int maxSelectCount) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                AlbumGridActivity.this.title = resolveTitle(title);

                // && binds tighter than ||, so types 7 to 10, mediaType 1 or singleSelect force a
                // limit of 1. Otherwise multiSelect gives 30, then the passed count, with 0
                // meaning 10. Example: chat type 1, mediaType 0, neither flag set and count 0
                // gives 10.
                AlbumGridActivity.this.maxSelectCount = accessType >= ACCESS_TYPE_NOTICE_REPLY
                        && accessType <= ACCESS_TYPE_COMMENT || mediaType == 1 || singleSelect ? 1 :
                        (multiSelect ? 30 : (maxSelectCount != 0 ? maxSelectCount : 10));

                AlbumGridActivity.this.maxFileSize = maxFileSize;

                updateTitle(0, mediaType);

                // Bottom options appear only for mediaType 0. In an unlocked chat the large-file
                // box shows and the collage box follows multiSelect. In a locked chat the bar
                // shows only with multiSelect, holding the collage box alone. Other types drop
                // collage and hide the bar when locked or at type 7 and above.
                if (bottomContainer != null) {
                    if (mediaType == 0) {
                        if (accessType == ACCESS_TYPE_CHAT) {
                            if (!locked) {
                                bottomContainer.setVisibility(View.VISIBLE);
                                largeFileCheckBox.setVisibility(View.VISIBLE);
                                collagePhotosCheckBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                                if(multiSelect) collagePhotosCheckBox.setChecked(collagePhotosChecked);
                            } else {
                                if (!multiSelect) {
                                    bottomContainer.setVisibility(View.GONE);
                                } else {
                                    bottomContainer.setVisibility(View.VISIBLE);
                                    largeFileCheckBox.setVisibility(View.GONE);
                                    collagePhotosCheckBox.setVisibility(View.VISIBLE);
                                    collagePhotosCheckBox.setChecked(collagePhotosChecked);
                                }
                            }
                        } else {
                            collagePhotosCheckBox.setVisibility(View.GONE);
                            bottomContainer.setVisibility(locked || accessType >= ACCESS_TYPE_NOTICE_REPLY ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        bottomContainer.setVisibility(View.GONE);
                    }
                }

                // onItemSelected and onBackPressed read the media type back from the adapter.
                if (getAdapter() != null) {
                    getAdapter().setMediaType(mediaType);
                }
            }
        });
    }

    @Override
    public void startActivity(String title, String roomId, String callId, int accessType, int mediaType,
                              List<String> paths, boolean attachLargeFile, boolean collagePhotos) {
        // Routes the final selection by access type on the UI thread. Types 3, 5 and 6 do nothing,
        // so the picker stays open. Unlisted types, 0 included, return the paths and the
        // large-file flag as an OK result and finish.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                switch (accessType) {
                    case ACCESS_TYPE_CHAT : // 1
                        // 채팅창에서 접근
                        returnToChat(roomId, paths, attachLargeFile, collagePhotos);
                        break;
                    case ACCESS_TYPE_PARTY : // 2
                        openBoardEdit(paths, attachLargeFile);
                        break;
                    case ACCESS_TYPE_LIVE_CHAT : // 4
                        returnCallResult(callId, paths, attachLargeFile);
                        break;
                    case ACCESS_TYPE_GROUP : // 3
                    case ACCESS_TYPE_PARTY_BOARD_MODIFY : // 5
                    case ACCESS_TYPE_GROUP_BOARD_MODIFY : // 6
                        break;
                    case ACCESS_TYPE_NOTICE_REPLY : // 7
                    case ACCESS_TYPE_SCHEDULE_REPLY : // 8
                    case ACCESS_TYPE_TIMELINE_REPLY : // 9
                        // 공지사항, 일정, 타임라인 상세보기의 댓글등록에서 접근
                        openArticleDetail(accessType, paths, attachLargeFile);
                        break;
                    case ACCESS_TYPE_COMMENT : // 10
                        openReply(paths, attachLargeFile);
                        break;
                    default:
                        Intent intent = new Intent();
                        if(paths != null && paths.size() > 0) {
                            intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
                        }

                        intent.putExtra("is_attach_largefile", attachLargeFile);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                }
            }
        });
    }

    @Override
    public void initOptionsMenu(Menu menu, int accessType) {
        // The action stays disabled until onItemSelected sees a checked item; chat labels it send,
        // and other types label it attach.
        setActionEnabled(false);

        if(actionLabel != null) {
            actionLabel.setText(getString(accessType == ACCESS_TYPE_CHAT ? R.string.action_send : R.string.label_attach));
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press clears the selection and resets the title and action; only with
        // nothing checked does back leave the screen.
        if(hasCheckedItems()) {
            clearChecked();
            updateTitle(0, getAdapter().getMediaType());
            setActionEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickNavi() {
        finish();
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View menuView) {
        // Only a FrameLayout host is filled; otherwise the action button is never created.
        if(!(menuView instanceof FrameLayout)) {
            return;
        }

        menuView.setVisibility(View.VISIBLE);

        FrameLayout content = (FrameLayout) menuView;
        View view = LayoutInflater.from(menuView.getContext()).inflate(R.layout.layout_main_action_menu, null);
        content.addView(view);

        actionButton = view.findViewById(R.id.btn_text);
        actionLabel = actionButton.findViewById(R.id.tv_label);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(view1 -> onActionClicked(view1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated views use it.
        setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_grid);
        // initView runs before the presenter exists, so the adapter and check boxes are ready for
        // presenter.init, which receives the launching intent.
        initView();

        presenter = new AlbumGridPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(presenter != null) {
            presenter.onResuming();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching and clearing the presenter makes the null checks in later callbacks skip their
        // work.
        if(presenter != null) {
            presenter.detachView();
        }

        presenter = null;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }
}
