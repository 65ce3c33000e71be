/*
 * Shows the notification settings list and plays the notification sound or runs the vibrator when
 * the presenter asks. onCreate builds the list, a one-stream SoundPool loaded with the app's sound
 * and the system vibrator, then starts the presenter from the launch Intent or restores it from
 * saved state. Row taps and choices from the content and popup-position dialogs go to the
 * presenter, which calls back into playSounds, vibrate, the dialog methods and updateUi. onDestroy
 * stops and releases the SoundPool before dropping the presenter.
 */
package net.brabevel.oitalk.settings;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.adapter.NotificationsAdapter;
import net.brabevel.oitalk.settings.model.NotificationsModel;
import net.brabevel.oitalk.settings.model.data.NotificationItem;
import net.brabevel.oitalk.settings.model.data.SNType;
import net.brabevel.oitalk.settings.presenter.NotificationsContract;
import net.brabevel.oitalk.settings.presenter.NotificationsPresenter;

public class NotificationsActivity extends BasePermissionActivityV2 implements NotificationsContract.View {

    private NotificationsAdapter adapter;

    /**
     * Created in initSoundPool with room for one stream at a time, and released and nulled in
     * onDestroy.
     */
    private SoundPool soundPool;
    private AudioManager audioManager;

    /**
     * soundId is the loaded sound handed to play, and streamId is the stream last started by
     * playSounds, which is what stopSound stops.
     */
    private int soundId, streamId;

    /**
     * Taken from the system service in onCreate and passed on to DeviceUtil.vibrate.
     */
    private Vibrator vibrator;

    private NotificationsContract.Presenter presenter;


    /**
     * Vertical list with prefetch. The transparent drawable goes to the base decorator, while
     * TopDividerDecoration draws its own settings divider.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull NotificationsAdapter adapter) {
        final Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TopDividerDecoration(dividerDrawable));
        recyclerView.setAdapter(adapter);
    }


    private void initView() {
        adapter = new NotificationsAdapter(this, this::onItemClicked);
        // With stable ids, RecyclerView keeps row views matched across setItems calls, so the
        // adapter must give each row its own id.
        adapter.setHasStableIds(true);
        setupRecyclerView((RecyclerView) findViewById(R.id.rv_list), adapter);
    }


    private void initSoundPool() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // AudioAttributes and SoundPool.Builder exist only from Lollipop on. Older devices use the
        // older constructor on the notification stream, with at most 1 stream and quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(aa).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        }

        // The listener is registered before load so the completion callback for this load is not
        // missed.
        soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
        // load returns the sound id at once while the file is decoded in the background, and
        // onSoundLoaded runs when decoding is done.
        soundId = soundPool.load(this, R.raw.oi, 1);
    }


    /**
     * Stores the id reported when loading completes; the status argument is not checked here.
     */
    private void onSoundLoaded(SoundPool soundPool, int soundId, int status) {
        this.soundId = soundId;
    }


    /**
     * Draws a settings divider at the top edge of each child that RecyclerView has no adapter
     * position for.
     */
    private class TopDividerDecoration extends DrawableDividerItemDecorator {

        private Drawable dividerDrawable = ContextCompat.getDrawable(NotificationsActivity.this, R.drawable.settings_list_item_divider);

        public TopDividerDecoration(Drawable dividerDrawable) {
            super(dividerDrawable);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }


        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            if (parent.getAdapter() == null)
                return;

            final int paddingLeft = parent.getPaddingLeft();
            final int paddingRight = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child != null) {
                    int itemPosition = parent.getChildAdapterPosition(child);
                    if (itemPosition < 0) { // no adapter position
                        // Such children report -1 from getChildAdapterPosition. The divider starts
                        // at the child's top, so a drawable 2 pixels high on a child with top 40
                        // gets the bounds 40 to 42.
                        final int top = child.getTop();
                        final int bot = dividerDrawable.getIntrinsicHeight() + top;
                        dividerDrawable.setBounds(paddingLeft, top, paddingRight, bot);
                        dividerDrawable.draw(c);
                    }
                }
            }
        }
    }


    private void onItemClicked(int position) {
        // This adapter has no section rows, so the tapped position indexes the items directly.
        if (presenter != null) presenter.clickItem(adapter.getItem(position));
    }


    private void onContentChecked(int position, Object chosenItem) {
        // The cast means whatever the content dialog passes as chosenItem must be an SNType, or a
        // ClassCastException is thrown.
        if (presenter != null) presenter.setNotificationContentChecked(position, (SNType) chosenItem);
    }


    private void onPositionChecked(int position, Object chosenItem) {
        // Only the chosen index is forwarded, and the chosen object is ignored.
        if (presenter != null) presenter.setNotificationPositionChecked(position);
    }


    private void stopSound() {
        // After onDestroy the pool is null, so this becomes a no-op.
        if (soundPool != null) soundPool.stop(streamId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NotificationsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initView();
        initSoundPool();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        setPresenter(new NotificationsPresenter(this, new NotificationsModel(this)));
        // A fresh launch starts from the Intent, while a recreated activity restores the presenter
        // state that onSaveInstanceState wrote.
        if (savedInstanceState == null)
            presenter.onStart(getIntent());
        else
            presenter.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // The current stream is stopped before release, and the field is nulled so a later
        // stopSound does nothing.
        if (soundPool != null) {
            stopSound();
            soundPool.release();
        }
        soundPool = null;

        if (presenter != null) presenter.onDestroy();
        presenter = null;

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The title is fixed here rather than taken from the presenter.
        setTitle(getString(R.string.label_notifications));
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter adds its state after the framework's, and only while it still exists.
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }


    @Override
    public void playSounds(boolean stop) {
        // A stop request only ends the current stream and plays nothing.
        if (stop) {
            stopSound();
            return;
        }

        // The volume is the notification stream's level as a fraction of its maximum: a level of 5
        // out of 7 gives about 0.71 for both the left and right channels.
        float volumn = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the level.
        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

        // Plays at priority 1, with no loop and at normal rate; the returned stream id is kept so
        // stopSound can stop it.
        streamId = soundPool.play(soundId, volumn, volumn, 1, 0, 1f);
    }


    @Override
    public void setPresenter(NotificationsContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showErrorBox(int reason, String... text) {
    }


    @Override
    public void showErrorToast(int message) {
    }


    @Override
    public void showNotificationContentDlg(List<LBItem> dataList) {
        // A single-choice list whose picks go to onContentChecked with the index and the chosen
        // object.
        ListBox.with(this, dataList)
                .setTitle(getString(R.string.label_notification_content))
                .setOnItemClickListener(this::onContentChecked)
                .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                .show();
    }


    @Override
    public void showNotificationPopupPositionDlg(List<LBItem> dataList) {
        // Same single-choice dialog as above, but its picks go to onPositionChecked, which
        // forwards only the index.
        ListBox.with(this, dataList)
                .setTitle(getString(R.string.label_notification_popup_position))
                .setOnItemClickListener(this::onPositionChecked)
                .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                .show();
    }


    @Override
    public void startProgress() {
    }


    @Override
    public void stopProgress(int progressId) {
    }


    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
    }


    @Override
    public void updateUi(List<NotificationItem> data) {
        // Skipped if initView has not built the adapter yet.
        if (adapter != null) adapter.setItems(data);
    }


    @Override
    public void vibrate(long duration, boolean longPress) {
        // The vibrator and both arguments are passed through unchanged.
        DeviceUtil.vibrate(vibrator, duration, longPress);
    }

}
