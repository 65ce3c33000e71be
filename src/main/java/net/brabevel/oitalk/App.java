/*
 * Android Application subclass that boots the app's subsystems and keeps process-wide state.
 * onCreate sets the static instance, then registers a screen-off receiver, activity lifecycle
 * callbacks and, from API 24, a default-network callback. It then initializes executors, database,
 * account, notification channels, sound, networking, image loaders and emoticons in order, hands
 * slower loading to the disk I/O executor, and starts an hourly server-notice poll on the main
 * handler. The lifecycle callbacks, the screen-off receiver and onTrimMemory all write the shared
 * appStatus, which the lock-screen checks read. It also holds a per-activity stack of progress
 * dialogs keyed by activity class name.
 */
package net.brabevel.oitalk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brabevel.common.Debug;
import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.imageloader.UILoader;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.GetAccount;
import net.brabevel.oitalk.api.GetGroupUser;
import net.brabevel.oitalk.api.GetUrlPreview;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.filedownload.ServerNoticeDownloader;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Device;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.api.volley.AppVolley;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.progress.CustomProgressDialog;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

/**
 * Most static accessors below read instance or deviceContext, both assigned in onCreate, so they
 * must not run before the Application is created.
 */
public class App extends MultiDexApplication {
    private ErrorReporter errorReporter = new ErrorReporter();
    private Context appContext;
    private static App instance = null;
    /**
     * Stays null until the first activity start, screen-off or UI-hidden trim, so both status
     * checks return false until then.
     */
    private AppStatus appStatus;
    /**
     * Set through setScreenUnlock and cleared whenever the app is marked background by activity
     * stops or onTrimMemory.
     */
    private boolean screenUnlocked = false;
    private static String registrationId;
    private static String fileBody = "";
    /**
     * Reset to false in onCreate, caches and uninit, so contacts are reloaded after any of these.
     */
    private static boolean loadContactsFromApp = false;

    private static Account currentAccount = null;

    /**
     * Created during App construction, so it is bound to that thread's looper and posted runnables
     * run there; onTerminate sets it to null to end the poll chain.
     */
    private Handler handler = new Handler();
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so after the first poll, notices are fetched once an hour.
     */
    private static long serverNoticeIntervalMillis = 60 * 60 * 1000;
    public static long reqServerNoticeDelayMillis;
    /**
     * Each run starts one download; both the success and failure callbacks post this same runnable
     * again, so the poll keeps repeating until handler becomes null.
     */
    private Runnable serverNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            // A null handler means onTerminate already ran, so no new download is started.
            if (handler == null) return;

