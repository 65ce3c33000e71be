/*
 * Runs the single form for writing and editing board posts, comments and replies. onCreate reads
 * the intent, builds the views, loads the item being edited from the local database on a
 * background thread, and takes any picked files before the first layout pass. The form state is
 * kept in shared fields: attachments, removed file ids, places, emoticon, schedule dates and the
 * link preview. updateLayout and updateSaveButton read these to decide what is visible and whether
 * saving is possible. save branches by edit type; an edited post first deletes removed files, then
 * saves the post through saveBoard, then uploads new local files one by one through uploadFiles.
 */
package net.brabevel.oitalk.board.base;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.media.AlbumGridActivity;
import net.brabevel.oitalk.media.AlbumListActivity;

/**
 * The one editor of the boards. By "board_type" ("N" notice, "S" schedule, "T" timeline) and
 * "edit_type" it writes a new post (no edit_type), edits a post (11), a comment of a reply (12) or
 * a reply (13). Pictures and files come back from the album screen through onNewIntent as
 * "file_paths"; they are reduced and get a thumbnail before they are uploaded with the post.
 */
public class BaseEditBoardActivity extends BasePermissionActivityV2 implements View.OnClickListener {
    /**
     * Values of the "edit_type" extra. A missing extra means a new post (0), and isPostEdit treats
     * 0 and 11 alike as post forms with title, map and schedule parts.
     */
    private static final int EDIT_TYPE_WRITE = 0;
    private static final int EDIT_TYPE_ARTICLE = 11;
    private static final int EDIT_TYPE_COMMENT = 12;
    private static final int EDIT_TYPE_REPLY = 13;

    /**
     * Board kind letter from "board_type". getBoardType turns it into the number the switches
     * branch on: 1 for schedule, 2 for timeline, and the default branch for notice.
     */
    String boardKind = Board.BOARD_TYPE_N;
    String groupId = "";
    String partyId = "";
    String articleId = "";
    private String groupName = "";
    private String categoryId = "";
    private String boardId = "";
    private String replyId = "";
    private String commentId = "";
    /**
     * Chosen once in readIntent; updateTitle, loadEditTarget, updateLayout and save all branch on
     * it.
     */
    private int editType = EDIT_TYPE_WRITE;
    /**
     * Set from "is_alone". When true, a new schedule is written with the current account id as its
     * extra argument; otherwise an empty string is passed.
     */
    private boolean alone = false;
    /**
     * Taken from the last batch of picked files and handed to each AttachFileCallback of that
     * batch. Through createFileListModel it becomes the flag that originalPath reads.
     */
    private boolean attachLargeFile = false;

    /** the post, comment or reply being edited, once loaded */
    Board editBoard = null;
    Comment editComment = null;
    _Reply editReply = null;

    /**
     * Holds every attached file, both files picked on this device (isLocal) and files already
     * stored with the post. Adding, getting and removing lock on the list because files can be
     * added off the UI thread; only the local ones are uploaded on save.
     */
    final List<FileListModel> attachments = new ArrayList<>();
    /** ids of uploaded files the user removed while editing a post */
    private final List<String> removedFileIds = new ArrayList<>();
    /**
     * Places attached to the post. onActivityResult appends, a tap on a row removes, and
     * writeBoard and modifyBoard send a copy of the list.
     */
    final List<_Map> mapList = new ArrayList<>();
    /**
     * Tag of the emoticon on a comment or reply. An empty string means none, and a non-empty tag
     * alone is enough to allow saving.
     */
    String selectedEmoticon = "";

    /**
     * Last link found in the content. checkUrlPreview compares against it, so typing that keeps
     * the same link starts no new fetch, and showUrlPreview drops results for any other link.
     */
    String previewUrl = "";
    /**
     * True while the content holds a link, so checkUrlPreview hides the preview only once, when
     * the link disappears.
     */
    boolean hasUrlPreview = false;
    boolean urlPreviewLoaded = false;

    /**
     * Schedule start and end, set by readIntent for schedule boards, by the pickers or by
     * setScheduleDates. toUtc sends the current time for a date that is still null.
     */
    private Date startDate = null;
    private Date endDate = null;

