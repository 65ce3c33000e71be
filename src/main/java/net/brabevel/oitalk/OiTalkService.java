/*
 * Foreground service that keeps the signed-in account alive on the server and syncs a room's
 * messages on request. keepAliveTask calls the keepalive API and reposts itself after the period
 * the server returns, starting from the stored period. A start without an action records the
 * account and restarts that loop after one second. A sync_chat_msgs start keeps only the latest
 * request, waits 500 ms, then fetches the room's new messages and registers bomb-type chats in
 * BCMessages. On destroy it schedules a repeating alarm whose broadcast makes OiTalkReceiver start
 * the service again.
 */
package net.brabevel.oitalk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.chat.api.ChatDataManager;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;

public class OiTalkService extends Service {

    public static final String AN_SYNC_CHAT_MSGS  = "sync_chat_msgs";

    /**
     * Message code for the delayed room sync; at most one is pending at a time.
     */
    private static final int MSG_SYNC_CHAT = 1;//sync_chat_msgs

    /**
     * Used both as the first delay and as the repeat interval of the restart alarm.
     */
    private static final int ALARM_INTERVAL_MS = 10000;

    /**
     * Delay in milliseconds between keepalive calls. It starts from the stored preference and is
     * replaced by each successful server answer. A value of 0 reposts as soon as the looper is
     * free.
     */
    private long keepAlivePeriod = 0;
    private String accountId = "";
    private boolean running = false;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created when the service is constructed, so on the main thread's looper. It is set to null
     * in onDestroy, and the null checks below then stop further posts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SYNC_CHAT: {//sync_chat_msgs
                    Bundle bundle = msg.getData();
                    if (bundle == null)
                        return;
                    // onStartCommand always puts group_id, as "" when the intent lacks it, so this
                    // default applies only when the key is absent.
                    String group_id = bundle.getString("group_id", "000000010000010001000000");
                    String room_id = bundle.getString("room_id", "");
                    if (!TextUtils.isEmpty(room_id))
                        syncChatMessages(group_id, room_id);
                    break;
                }
            }
        }
    };

    /**
     * Fetches messages newer than the last stored chat id and sync date. The room's is_apt flag
     * and creator id come from the cached chatroom, or false and "" when the room is not cached.
     * Of the added messages, only bomb-type ones are handed to BCMessages, and they are sorted
     * first so they go in order.
     */
    private void syncChatMessages(String group_id, String room_id) {
        String lastChatId = DBManager.getInstance().getLastChatId(group_id, room_id);
        String sync_date = DBManager.getInstance().getChatSyncDate(group_id, room_id);
        Chatroom chatroom = ChatroomDB.getInstance().get(room_id);
        boolean hasEDS = chatroom!=null&&chatroom.is_apt;
        String creatorId = (chatroom != null?chatroom.creator_id:"");
        ApiClient.getInstance().getChatMessages(group_id, room_id, lastChatId, sync_date, hasEDS, creatorId, (res, rst, extra) -> {
            if (res == 0) {
                Api.ChatInfos.Data infos = (Api.ChatInfos.Data)rst;
                List<Chat> dest = infos.add;
                if (dest != null && !dest.isEmpty()) {
                    ChatDataManager.sort(dest);
                    for(Chat c: dest){
                        if(c.isBombType())
                            BCMessages.add(room_id, c);
                    }
                }
            }
        });
    }
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Drops any other pending copy so only one keepalive run is ever queued.
                handler.removeCallbacks(this);
                ApiManager.getInstance().doAccountKeepAlive(accountId, (res, result) -> {
                    if (res == 0 && result != null) {
                        // The server's answer is used directly as the postDelayed delay in
                        // milliseconds. A failure keeps the previous period.
                        keepAlivePeriod = (long) result;
                    }
                    // After onDestroy the handler is null, so a late answer ends the loop instead
                    // of reposting.
                    if (handler != null)
                        handler.postDelayed(keepAliveTask, keepAlivePeriod);
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (handler != null)
                    handler.postDelayed(keepAliveTask, keepAlivePeriod);
            }
        }
    };

    /**
     * Example: if the service is destroyed at elapsed time 100000 ms, the broadcast fires at
     * 110000 ms and then every 10000 ms. It uses the elapsed-realtime wakeup clock, so it also
     * fires while the device sleeps.
     */
    private void startKeepAliveAlarm() {
        Intent msgIntent = new Intent(this, OiTalkReceiver.class);
        msgIntent.setAction(OiTalkReceiver.ACTION_RESTART_OITALKSERVICE);
        // Request code 0 with this action identifies the alarm, and cancelKeepAliveAlarm builds an
        // equal PendingIntent to cancel it.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, msgIntent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += ALARM_INTERVAL_MS; // 10 seconds.

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, ALARM_INTERVAL_MS, sender);;
    }
    private void setAccountId(String account_id) {
        accountId = account_id;
    }
    private void cancelKeepAliveAlarm() {
        Intent msgIntent = new Intent(this, OiTalkReceiver.class);
        msgIntent.setAction(OiTalkReceiver.ACTION_RESTART_OITALKSERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, msgIntent, 0);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if(sender!=null){
            am.cancel(sender);
            sender.cancel();
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        keepAlivePeriod = PreferenceUtil.getInstance(this).getAccountKeepAlivePeriod();

        // The first keepalive is queued at once. A later start without an action replaces it with
        // a run one second later.
        if (handler != null)
            handler.post(keepAliveTask);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	// keep running even though background....
            // The app's service channel, created by App.createNotificationChannel.
            Notification notif = new Notification.Builder(this, "net.brabevel.oitalk")
                    .setSmallIcon(getApplicationInfo().icon)
                    .build();
            // Needed on O and later because the service is started with startForegroundService,
            // which requires startForeground soon after.
            startForeground(2, notif);
        }
    }

    @Override
    public void onDestroy() {
        // Scheduled on every destroy, so the restart broadcast brings the service back within
        // about 10 seconds.
        startKeepAliveAlarm();
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(keepAliveTask);
            handler = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action == null) {
            String account_id = intent.getStringExtra("account_id");
            setAccountId(account_id);
            // Defaults to true, so the start intent from OiTalkReceiver, which has no such extra,
            // always restarts the loop.
            boolean isKeepAliveStart = intent.getBooleanExtra("keepalive_start", true);
            if (handler != null && isKeepAliveStart) {
                // Removing before posting means repeated starts leave a single run due one second
                // later.
                handler.removeCallbacks(keepAliveTask);
                handler.postDelayed(keepAliveTask, 1000);
            }
        }
        else {
            switch (action){
                case AN_SYNC_CHAT_MSGS: {//sync_chat_msgs
                    String group_id = intent.getStringExtra("group_id");
                    String room_id = intent.getStringExtra("room_id");
                    if (TextUtils.isEmpty(room_id))
                        break;
                    // Any pending sync is removed, whatever its room, so only the last request
                    // within 500 ms runs. Example: requests for rooms A and B 100 ms apart sync
                    // only B.
                    handler.removeMessages(MSG_SYNC_CHAT);

                    Message msg = Message.obtain();
                    msg.what = MSG_SYNC_CHAT;
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", (group_id == null?"":group_id));
                    bundle.putString("room_id", room_id);
                    msg.setData(bundle);
                    handler.sendMessageDelayed(msg, 500);
                    break;
                }
            }
        }
        running = true;
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }
}
