/*
 * Receives live chat pushes as start commands and dispatches them: reply and end payloads are
 * rebroadcast inside the app, anything else opens LiveChatActivity. An end payload also stops the
 * service. On Android O and later each command moves the service into the foreground, and
 * onDestroy takes it out again, removing that notification.
 */
package net.brabevel.oitalk.chat.livechat;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.Payload;

public class LiveChatService extends Service
{
    private void broadcastPayload(String action, Bundle payload)
    {
        // setPackage limits the broadcast to this app's receivers; the payload travels under the
        // push extra.
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("push", payload);
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Debug.trace("#### LiveChatService onCreate()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Debug.trace("#### LiveChatService onDestroy()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Debug.trace("#### LiveChatService onStartCommand()");

        Bundle payload = intent.getExtras();
        Payload payloadObj = null;
        if (payload != null)
            payloadObj = new Payload(payload);

        if (payloadObj != null && (payloadObj.isLiveChatReply() || payloadObj.isLiveChatEnd()))
        {
            final String action = payloadObj.isLiveChatReply() ? "net.brabevel.oitalk.live_chat_reply" : "net.brabevel.oitalk.live_chat_end";
            broadcastPayload(action, payload);

            if (payloadObj.isLiveChatEnd())
                stopSelf();
        }
        else
            startLiveChatActivity(payload);

        // Runs after dispatch for every command, end included, under notification id 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(5, new Notification.Builder(this, "net.brabevel.oitalk").setSmallIcon(getApplicationInfo().icon).build());

        // If the process dies, the system restarts the service and redelivers the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    private void startLiveChatActivity(Bundle payload)
    {
        Intent intent = new Intent(this, LiveChatActivity.class);
        if (payload != null)
            intent.putExtra("payload", payload);

        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing top LiveChatActivity; NEW_TASK
        // is required when starting an activity from a Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