    ScrollView scrollView;
    private EditText titleEdit;
    private EditText contentEdit;
    View securityLayout;
    CheckBox openCheckBox;
    private View scheduleLayout;
    CheckBox allDayCheckBox;
    private TextView startDateText;
    private TextView endDateText;
    private View mapLayout;
    private LinearLayout mapListLayout;
    View attachContainer;
    View emptyAttachView;
    View attachPreviewLayout;
    ImageView previewPlaceholderView;
    ImageView previewImageView;
    LinearLayout attachListLayout;
    private TextView attachSizeText;
    private ImageView emoticonView;
    private View urlPreviewLayout;
    private ImageView urlPreviewImage;
    private TextView urlPreviewTitle;
    private TextView urlPreviewDescription;
    private TextView urlPreviewLink;
    private FrameLayout saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme with the action bar that holds the title, set before super.onCreate as the
        // detail and reply screens do.
        setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_board);
        // readIntent must run first: it sets the edit type and board kind that updateTitle,
        // loadEditTarget and updateLayout read.
        readIntent(getIntent());
        initViews();
        updateTitle();
        loadEditTarget();
        // A launch that already carries picked files is handled the same way as a later
        // onNewIntent; updateLayout runs after it so the form reflects those files.
        handleFilePaths(getIntent());
        updateLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The album screen comes back here with the picked files; any other extras are ignored.
        handleFilePaths(intent);
    }

    private void readIntent(Intent intent) {
        // An empty "board_type" keeps the notice default instead of clearing the kind.
        String kind = getIntentStr(intent, "board_type");
        if (!isEmptyText(kind)) {
            boardKind = kind;
        }
        groupId = getIntentStr(intent, "group_id");
        partyId = getIntentStr(intent, "party_id");
        groupName = getIntentStr(intent, "group_name");
        articleId = getIntentStr(intent, "_id");
        categoryId = getIntentStr(intent, "category_id");
        boardId = getIntentStr(intent, "board_id");
        replyId = getIntentStr(intent, "reply_id");
        commentId = getIntentStr(intent, "comment_id");
        editType = intent.getIntExtra("edit_type", EDIT_TYPE_WRITE);
        alone = intent.getBooleanExtra("is_alone", false);

        // Example for a new schedule with no "date_time" at 14:37:52. Adding one hour gives 15:37;
        // clearing minutes and seconds gives a 15:00 start and a 16:00 end. A given "date_time"
        // keeps its minutes and only loses seconds and milliseconds.
        if (getBoardType() == 1) {
            // A new schedule starts at the given time (or the next full hour) and lasts an hour.
            Calendar cal = Calendar.getInstance();
            long dateTime = intent.getLongExtra("date_time", 0);
            if (dateTime > 0) {
                cal.setTimeInMillis(dateTime);
            } else {
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 0);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            startDate = cal.getTime();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            endDate = cal.getTime();
        }
    }

    private void initViews() {
        scrollView = findViewById(R.id.sv_edit);
        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        securityLayout = findViewById(R.id.ll_security);
        openCheckBox = findViewById(R.id.cb_open);
        scheduleLayout = findViewById(R.id.ll_schedule);
        allDayCheckBox = findViewById(R.id.cb_all_day);
        startDateText = findViewById(R.id.tv_start_dt);
        endDateText = findViewById(R.id.tv_end_dt);
        mapLayout = findViewById(R.id.ll_map);
        mapListLayout = findViewById(R.id.ll_map_list);
        attachContainer = findViewById(R.id.ll_attach_container);
        emptyAttachView = findViewById(R.id.v_empty_attach);
        attachPreviewLayout = findViewById(R.id.fl_attach_preview);
        previewPlaceholderView = findViewById(R.id.iv_preview_placeholder);
        previewImageView = findViewById(R.id.iv_preview);
        attachListLayout = findViewById(R.id.ll_attach_list);
        attachSizeText = findViewById(R.id.tv_attach_size);
        emoticonView = findViewById(R.id.iv_emoticon);
        urlPreviewLayout = findViewById(R.id.ll_url_preview);
        urlPreviewImage = findViewById(R.id.iv_url_image);
        urlPreviewTitle = findViewById(R.id.tv_url_title);
        urlPreviewDescription = findViewById(R.id.tv_url_desc);
        urlPreviewLink = findViewById(R.id.tv_url_link);
        saveButton = findViewById(R.id.btn_save);

        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_attach).setOnClickListener(this);
        findViewById(R.id.btn_map).setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        emoticonView.setOnClickListener(this);
        // Switching all day only changes how the dates are formatted; the stored times are kept.
        allDayCheckBox.setOnCheckedChangeListener((button, checked) -> showScheduleDates());

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each content change both refreshes the link preview and re-checks whether saving
                // is allowed.
                checkUrlPreview(s.toString());
                updateSaveButton();
            }
        });
    }

    /**
     * Edit types 0 and 11 use the full post form; comments (12) and replies (13) get the reduced
     * form.
     */
    private boolean isPostEdit() {
        return editType == EDIT_TYPE_WRITE || editType == EDIT_TYPE_ARTICLE;
    }

    private void updateTitle() {
        String title;
        // The heading follows the edit type first and the board kind only for new posts. The group
        // name is passed along with it to setTitle.
        if (editType == EDIT_TYPE_COMMENT) {
            // A comment edit can bring its own title in "comment_title"; the generic text is the
            // fallback.
            title = getIntentStr(getIntent(), "comment_title");
            if (isEmptyText(title)) title = getString(R.string.label_comment_modify_title);
        } else if (editType == EDIT_TYPE_REPLY) {
            title = getString(R.string.board_edit_reply_title);
        } else if (editType == EDIT_TYPE_ARTICLE) {
            title = getString(R.string.board_edit_modify_title);
        } else if (getBoardType() == 1) {
            title = getString(R.string.board_edit_write_schedule);
        } else if (getBoardType() == 2) {
            title = getString(R.string.board_edit_write_timeline);
        } else {
            title = getString(R.string.board_edit_write_notice);
        }
        setTitle(title, groupName);
    }

    /** Loads the post, comment or reply to edit from the local database, then fills the form. */
    private void loadEditTarget() {
        // A new post has nothing to load, so no progress is shown.
        if (editType == EDIT_TYPE_WRITE) {
            return;
        }
        final int progressId = showProgress();
        // The database reads run off the UI thread. The load callbacks are invoked on that thread
        // with the progress id, and with 0 and the row when it exists, or -1 and null.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                DBManager db = DBManager.getInstance();
                if (editType == EDIT_TYPE_ARTICLE) {
                    Board board;
                    switch (getBoardType()) {
                        case 1:
                            board = db.getSchedule(groupId, partyId, articleId);
                            break;
                        case 2:
                            board = db.getTimeline(groupId, partyId, articleId);
                            break;
                        default:
                            board = db.getNotice(groupId, partyId, articleId);
                            break;
                    }
                    new BoardLoadCallback(BaseEditBoardActivity.this, progressId).onDone(board != null ? 0 : -1, board);
                } else if (editType == EDIT_TYPE_COMMENT) {
                    // Comments are found by board kind, reply id and comment id; articleId is not
                    // used for them.
                    Comment comment = db.getReplyComment(boardKind, replyId, commentId);
                    new CommentLoadCallback(BaseEditBoardActivity.this, progressId).onDone(comment != null ? 0 : -1, comment);
                } else {
                    _Reply reply = db.getReply(boardKind, articleId, replyId);
                    new ReplyLoadCallback(BaseEditBoardActivity.this, progressId).onDone(reply != null ? 0 : -1, reply);
                }
            }
        });
    }

    private void handleFilePaths(Intent intent) {
        // Each path gets its own progress indicator and its own background ImageReduceRunnable
        // with an AttachFileCallback. Empty paths are skipped. A missing or empty list changes
        // nothing, and in that case the large-file flag is not touched either.
        ArrayList<String> paths = intent.getStringArrayListExtra("file_paths");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        attachLargeFile = intent.getBooleanExtra("is_attach_largefile", false);
        for (String path : paths) {
            if (isEmptyText(path)) continue;
            int progressId = showProgress();
            AttachFileCallback callback = new AttachFileCallback(this, progressId, FileUtil.getFileFullName(path), attachLargeFile);
            ThreadUtil.runOnBackgroundThread(new ImageReduceRunnable(this, path, callback, true));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.btn_attach) {
            openAlbum();
        } else if (id == R.id.btn_map) {
            // As the chat shares a location: the location terms (and permission) first.
            CommonUtil.showTermsOfLocationBasedService(this, (result, data) -> {
                // Only a result of 0 from the terms step opens the map; any other result leaves
                // the form unchanged.
                if (result == 0) openMap();
            });
        } else if (id == R.id.tv_start_dt) {
            pickDate(true);
        } else if (id == R.id.tv_end_dt) {
            pickDate(false);
        } else if (id == R.id.iv_emoticon) {
            // Tapping the emoticon takes it off the comment or reply.
            selectedEmoticon = "";
            emoticonView.setVisibility(View.GONE);
            updateLayout();
        } else {
            super.onClick(view);
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("group_id", groupId);
        // The album hands the picked files back to this editor through onNewIntent.
        intent.putExtra("access_type", AlbumGridActivity.ACCESS_TYPE_PARTY);
        intent.putExtra("media_type", 0);
        // With CLEAR_TOP and SINGLE_TOP, an album screen already in the task gets this intent in
        // its onNewIntent, with the screens above it closed, instead of a new one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** The map screen picks a place for the post, handed back to onActivityResult. */
    private void openMap() {
        Intent intent = new Intent(this, MapsActivity.class);
        Bundle mapInfo = new Bundle();
        mapInfo.putInt("mode", 1);
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", mapInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // REQ_CODE_ADD_MAP is what onActivityResult checks to tell this result apart from others.
        startActivityForResult(intent, REQ_CODE_ADD_MAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the base class untouched.
        if (requestCode != REQ_CODE_ADD_MAP) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Read as the chat reads a shared place: one without a center is ignored, zoom is 15.
        String center = resultCode == RESULT_OK && data != null ? getIntentStr(data, "center") : "";
        if (isEmptyText(center)) {
            return;
        }
        _Map map = new _Map();
        map.center = center;
        map.zoom = 15.0F;
        map.address = getIntentStr(data, "address");
        // Places accumulate. addMapViews then redraws the whole list, so the new row appears after
        // the earlier ones.
        mapList.add(map);
        addMapViews(mapList);
    }

    private void pickDate(final boolean start) {
        // The pickers open on the current start or end, or on now when that date is still null.
        // With all day checked, the time picker is skipped, so only the date changes and the
        // stored hour and minute stay.
        final Calendar cal = Calendar.getInstance();
        Date date = start ? startDate : endDate;
        if (date != null) cal.setTime(date);
        new DatePickerDialog(this, (picker, year, month, day) -> {
            // DatePickerDialog gives a zero-based month, the same base Calendar.set expects, so
            // the value is passed on unchanged.
            cal.set(year, month, day);
            if (allDayCheckBox.isChecked()) {
                setPickedDate(start, cal.getTime());
                return;
            }
            // The last argument asks for a 24-hour clock; the picker starts on the hour and minute
            // already in cal.
            new TimePickerDialog(this, (timePicker, hour, minute) -> {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                setPickedDate(start, cal.getTime());
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setPickedDate(boolean start, Date date) {
        if (start) {
            // Moving the start keeps the length of the schedule.
            long length = (startDate != null && endDate != null) ? endDate.getTime() - startDate.getTime() : 3600000L;
            startDate = date;
            endDate = new Date(date.getTime() + Math.max(length, 0));
        } else {
            // A picked end is taken as it is; an end before the start is only refused in save.
            endDate = date;
        }
        showScheduleDates();
    }

    private void showScheduleDates() {
        // All day shows only year, month and day; otherwise hours and minutes are added in 24-hour
        // form. Null views or dates leave their text as it is.
        String pattern = allDayCheckBox != null && allDayCheckBox.isChecked() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        if (startDateText != null && startDate != null) {
            startDateText.setText(DateUtil.formattedDateToStr(startDate, pattern));
        }
        if (endDateText != null && endDate != null) {
            endDateText.setText(DateUtil.formattedDateToStr(endDate, pattern));
        }
    }

    /**
     * Null arguments keep the current value, so a caller can change just one end.
     */
    void setScheduleDates(Date start, Date end) {
        if (start != null) startDate = start;
        if (end != null) endDate = end;
        showScheduleDates();
    }

    // ---- form state ----

    void setContentText(String text) {
        // Null text clears the field. The title is copied from editBoard only once a post has been
        // loaded with a title, so comments and replies leave it alone.
        if (contentEdit != null) {
            contentEdit.setText(text != null ? text : "");
        }
        if (titleEdit != null && editBoard != null && editBoard.title != null) {
            titleEdit.setText(editBoard.title);
        }
    }

    private String getContentText() {
        // Trimmed, so text of spaces alone counts as empty for saving and for the save button.
        return contentEdit != null ? contentEdit.getText().toString().trim() : "";
    }

    private String getTitleText() {
        return titleEdit != null ? titleEdit.getText().toString().trim() : "";
    }

    void setTotalFileSize(long size) {
        if (attachSizeText != null) {
            // Shows the attachment count and the total size, turned into a readable unit by
            // FileUtil.byteCalculation.
            attachSizeText.setText(getString(R.string.board_edit_attach_size, attachments.size(), FileUtil.byteCalculation(String.valueOf(size))));
        }
    }

    long getTotalFileSize(List<FileListModel> files) {
        // Sums the sizes of the given models as long; a null list gives 0.
        long size = 0;
        if (files != null) {
            for (FileListModel model : files) {
                size += (long) model.getFileSize();
            }
        }
        return size;
    }

    void setHasAttachments(boolean has) {
        if (attachPreviewLayout != null) {
            attachPreviewLayout.setVisibility(has ? View.VISIBLE : View.GONE);
        }
    }

    boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    void addAttachment(FileListModel model) {
        // Null models are ignored. Only picked local files refresh the size, preview and layout
        // here, through runOnUiThread because this can run off the UI thread. Stored files added
        // while loading do not trigger it.
        if (model == null) return;
        synchronized (attachments) {
            attachments.add(model);
        }
        if (model.isLocal()) {
            runOnUiThread(() -> {
                setTotalFileSize(getTotalFileSize(attachments));
                setHasAttachments(true);
                updateLayout();
            });
        }
    }

    FileListModel getAttachment(int index) {
        synchronized (attachments) {
            return attachments.get(index);
        }
    }

    /**
     * Index of the newest attachment, or -1 when there are none.
     */
    int getLastAttachmentIndex() {
        return attachments.size() - 1;
    }

    private void removeAttachment(FileListModel model, View view) {
        synchronized (attachments) {
            attachments.remove(model);
        }
        // A file that was already uploaded is deleted on the server when the edit is saved.
        if (!model.isLocal() && !isEmptyText(model.getId())) {
            removedFileIds.add(model.getId());
        } else {
            removeTempFile(model.getFilePath());
        }
        if (view != null && attachListLayout != null) {
            attachListLayout.removeView(view);
        }
        setTotalFileSize(getTotalFileSize(attachments));
        setHasAttachments(hasAttachments());
        // With nothing left, the preview image is cleared so a removed picture is not left
        // showing.
        if (attachments.isEmpty() && previewImageView != null) {
            previewImageView.setImageDrawable(null);
        }
        updateLayout();
    }

    /** A model for a file picked on this device, with the paths the upload needs. */
    FileListModel createFileListModel(String name, String path, String thumbPath, boolean keepOriginal) {
        // A given name replaces the one taken from the path. keepOriginal becomes the large-file
        // flag that originalPath reads later.
        FileListModel model = FileUtil.getFileListModel(path, true);
        if (!isEmptyText(name)) {
            model.setFileFullName(name);
        }
        model.setThumbPath(thumbPath);
        model.setAttachLargeFile(keepOriginal);
        return model;
    }

    /** A model for a file already stored with the post, comment or reply. */
    FileListModel toFileListModel(_File file, boolean isLocal) {
        FileListModel model = new FileListModel();
        model.setId(file._id);
        // A null name becomes empty, so the name and extension helpers always get a string.
        String name = file.name != null ? file.name : "";
        model.setFileFullName(name);
        model.setFileName(FileUtil.getFileName(name));
        model.setFileExtension(FileUtil.getExtension(name));
        model.setFileSize(file.size);
        model.setFileSizeCalculation(FileUtil.byteCalculation(String.valueOf(file.size)));
        model.setFilePath(file.url);
        model.setOrgPath(file.large_url);
        // A file without a thumbnail link shows the file link itself as its tile.
        model.setThumbPath(!isEmptyText(file.thumb_url) ? file.thumb_url : file.url);
        model.setLocal(isLocal);
        return model;
    }

    View getAttachImageView(final FileListModel model, ViewGroup parent) {
        int size = getResources().getDimensionPixelSize(R.dimen.board_edit_attach_tile);
        final ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Tiles are square at the board_edit_attach_tile size, with a tenth of it as the gap; for
        // example, 100 px tiles get a 10 px margin.
        params.rightMargin = size / 10;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription(model.getFileFullName());
        loadPreviewImage(model.isLocal() ? "file://" + model.getThumbPath() : model.getThumbPath(), imageView);
        // Tapping a tile removes that attachment and its view.
        imageView.setOnClickListener(v -> removeAttachment(model, imageView));
        return imageView;
    }

    View getAttachFileView(final FileListModel model, ViewGroup parent) {
        // Non-picture files show as a text row with their name and readable size; tapping the row
        // removes the file.
        final TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(model.getFileFullName() + " (" + model.getFileSizeCalculation() + ")");
        textView.setOnClickListener(v -> removeAttachment(model, textView));
        return textView;
    }

    void addAttachView(View view) {
        if (attachListLayout != null && view != null) {
            attachListLayout.addView(view);
        }
    }

    void loadPreviewImage(String url, ImageView imageView) {
        // Empty links or a null view are skipped. A loading error is printed instead of thrown, so
        // a broken picture does not stop the form.
        if (imageView == null || isEmptyText(url)) return;
        try {
            GlideApp.with(this).load(Uri.parse(url)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showEmoticon(String tag, String path, boolean show) {
        selectedEmoticon = tag != null ? tag : "";
        if (emoticonView == null) return;
        emoticonView.setVisibility(show && !isEmptyText(selectedEmoticon) ? View.VISIBLE : View.GONE);
        if (!isEmptyText(path)) {
            loadPreviewImage(path.startsWith("/") ? "file://" + path : path, emoticonView);
        }
    }

    void showMapLayout(boolean show) {
        // Showing rebuilds the rows from mapList, which also sets the section's visibility; hiding
        // only hides the section.
        if (show) {
            addMapViews(mapList);
        } else if (mapLayout != null) {
            mapLayout.setVisibility(View.GONE);
        }
    }

    void addMapViews(List<_Map> maps) {
        if (mapListLayout == null || maps == null) return;
        // Each call clears and rebuilds all rows, so passing mapList after an append gives one row
        // per place.
        mapListLayout.removeAllViews();
        for (final _Map map : maps) {
            final TextView row = new TextView(this);
            // A row shows the address, or the center when no address came back.
            row.setText(!isEmptyText(map.address) ? map.address : map.center);
            // Tapping a place takes it off the post.
            row.setOnClickListener(v -> {
                mapList.remove(map);
                mapListLayout.removeView(row);
                if (mapList.isEmpty()) mapLayout.setVisibility(View.GONE);
            });
            mapListLayout.addView(row);
        }
        // The section is visible only while at least one place is listed.
        mapLayout.setVisibility(maps.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows or hides each part of the form for the board kind, the edit mode and what it holds. */
    void updateLayout() {
        boolean post = isPostEdit();
        boolean schedule = getBoardType() == 1;
        if (titleEdit != null) {
            // The title field appears only on new or edited posts that are not timelines.
            titleEdit.setVisibility(post && getBoardType() != 2 ? View.VISIBLE : View.GONE);
        }
        if (scheduleLayout != null) {
            scheduleLayout.setVisibility(post && schedule ? View.VISIBLE : View.GONE);
        }
        // Comments and replies carry no map.
        findViewById(R.id.btn_map).setVisibility(post ? View.VISIBLE : View.GONE);
        // For posts, the security part is left as the layout set it; only comments and replies
        // hide it.
        if (securityLayout != null && !post) {
            securityLayout.setVisibility(View.GONE);
        }
        if (schedule) {
            showScheduleDates();
        }
        boolean hasFiles = hasAttachments();
        setHasAttachments(hasFiles);
        if (emptyAttachView != null) {
            // The empty placeholder shows only when there are neither files nor an emoticon.
            emptyAttachView.setVisibility(hasFiles || !isEmptyText(selectedEmoticon) ? View.GONE : View.VISIBLE);
        }
        if (attachSizeText != null) {
            attachSizeText.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
        }
        updateSaveButton();
    }

    private void updateSaveButton() {
        if (saveButton == null) return;
        // The same test save uses: non-blank text, a file or an emoticon is enough.
        saveButton.setEnabled(!isEmptyText(getContentText()) || hasAttachments() || !isEmptyText(selectedEmoticon));
    }

    int getBoardType() {
        return Board.getTypeValue(boardKind);
    }

    String getActivityContext() {
        // Reduced pictures and thumbnails are written to the temp directory.
        return Config.getTempDirPath();
    }

    void removeTempFile(String path) {
        // Only files under the temp directory are deleted, so a file picked from elsewhere on the
        // device is left in place.
        if (isEmptyText(path) || !path.startsWith(Config.getTempDirPath())) {
            return;
        }
        FileUtil.deleteFile(path);
    }

    // ---- link preview ----

    private void checkUrlPreview(String text) {
        // Only one link is looked for. When the link is gone, the preview is hidden through
        // showUrlPreview with an empty link. A new link resets the loaded flag and starts
        // UrlPreviewRunnable in the background.
        String url = LinkEnabledTextView.findUrlFromText(text);
        if (isEmptyText(url)) {
            if (hasUrlPreview) {
                previewUrl = "";
                hasUrlPreview = false;
                showUrlPreview("", urlPreviewLayout, urlPreviewImage, urlPreviewTitle, urlPreviewDescription, urlPreviewLink);
            }
            return;
        }
        if (url.equals(previewUrl)) {
            return;
        }
        previewUrl = url;
        hasUrlPreview = true;
        urlPreviewLoaded = false;
        ThreadUtil.runOnBackgroundThread(new UrlPreviewRunnable(this, url, urlPreviewLayout, urlPreviewImage, urlPreviewTitle, urlPreviewDescription, urlPreviewLink));
    }

    void fetchUrlPreview(String url, final Callbacks.Callback3 callback) {
        // A finished cached entry answers at once, with 0 or -1 taken from its success flag.
        // Otherwise the worker fetches the page with the link as both id and address, and only
        // successful results go into the cache. The callback gets the status, the preview and the
        // link.
        UrlPreview cached = UrlPreviews.find(url);
        if (cached != null && cached.is_done) {
            callback.onDone(cached.is_succ ? 0 : -1, cached, url);
            return;
        }
        UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(url, url, (success, errCode, id, data) -> {
            if (success && data != null) {
                UrlPreviews.put(id, data);
            }
            callback.onDone(success ? 0 : -1, data, id);
        }));
    }

    void showUrlPreview(final String url, final View view, final ImageView imageView, final TextView titleView, final TextView descriptionView, final TextView linkView) {
        // Runs on the UI thread. The check against previewUrl drops a result for a link the user
        // has since replaced, and a preview missing from the cache hides the box.
        runOnUiThread(() -> {
            if (view == null) return;
            UrlPreview preview = isEmptyText(url) ? null : UrlPreviews.find(url);
            if (preview == null || !url.equals(previewUrl)) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            titleView.setText(preview.title != null ? preview.title : "");
            descriptionView.setText(preview.description != null ? preview.description : "");
            linkView.setText(url);
            String imageUrl = preview.getImageUrl();
            if (!isEmptyText(imageUrl)) {
                loadPreviewImage(imageUrl, imageView);
            }
        });
    }

    // ---- saving ----

    String getErrorMessage(String text, int errorCode) {
        // A code the app has its own message for wins over the general text.
        if (ApiErrorCode.isErrorCode(errorCode)) {
            return ApiErrorCode.getErrorMessage(errorCode);
        }
        return text;
    }

    void showErrorBox(final String message) {
        runOnUiThread(() -> {
            // Skipped while the activity is finishing, so no dialog is opened on a closing screen.
            if (isFinishing()) return;
            showMessageBox(getString(R.string.alert_warning), message);
        });
    }

    void onBoardSaved() {
        // The article screens and lists reload from the server after a save.
        setResult(RESULT_OK);
    }

    void sendUpdateBroadcast(String id, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("group_id", groupId);
        intent.putExtra("party_id", partyId);
        // The id goes out under both "_id" and "board_id", along with the group and party ids.
        intent.putExtra("_id", id);
        intent.putExtra("board_id", id);
        sendBroadcast(intent);
    }

    void onBoardUpdated(String groupId, String partyId, String articleId, String previewUrl, String boardKind) {
        // The link found in the edited text becomes the stored preview link of the post.
        String url = previewUrl != null ? previewUrl : "";
        switch (Board.getTypeValue(boardKind)) {
            case 1:
                DBManager.getInstance().updateSchedulePreviewUrl(groupId, partyId, articleId, url);
                break;
            case 2:
                DBManager.getInstance().updateTimelinePreviewUrl(groupId, partyId, articleId, url);
                break;
            default:
                DBManager.getInstance().updateNoticePreviewUrl(groupId, partyId, articleId, url);
                break;
        }
    }

    private void save() {
        final String text = getContentText();
        final String title = getTitleText();
        // Text counts after trimming, so a post of spaces alone, with no file or emoticon, is
        // refused here with a message.
        if (isEmptyText(text) && !hasAttachments() && isEmptyText(selectedEmoticon)) {
            showErrorBox(getString(R.string.board_edit_msg_empty_content));
            return;
        }
        // Dates are checked only for schedule posts. Equal start and end pass; only an end before
        // the start is refused.
        if (getBoardType() == 1 && isPostEdit() && startDate != null && endDate != null && endDate.before(startDate)) {
            showErrorBox(getString(R.string.board_edit_msg_wrong_dates));
            return;
        }

        // The finish callbacks below are handed the progress id and this button.
        saveButton.setEnabled(false);
        int progressId = showProgress();
        String errorText = getString(R.string.board_edit_msg_save_failed);

        // Only picked local files are uploaded. Stored ones are already on the server, and removed
        // stored ones are handled separately through removedFileIds.
        List<FileListModel> newFiles = new ArrayList<>();
        synchronized (attachments) {
            for (FileListModel model : attachments) {
                if (model.isLocal()) newFiles.add(model);
            }
        }

        // Comments and replies send only text and emoticon; posts also carry title, files and
        // places.
        switch (editType) {
            case EDIT_TYPE_COMMENT:
                modifyComment(text, new ResultFinishCallback(this, progressId, saveButton), errorText);
                break;
            case EDIT_TYPE_REPLY:
                modifyReply(text, new ResultFinishCallback(this, progressId, saveButton), errorText);
                break;
            case EDIT_TYPE_ARTICLE:
                modifyBoard(title, text, errorText, newFiles, new BroadcastFinishCallback(this, progressId, saveButton));
                break;
            default:
                writeBoard(title, text, errorText, newFiles, progressId);
                break;
        }
    }

    private Callbacks.Callback3 toCallback3(final Callbacks.Callback2 callback) {
        // Adapts a two-value callback to the API's three-value one by dropping the message.
        return (result, data, message) -> callback.onDone(result, data);
    }

    private void writeBoard(String title, String text, String errorText, List<FileListModel> files, int progressId) {
        Content content = new Content("text", text);
        // haveFile tells the server that uploads follow. The save callbacks are given the files to
        // send once the post exists.
        boolean haveFile = !files.isEmpty();
        boolean opened = openCheckBox != null && openCheckBox.isChecked();
        // The current time in milliseconds is sent as the request number.
        long reqNo = System.currentTimeMillis();
        // An empty list is sent as null; otherwise a copy is sent, so taps on place rows during
        // the request do not alter it.
        List<_Map> maps = mapList.isEmpty() ? null : new ArrayList<>(mapList);
        switch (getBoardType()) {
            case 1: {
                boolean allDay = allDayCheckBox.isChecked();
                ScheduleSaveCallback callback = new ScheduleSaveCallback(this, files, title, text, errorText, new ScheduleFinishCallback(this, progressId, saveButton));
                ApiClient.getInstance().ScheduleWrite(groupId, partyId, null, title, content, maps, null, haveFile, allDay,
                        toUtc(startDate), toUtc(endDate), opened, reqNo, alone ? App.getAccountId() : "", toCallback3(callback));
                break;
            }
            case 2: {
                TimelineSaveCallback callback = new TimelineSaveCallback(this, files, title, text, errorText, new ProgressFinishCallback(this, progressId, saveButton));
                ApiClient.getInstance().FreeBoardWrite(groupId, partyId, boardId, false, title, content, maps, haveFile, opened, reqNo, toCallback3(callback));
                break;
            }
            default: {
                NoticeSaveCallback callback = new NoticeSaveCallback(this, haveFile, title, text, files, errorText, new ProgressFinishCallback(this, progressId, saveButton));
                ApiClient.getInstance().noticeWrite(groupId, partyId, categoryId, null, title, content, maps, null, haveFile, opened, reqNo, toCallback3(callback));
                break;
            }
        }
    }

    private String toUtc(Date date) {
        // Dates go to the server in UTC; a null date becomes the current time.
        return DateUtil.convertLocalTimeToUTC(date != null ? date.getTime() : System.currentTimeMillis());
    }

    /**
     * First stage of saving an edited post: the removed files are deleted, then BoardSaveCallback
     * goes on with saveBoard.
     */
    private void modifyBoard(String title, String text, String errorText, List<FileListModel> files, Callbacks.Callback1 finishCallback) {
        // The callback is built first so that, when nothing was removed, it can run straight away
        // with 0 and skip the delete request.
        BoardSaveCallback callback = new BoardSaveCallback(this, title, text, errorText, articleId, files, new ArrayList<>(mapList), finishCallback);
        if (removedFileIds.isEmpty()) {
            callback.onDone(0, null);
            return;
        }
        // A copy of the ids is sent, so later changes to removedFileIds do not alter the request.
        List<String> ids = new ArrayList<>(removedFileIds);
        switch (getBoardType()) {
            case 1:
                ApiClient.getInstance().deleteScheduleFiles(articleId, ids, toCallback3(callback));
                break;
            case 2:
                ApiClient.getInstance().deleteTimelineFiles(articleId, ids, toCallback3(callback));
                break;
            default:
                ApiClient.getInstance().deleteNoticeFiles(articleId, ids, toCallback3(callback));
                break;
        }
    }

    /** Second stage of saving an edited post: the post itself, then its new files. */
    void saveBoard(final String title, final String text, final String errorText, final String id, final List files, List maps, final Callbacks.Callback2 callback) {
        Content content = new Content("text", text);
        boolean opened = openCheckBox != null && openCheckBox.isChecked();
        // The important flag is kept as loaded: the post counts as important when its important_dt
        // is not empty.
        boolean important = editBoard != null && !isEmptyText(editBoard.important_dt);
        @SuppressWarnings("unchecked") List<_Map> mapItems = (List<_Map>) maps;
        // After the post is saved, a failure or an empty file list ends the save here. Otherwise
        // the files go up with modify set, and the same callback receives the upload result.
        Callbacks.Callback3 afterSave = (result, data, message) -> {
            if (result != 0 || files == null || files.isEmpty()) {
                callback.onDone(result, data);
                return;
            }
            switch (getBoardType()) {
                case 1:
                    uploadScheduleFiles(title, text, id, files, true, callback);
                    break;
                case 2:
                    uploadTimelineFiles(title, text, id, files, true, callback);
                    break;
                default:
                    uploadNoticeFiles(title, text, id, files, true, callback);
                    break;
            }
        };
        switch (getBoardType()) {
            case 1:
                // Schedules send the all-day flag and dates, but no open flag.
                ApiClient.getInstance().scheduleModify(id, title, content, important, allDayCheckBox.isChecked(), toUtc(startDate), toUtc(endDate), mapItems, afterSave);
                break;
            case 2:
                ApiClient.getInstance().timelineModify(id, title, content, opened, important, mapItems, afterSave);
                break;
            default:
                ApiClient.getInstance().noticeModify(id, title, content, opened, important, mapItems, afterSave);
                break;
        }
    }

    private void modifyComment(String text, final Callbacks.Callback1 finishCallback, final String errorText) {
        // An error code comes as an Integer in data; anything else is passed on as 0. The finish
        // callback runs on success and failure alike.
        Callbacks.Callback3 callback = (result, data, message) -> {
            if (result != 0) {
                showErrorBox(getErrorMessage(errorText, data instanceof Integer ? (Integer) data : 0));
            }
            finishCallback.onDone(result);
        };
        switch (getBoardType()) {
            case 1:
                ApiClient.getInstance().scheduleReplyCommentModify(commentId, text, selectedEmoticon, callback);
                break;
            case 2:
                ApiClient.getInstance().timelineReplyCommentModify(commentId, text, selectedEmoticon, callback);
                break;
            default:
                ApiClient.getInstance().noticeReplyCommentModify(commentId, text, selectedEmoticon, callback);
                break;
        }
    }

    private void modifyReply(String text, final Callbacks.Callback1 finishCallback, final String errorText) {
        // Same error handling as modifyComment, keyed by the reply id instead of the comment id.
        Callbacks.Callback3 callback = (result, data, message) -> {
            if (result != 0) {
                showErrorBox(getErrorMessage(errorText, data instanceof Integer ? (Integer) data : 0));
            }
            finishCallback.onDone(result);
        };
        switch (getBoardType()) {
            case 1:
                ApiClient.getInstance().scheduleReplyModify(replyId, text, selectedEmoticon, callback);
                break;
            case 2:
                ApiClient.getInstance().timelineReplyModify(replyId, text, selectedEmoticon, callback);
                break;
            default:
                ApiClient.getInstance().noticeReplyModify(replyId, text, selectedEmoticon, callback);
                break;
        }
    }

    /** The original of a video or of a file sent in full size goes up beside the reduced file. */
    private static String originalPath(FileListModel model) {
        String path = model.getFilePath();
        // A reduced picture gives an empty original path; a video or a full-size file passes its
        // own path again as the original.
        return (model.isAttachLargeFile() || FileUtil.isVideoFile(path)) ? path : "";
    }

    /**
     * Uploads the files one after another; the last one tells the server that all are done. The
     * callback gets 0 when every file went up, or the failing status with its error code.
     */
    void uploadNoticeFiles(String title, String text, String noticeId, List files, boolean modify, Callbacks.Callback2 callback) {
        uploadFiles(files, 0, callback, (model, last, done) ->
                ApiClient.getInstance().noticeFileAdd(groupId, App.getAccountId(), noticeId, model.getFilePath(), model.getThumbPath(),
                        originalPath(model), model.getFileFullName(), last, done));
    }

    /**
     * Schedule uploads send the MIME type where notice and timeline uploads send the file name;
     * all three use the current account id.
     */
    void uploadScheduleFiles(String title, String text, String scheduleId, List files, boolean modify, Callbacks.Callback2 callback) {
        uploadFiles(files, 0, callback, (model, last, done) ->
                ApiClient.getInstance().scheduleFileAdd(groupId, App.getAccountId(), scheduleId, model.getFilePath(), model.getThumbPath(),
                        originalPath(model), model.getFileMimeType(), last, done));
    }

    void uploadTimelineFiles(String title, String text, String timelineId, List files, boolean modify, Callbacks.Callback2 callback) {
        uploadFiles(files, 0, callback, (model, last, done) ->
                ApiClient.getInstance().freeBoardFileAdd(groupId, App.getAccountId(), timelineId, model.getFilePath(), model.getThumbPath(),
                        originalPath(model), model.getFileFullName(), last, done));
    }

    /**
     * One upload call per file; done must be called once to move on to the next file.
     */
    private interface FileUploader {
        void upload(FileListModel model, boolean last, Callbacks.Callback3 done);
    }

    private void uploadFiles(final List files, final int index, final Callbacks.Callback2 callback, final FileUploader uploader) {
        // Recursion keeps the uploads strictly in order, because the next file starts only from
        // the previous file's callback. Example with three files: indexes 0 and 1 go with last
        // false, index 2 with last true, and index 3 ends with 0. An empty or null list reports 0
        // at once.
        if (files == null || index >= files.size()) {
            callback.onDone(0, null);
            return;
        }
        final boolean last = index == files.size() - 1;
        // Items are cast to FileListModel, so the raw list must hold only those. The first failure
        // stops the remaining files and passes -1 with the Integer error code, or 0.
        uploader.upload((FileListModel) files.get(index), last, (result, data, message) -> {
            if (result != 0) {
                callback.onDone(-1, data instanceof Integer ? data : 0);
                return;
            }
            uploadFiles(files, index + 1, callback, uploader);
        });
    }
}