            ServerNoticeDownloader.getInstance().download(new ServerNoticeDownloader.OnDownloadListener() {
                @Override
                public void onCompleted(ServerNotice serverNotice) {
                    // Only a present, online notice is broadcast; either way the next poll is
                    // still scheduled below.
                    if (serverNotice != null && serverNotice.isOnline()) {
                        Intent intent = new Intent("net.brabevel.oitalk.server_notice");
                        // The cast makes ServerNotice's Parcelable implementation a runtime
                        // requirement.
                        intent.putExtra("server_notice", (Parcelable) serverNotice);
                        sendBroadcast(intent);
                    }
                    // The delay is reset here because onCreate sets it to 0 for the first,
                    // immediate poll.
                    reqServerNoticeDelayMillis = serverNoticeIntervalMillis;
                    if (handler != null) {
                        handler.postDelayed(serverNoticeRunnable, reqServerNoticeDelayMillis);
                    }
                }

                @Override
                public void onFail() {
                    reqServerNoticeDelayMillis = serverNoticeIntervalMillis;
                    if (handler != null) {
                        handler.postDelayed(serverNoticeRunnable, reqServerNoticeDelayMillis);
                    }
                }
            });
        }
    };

    /**
     * Infers foreground and background from how many activities are started but not yet stopped,
     * and forwards create, resume and destroy events to ActivityManager.
     */
    public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts activities between onStart and onStop; it returns to 0 only when no activity of
         * the app is visible.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityManager.getInstance().notifyOnActivityCreated(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount += 1;
            // Only the 0-to-1 start is a return to the foreground; for example, moving from
            // activity A to B starts B (count 2) before A stops (count 1), so B gets FOREGROUND
            // and no return is reported.
            setAppStatus(startedCount == 1 ? AppStatus.RETURNED_TO_FOREGROUND : AppStatus.FOREGROUND);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityManager.getInstance().notifyOnActivityResumed(activity);
            // The status stays RETURNED_TO_FOREGROUND until another activity starts or
            // setAppBackground changes it, so every resume in that window runs this branch.
            if (isAppReturnedToForeground()) {
                if (activity instanceof BaseActivityV2) {
                    BaseActivityV2 ba = (BaseActivityV2) activity;
                    ba.onReturnedToForeground();
                }
                // Temp-file cleanup runs on the disk I/O executor so the resume on the main thread
                // is not blocked by file work.
                AppExecutors.getInstance().getDiskIOExecutor().execute(FileUtil::clearTempDir);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount -= 1;
            // The isAppBackground check keeps onAppBackground from running a second time when the
            // screen-off receiver or onTrimMemory has already marked the app background.
            if (startedCount == 0 && !isAppBackground()) {
                setAppStatus(AppStatus.BACKGROUND);
                onAppBackground();
                screenUnlocked = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityManager.getInstance().notifyOnActivityDestroyed(activity);
        }
    }

    private Activity resumedActivity = null;

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();

        Debug.trace("**** App onCreate {");
        Debug.beginTimeTracking("**** App init");

        // Assigned first so that code called during the steps below can already reach the app
        // through getInstance and getAppContext.
        instance = this;
        appContext = getApplicationContext();

        // Turning the screen off marks the app background even while an activity is still started;
        // when that activity later stops, the stop path sees the status is already BACKGROUND and
        // does nothing more.
        BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String message = "";
                if (!isAppBackground()) {
                    setAppStatus(AppStatus.BACKGROUND);
                    onAppBackground();
                    message = "#### Receiver set App Background";
                } else {
                    message = "#### Receiver App Background";
                }
                Debug.trace(message);
            }
        };

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered on the Application context for the whole process life; no matching unregister
        // appears in this class.
        this.registerReceiver(screenOffReceiver, screenFilter);

        registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());

        // registerDefaultNetworkCallback needs API 24, so older devices get no connected
        // broadcasts from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Explicit intent to OiTalkReceiver with action "connected", sent on every
                    // default network that becomes available.
                    Intent intent = new Intent(App.this, OiTalkReceiver.class);
                    intent.setAction("connected");
                    sendBroadcast(intent);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }
            });
        }

        Debug.beginTimeTracking("**** App init1");
        // Runs before everything that uses AppExecutors, including the deferred init at the end of
        // onCreate and temp-dir cleanup in onActivityResumed.
        AppExecutors.init();
        Debug.endTimeTracking("**** App init1");

        Debug.beginTimeTracking("**** App init2");
        DBManager.init();
        Debug.endTimeTracking("**** App init2");

        Debug.beginTimeTracking("**** App init3");
        // MyAccount must be ready before initDeferred, which reads the current account id.
        MyAccount.init();
        Debug.endTimeTracking("**** App init3");

        Debug.beginTimeTracking("**** App init4");
        // Notification channels exist only from API 26, so this step is skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Debug.trace("###################### Notification Channel begin ######################");
            createNotificationChannel(this);
            Debug.trace("###################### Notification Channel end ######################");
        }
        Debug.endTimeTracking("**** App init4");

        Debug.beginTimeTracking("**** App init4_1");
        initSoundPool();
        Debug.endTimeTracking("**** App init4_1");

        // Replaces a stored font size of 28 with 25; every other stored value is left as it is.
        if (PreferenceUtil.getInstance(this).getFontSize() == 28) {
            PreferenceUtil.getInstance(this).setFontSize(25);
        }

        // DeviceUtil lookups such as getNation, getLan and getDefaultDeviceInfo use this context.
        deviceContext = this;
        loadContactsFromApp = false;

        Debug.beginTimeTracking("**** App init5");
        AppVolley.init(this);
        Debug.endTimeTracking("**** App init5");

        Debug.beginTimeTracking("**** App init5_1");
        UILoader.initImageLoader(getApplicationContext());
        PicassoImageLoader.initImageLoader(getApplicationContext());
        Debug.endTimeTracking("**** App init5_1");

        Debug.beginTimeTracking("**** App init6");
        Emoticons.init(this);
        Debug.endTimeTracking("**** App init6");

        Debug.beginTimeTracking("**** App init7");
        GetAccount.uninit();
        GetAccount.init();

        GetGroupUser.uninit();
        GetGroupUser.init();
        Debug.endTimeTracking("**** App init7");

        Debug.beginTimeTracking("**** App init8");
        FileDownloader.init();
        Debug.endTimeTracking("**** App init8");

        Debug.beginTimeTracking("**** App init9");
        GetUrlPreview.uninit();
        GetUrlPreview.init();
        Debug.endTimeTracking("**** App init9");

        Debug.beginTimeTracking("**** App init10");
        // Country codes, holidays and contacts load on the disk I/O thread so onCreate returns
        // sooner; the "init10" timer therefore ends on that thread, not here.
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> {
            initDeferred();
        });

        // A delay of 0 makes the first notice poll run on the handler's next loop pass after
        // onCreate; later polls use the hourly interval.
        reqServerNoticeDelayMillis = 0;
        handler.postDelayed(serverNoticeRunnable, reqServerNoticeDelayMillis);

        Debug.endTimeTracking("**** App init");

    }

    @Override
    public void onTerminate() {
        // Removing queued callbacks and nulling the handler ends the poll; a download already in
        // flight sees the null handler in its callback and does not repost.
        if (handler != null) {
            handler.removeCallbacks(serverNoticeRunnable);
        }
        handler = null;
        reqServerNoticeDelayMillis = 0;

        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN arrives once all of the app's UI is hidden, a third way, besides
        // activity stops and screen-off, to mark the app background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (!isAppBackground()) {
                Debug.trace("#### onTrimMemory set App Background");
                setAppStatus(AppStatus.BACKGROUND);
                onAppBackground();
                screenUnlocked = false;
            } else {
                Debug.trace("#### onTrimMemory App Background");
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void onAppBackground() {
        ActivityManager.getInstance().onAppBackground();
    }

    /**
     * Enqueues work with action net.brabevel.oitalk.app_init on OiTalkJobIntentService, which
     * carries it out in the background.
     */
    private void startInitService() {
        Intent intent = new Intent(this, OiTalkJobIntentService.class);
        intent.setAction("net.brabevel.oitalk.app_init");
        OiTalkJobIntentService.enqueueWork(this, intent);
    }

    /**
     * Runs on the disk I/O executor from onCreate and relies on MyAccount.init having already run
     * on the main thread.
     */
    private static void initDeferred() {
        CountryCodes.getInstance().init();
        HolidayTables.getInstance().load();

        // A null callback means nothing waits for the contacts to finish loading.
        AccountContacts.init(MyAccount.getInstance().getId(), null);
        Debug.endTimeTracking("**** App init10");
    }

    /**
     * Synchronized because the lifecycle callbacks, the screen-off receiver, onTrimMemory and
     * setAppBackground can all change the status.
     */
    public synchronized void setAppStatus(AppStatus status) {
        appStatus = status;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    /**
     * false marks the app as in front again without the RETURNED_TO_FOREGROUND state, so the lock
     * screen is not asked for once more; true marks it as background.
     */
    public static void setAppBackground(boolean background) {
        if (instance == null) return;

        instance.setAppStatus(background ? AppStatus.BACKGROUND : AppStatus.FOREGROUND);
    }

    /**
     * Dereferences instance without a check, so it needs onCreate to have run; a null status gives
     * false.
     */
    public static boolean isAppReturnedToForeground() {
        return instance.appStatus != null &&
                instance.appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal();
    }

    public static boolean isAppBackground() {
        return instance.appStatus != null &&
                instance.appStatus.ordinal() == AppStatus.BACKGROUND.ordinal();
    }

    public static Context context() {
        return App.getAppContext();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * False when either id is null or empty, so two empty ids never count as a match.
     */
    public static boolean isEqualsActiveRoom(final String roomID) {
        if (TextUtils.isEmpty(activeRoomId))
            return false;

        if (TextUtils.isEmpty(roomID))
            return false;

        return activeRoomId.equals(roomID);
    }

    /**
     * Empty means no chat room is active; setActiveRoomID may also store null, which the readers
     * treat the same as empty.
     */
    private static String activeRoomId = "";

    public static void setActiveRoomID(final String roomID) {
        App.activeRoomId = roomID;
    }

    /**
     * Always returns a string, turning null or empty into "".
     */
    public static String getActiveRoomID() {
        if (!TextUtils.isEmpty(activeRoomId))
            return activeRoomId;

        return "";
    }

    public static boolean isActiveRoom() {
        return !TextUtils.isEmpty(activeRoomId);
    }

    /**
     * Replaces any earlier value; null is accepted and getFileBody then returns null.
     */
    public static void setFileBody(String _fileBody) {
        if (fileBody != null) {
            fileBody = null;
        }
        fileBody = _fileBody;
    }

    public static String getFileBody() {
        return fileBody;
    }

    /**
     * Shared by the static play and stop methods; streamId is the stream last started and is 0
     * when nothing is playing.
     */
    private static SoundPool soundPool;
    private static int soundId;
    private static int streamId;

    /**
     * Synchronized, and it releases any existing pool first, so calling it again swaps in a fresh
     * pool instead of keeping two.
     */
    public synchronized void initSoundPool() {
        releaseSoundPool();

        // From API 21 the pool uses the notification usage attributes; older releases fall back to
        // the alarm stream. Either way only one stream plays at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(aa)
                    .build();
        } else
            //noinspection deprecation
            soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);

        // Loading is asynchronous; the listener writes the loaded sample id back into soundId once
        // loading finishes.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundId = sampleId;
            }
        });
        // load returns the sample id right away, so soundId is set even before the completion
        // callback arrives.
        soundId = soundPool.load(this, R.raw.oi, 1);
    }

    private void releaseSoundPool() {
        if (soundPool != null) {
            stopSound();
            soundPool.release();
            soundPool = null;
        }
    }

    public static long smToastDelayTime;

    /**
     * Does nothing until initSoundPool has created a pool; any sound that is still playing is
     * stopped first, so at most one plays.
     */
    public static void playSound(Context context, boolean isVibrate) {
        if (App.soundPool == null) return;

        stopSound();
        AudioManager mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mAudioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        float streamVolumeMax = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // Scales playback by the notification stream's current level; for example, level 5 of a
        // maximum 7 gives a volume of about 0.71 on both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        /*
         * Plays a sound with the given parameters
         *
         * soundPoolId:
         * must be the ID of a sound that has already been loaded
         *
         * volumeLeft:
         * left volume value (range = 0.0 to 1.0)
         *
         * volumeRight:
         * right volume value (range = 0.0 to 1.0)
         *
         * priority:
         * stream priority (0 = lowest priority)
         *
         * loop:
         * loop mode (0 = no loop, -1 = loop forever)
         *
         * rate:
         * playback rate (1.0 = normal playback, range 0.5 to 2.0)
         */
        if (isVibrate)
            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        // The returned stream id is kept so stopSound can stop this playback later.
        streamId = soundPool.play(App.soundId, volume, volume, 1, 0, 1f);
    }

    /**
     * Calls stop only when a stream was started, and always resets streamId so a second stop does
     * nothing.
     */
    public static void stopSound() {
        if (App.soundPool != null && streamId > 0)
            App.soundPool.stop(streamId);

        streamId = 0;
    }

    public static Context getAppContext() {
        return instance != null ? instance.appContext : null;
    }

    /**
     * Needs API 26, which onCreate checks before calling. It deletes the "noti" channel, then
     * creates four channels: two silent, badge-less ones with no importance for downloads and
     * calls, a high-importance new-message channel, and a default-importance silent one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        notificationManager.deleteNotificationChannel("noti");

        String channelName = context.getString(R.string.label_download_service_channel_name);
        // IMPORTANCE_NONE channels are blocked from showing, so notifications posted to them stay
        // hidden.
        int channelImportance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel notificationChannel = new NotificationChannel("net.brabevel.oitalk", channelName, channelImportance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setShowBadge(false);

        notificationManager.createNotificationChannel(notificationChannel);

        channelName = context.getString(R.string.label_call_service);
        channelImportance = NotificationManager.IMPORTANCE_NONE;
        notificationChannel = new NotificationChannel("net.brabevel.oitalk_call", channelName, channelImportance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setShowBadge(false);

        notificationManager.createNotificationChannel(notificationChannel);

        channelName = context.getString(R.string.label_channel_name_new_message_noti);
        // High importance lets new-message notifications appear as heads-up notifications.
        channelImportance = NotificationManager.IMPORTANCE_HIGH;
        notificationChannel = new NotificationChannel("noti_msg", channelName, channelImportance);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // A null sound URI with notification attributes leaves this channel without a channel
        // sound.
        notificationChannel.setSound(null, audioAttributes);


        notificationChannel.setDescription(context.getString(R.string.msg_new_msg_notification_channel_description));

        // The pattern is {delay, vibrate} in ms: above API 28 it is {0, 500}, vibrating for 500 ms
        // right away; on API 28 and below it is {0, 0}, so nothing vibrates.
        long[] notificationVibrate = {0, (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? 500 : 0};
        notificationChannel.setVibrationPattern(notificationVibrate);

        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(notificationChannel);


        channelName = context.getString(R.string.label_channel_name_slient_noti);
        channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        // Default importance with no sound: these notifications show, and vibrate above API 28,
        // but make no sound.
        notificationChannel = new NotificationChannel("noti_slient", channelName, channelImportance);

        notificationChannel.setDescription(context.getString(R.string.msg_silent_notification_channel_description));
        notificationChannel.setSound(null, null);

        notificationVibrate = new long[]{0, (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? 500 : 0};
        notificationChannel.setVibrationPattern(notificationVibrate);

        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(notificationChannel);

    }

    /**
     * Written by setNotCheckingPassword and read by isCheckingPasswordByPass.
     */
    private static boolean checkingPasswordByPass = false;

    public static boolean isCheckingPasswordByPass() {
        return checkingPasswordByPass;
    }

    public static void setNotCheckingPassword(boolean checkingPasswordByPass) {
        App.checkingPasswordByPass = checkingPasswordByPass;
    }

    private static int unLockRequestCode = 0;

    public static void setUnLockRequestCode(int unLockRequestCode) {
        App.unLockRequestCode = unLockRequestCode;
    }

    public static boolean isScreenUnlock() {
        return (instance != null) && instance.screenUnlocked;
    }

    /**
     * The lock screen is needed only when the app has just returned to the foreground (or a forced
     * run is set in preferences) and a lock-screen password is stored; for example, a return with
     * no password stored gives false.
     */
    public static boolean isRunningUnLockScreen(Context context) {
        boolean isAppCall = isAppReturnedToForeground() || PreferenceUtil.getInstance(context).isForceRunUnlockScreen();
        boolean isSetupPassword = !TextUtils.isEmpty(PreferenceUtil.getInstance(context).getLockScreenPassword());

        return isAppCall && isSetupPassword;
    }

    /**
     * Before onCreate there is no instance, so the call is dropped.
     */
    public static synchronized void setScreenUnlock(boolean screenUnlock) {
        if (instance == null) return;

        instance.screenUnlocked = screenUnlock;
    }

    private static Context deviceContext;

    public static String registrationId() {
        return registrationId;
    }

    public static void setRegistrationId(String _registrationId) {
        registrationId = _registrationId;
    }

    /**
     * The device id is replaced with the stored registration id, which is null until
     * setRegistrationId has been called.
     */
    public static Device getDefaultDeviceInfo() {
        Device device = DeviceUtil.getDefaultDeviceInfo(deviceContext);
        device.id = registrationId();

        return device;
    }

    public static String getNation() {
        return DeviceUtil.getNation(deviceContext);
    }

    public static String getSimNation() {
        return DeviceUtil.getSimNation(deviceContext);
    }

    /**
     * Uses the account's number first and falls back to the device's number only when the account
     * has none or no account is set.
     */
    public static String getPhoneNumber() {
        String phoneNumber = "";

        if (App.getAccount() != null)
            phoneNumber = App.getAccount().getPhoneNumber();

        if (Utils.isEmpty(phoneNumber))
            phoneNumber = DeviceUtil.getPhoneNumber(App.context());

        return phoneNumber;
    }

    public static String getLan() {
        return DeviceUtil.getLan(deviceContext);
    }

    /**
     * Delegates to MyAccount, so App keeps no copy of the account.
     */
    public static void setAccount(Account account) {
        MyAccount.getInstance().set(account);
    }

    public static Account getAccount() {
        return MyAccount.getInstance().get();
    }

    public static String getAccountId() {
        return MyAccount.getInstance().getId();
    }

    /**
     * Clears caches but keeps the signed-in account, unlike uninit, which also drops all tables,
     * preferences and the account.
     */
    public static void caches() {
        loadContactsFromApp = false;

        DBManager.getInstance().clearCache();

        AccountBlockDB.getInstance().uninit();

        PreferenceUtil.getInstance(context()).clearCache();

        AccountContacts.uninit();

        // Glide's clearDiskCache must run off the main thread; any exception here is caught and
        // printed, so the two loaders cleared before it stay cleared.
        try {
            UILoader.clearCache();
            PicassoImageLoader.clearCache();
            Glide.get(context()).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to reset local state for the account: tables, preferences, account and contacts are all
     * cleared.
     */
    public static void uninit() {
        loadContactsFromApp = false;

        DBManager.getInstance().dropTableAll(); // 액션 : DB 초기화
        PreferenceUtil.getInstance(context()).uninit();
        MyAccount.uninit();
        App.setAccount(null);

        AccountContacts.uninit();

        // The badge reset is in the same try, so if clearing an image cache throws, the badge
        // count is not reset to 0.
        try {
            UILoader.clearCache();
            PicassoImageLoader.clearCache();
            Glide.get(context()).clearDiskCache();

            AppIconBadge.setBadge(App.getAppContext(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each activity class name in the progress map in insertion order.
     */
    public static void activityTrace() {
        Set<String> keys = activityStack.keySet();

        for (String key : keys) {
            Debug.trace("===== key : " + key);
            if (activityStack != null && activityStack.containsKey(key))
                Debug.trace("==== value : ");
        }
    }

    /**
     * Keyed by activity class name, so two live instances of the same activity class share one
     * entry and the later put replaces the earlier. Entries exist only for activities passed to
     * notifyOnActivityCreated; without one, the progress methods return -1 or do nothing.
     */
    private static Map<String, ActivityProgress> activityStack = new LinkedHashMap<>();

    /**
     * A new ActivityProgress replaces any existing one for the class, dropping its queued items
     * and dialog reference.
     */
    public void notifyOnActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.put(activity.getClass().getName(), new ActivityProgress(activity));
    }

    public void notifyOnActivityPaused(Activity activity) {
    }

    /**
     * Records the activity progress dialogs may appear in, then shows any progress requested while
     * it was not resumed.
     */
    public void notifyOnActivityResumed(Activity activity) {
        resumedActivity = activity;

        ActivityProgress ap = activityStack.get(activity.getClass().getName());
        if (ap != null) ap.onResumed();
    }

    public void notifyOnActivityDestroyed(Activity activity) {
        activityStack.remove(activity.getClass().getName());
    }

    /**
     * Holds the progress requests of one activity and shows them in a single dialog. items keeps
     * requests in show order, and the last one decides the dialog text; itemsById gives direct
     * lookup for hide and update.
     */
    private class ActivityProgress {
        private Activity activity = null;
        private ProgressDialog dialog = null;
        private Map<Integer, ProgressItem> itemsById = new LinkedHashMap<Integer, ProgressItem>();
        private List<ProgressItem> items = new LinkedList<ProgressItem>();

        class ProgressItem {
            private String message = null;
            private boolean cancelable = true;
            private boolean indeterminate = false;
            private Integer id;

            public ProgressItem(Integer id, String message) {
                this(id, message, false, true);
            }

            public ProgressItem(Integer id, String message, boolean cancelable) {
                this(id, message, false, cancelable);
            }

            /**
             * indeterminate is only used when the dialog is first created; later requests change
             * only message and cancelable.
             */
            public ProgressItem(Integer id, String message, boolean indeterminate, boolean cancelable) {
                this.id = id;
                this.message = message;
                this.indeterminate = indeterminate;
                this.cancelable = cancelable;
            }

            public boolean isCancelable() {
                return cancelable;
            }

            public Integer getId() {
                return id;
            }

            public boolean isIndeterminate() {
                return indeterminate;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

        }

        public ActivityProgress(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Creates the dialog from the newest item if none exists, and otherwise reuses it,
         * updating the text and cancelable flag; failures such as a finishing activity are logged,
         * not thrown.
         */
        private void showLatest() {
            try {
                if (items.size() < 1) return;

                ProgressItem item = items.get(items.size() - 1);
                if (item == null) return;

                if (dialog == null) {
                    dialog = CustomProgressDialog.show(activity, null, item.getMessage(), true, item.isIndeterminate(), item.isCancelable());
                }
                dialog.setMessage(item.getMessage());
                dialog.setCancelable(item.isCancelable());
            } catch (Exception e) {
                Debug.exception(e);
            }
        }

        public int show(String message) {
            return show(message, false);
        }

        public int show(String message, boolean cancelable) {
            return showInternal(message, false, cancelable);
        }

        /**
         * Ids come from App's progressIdCounter, shared by all activities, so ids are unique
         * across the process; for example, the first call returns 0 and the next 1.
         */
        public int showInternal(String message, boolean progress, boolean cancelable) {
            ProgressItem item = new ProgressItem(progressIdCounter++, message, progress, cancelable);

            items.add(item);
            itemsById.put(item.getId(), item);

            // If the activity is not resumed, the item is only queued; onResumed shows it later.
            if (resumedActivity == activity) {
                showLatest();
            }

            return item.getId();
        }

        /**
         * An id of -1 selects the newest item. An unknown id only logs a warning. The dialog is
         * dismissed only after the last item is removed, so it stays open while any request
         * remains.
         */
        public void hide(Integer id) {
            ProgressItem item = null;
            if (id != -1) {
                item = itemsById.get(id);
            } else {
                item = (items.size() <= 0 ? null : items.get(items.size() - 1));
            }
            if (item != null) {
                itemsById.remove(item.getId());
                items.remove(item);
            } else {
                Debug.warning("hide progress(" + id + ")");
            }

            if (dialog != null && items.size() == 0) {
                dialog.dismiss();
                dialog = null;
            }
        }

        /**
         * Uses the same -1 rule as hide; the dialog text changes right away only while this
         * activity is resumed and a dialog exists, and otherwise the new text is shown when
         * showLatest next runs.
         */
        public void update(Integer id, String message) {
            ProgressItem item = null;
            if (id != -1) {
                item = itemsById.get(id);
            } else {
                item = (items.size() <= 0 ? null : items.get(items.size() - 1));
            }
            if (item != null) {
                item.setMessage(message);
                if (resumedActivity == activity && dialog != null) {
                    dialog.setMessage(message);
                }
            }
        }

        /**
         * Creates the dialog only when requests are waiting and none is showing, so returning to
         * the activity does not stack dialogs.
         */
        public void onResumed() {
            if (items.size() > 0 && dialog == null) {
                showLatest();
            }
        }
    }

    /**
     * Increments happen inside App's synchronized show methods, so two threads never get the same
     * id.
     */
    private int progressIdCounter = 0;

    private boolean hasContactsPermission() {
        // Runtime permissions exist only from API 23 on.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || checkSelfPermission(Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null activity throws inside the try and ends as a logged exception, so nothing is hidden.
     */
    private synchronized void hideProgressInternal(Activity activity, int id) {
        try {
            ActivityProgress ap = activityStack.get(activity.getClass().getName());
            if (ap != null) ap.hide(id);
        } catch (Exception e) {
            Debug.exception(e);
        }
    }

    private synchronized void updateProgressMessage(Activity activity, int id, String message) {
        try {
            if (activity == null)
                return;

            ActivityProgress ap = activityStack.get(activity.getClass().getName());
            if (ap != null) ap.update(id, message);
        } catch (Exception e) {
            Debug.exception(e);
        }
    }

    /**
     * Returns -1 when the activity is null or has no entry in the progress map.
     */
    private synchronized int getProgressId(Activity activity, String message) {
        try {
            if (activity == null)
                return -1;

            ActivityProgress ap = activityStack.get(activity.getClass().getName());
            if (ap != null) return ap.show(message);
        } catch (Exception e) {
            Debug.exception(e);
        }
        return -1;
    }

    private synchronized int showProgressInternal(Activity activity, String message, boolean cancelable) {
        try {
            if (activity == null)
                return -1;

            ActivityProgress ap = activityStack.get(activity.getClass().getName());
            if (ap != null) return ap.show(message, cancelable);
        } catch (Exception e) {
            Debug.exception(e);
        }
        return -1;
    }

    /**
     * Target of all the public showProgress overloads; progress becomes the item's indeterminate
     * flag.
     */
    private synchronized int showProgressInternalWithFlags(Activity activity, String message, boolean progress, boolean cancelable) {
        try {
            if (activity == null)
                return -1;

            ActivityProgress ap = activityStack.get(activity.getClass().getName());
            if (ap != null) return ap.showInternal(message, progress, cancelable);
        } catch (Exception e) {
            Debug.exception(e);
        }
        return -1;
    }

    public boolean isLoadContactsFromApp() {
        return loadContactsFromApp;
    }

    public void setLoadContactsFromApp(boolean loadContactsFromApp) {
        App.loadContactsFromApp = loadContactsFromApp;
    }

    /**
     * Reports 0 to the callback after contacts and the phone book are loaded and synced, or -1
     * right away when contacts permission is missing.
     */
    public void loadPhonBook(final String accountId, final Callbacks.Callback1 callback) {
        if (hasContactsPermission()) {
            AccountContacts.init(accountId, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    // Nested so the phone book loads only after the account contacts are ready;
                    // reload and syncLocalContacts then run only once the phone book has loaded.
                    PhoneBook.loadPhoneBook(App.context(), new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            AccountContacts.reload(accountId);

                            PhoneBook.syncLocalContacts();

                            if (callback != null) callback.onDone(0);
                        }
                    });
                }
            });
        } else {
            if (callback != null) callback.onDone(-1);
        }
    }

    /**
     * The overloads fill defaults, an empty message with progress and cancelable false, and all
     * call showProgressInternalWithFlags. The returned id goes to setProgressMessage and
     * hideProgress; -1 means nothing was queued, and passing -1 back targets the activity's newest
     * item.
     */
    public static int showProgress(Activity activity) {
        return showProgress(activity, "");
    }

    public static int showProgress(Activity activity, int stringResId) {
        return showProgress(activity, stringResId, false);
    }

    public static int showProgress(Activity activity, int stringResId, boolean cancelable) {
        return showProgress(activity, getInstance().getString(stringResId), cancelable);
    }

    public static int showProgress(Activity activity, String message) {
        return showProgress(activity, message, false);
    }

    public static int showProgress(Activity activity, String message, boolean cancelable) {
        return showProgress(activity, message, false, cancelable);
    }

    public static int showProgress(Activity activity, String message, boolean progress, boolean cancelable) {
        return App.getInstance().showProgressInternalWithFlags(activity, message, progress, cancelable);
    }

    public static int showProgress(Activity activity, boolean cancelable) {
        return showProgress(activity, "", cancelable);
    }

    public static void setProgressMessage(Activity activity, int id, int stringResId) {
        App.getInstance().updateProgressMessage(activity, id, App.getInstance().getString(stringResId));
    }

    public static void setProgressMessage(Activity activity, int id, String message) {
        App.getInstance().updateProgressMessage(activity, id, message);
    }

    /**
     * Removes the request with this id; once the last request for the activity is gone, its dialog
     * is dismissed.
     */
    public static void hideProgress(Activity activity, int id) {
        App.getInstance().hideProgressInternal(activity, id);
    }

    /**
     * componentName must match a key, which is the fully qualified class name as returned by
     * getClass().getName().
     */
    public static boolean isActivityStack(String componentName) {
        if (activityStack != null)
            return activityStack.containsKey(componentName);

        return false;
    }

    /**
     * BACKGROUND is set when the app leaves the screen; RETURNED_TO_FOREGROUND marks the first
     * activity start afterwards, and FOREGROUND marks later starts.
     */
    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }
}
