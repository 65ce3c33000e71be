/*
 * Posts and removes one ongoing, non-dismissable live chat notification that opens
 * LiveChatActivity. The constructor loads the large icon once, synchronously through the image
 * loader, and keeps it along with the NotificationManager for every later post. Each
 * onLiveChatNotification call uses the same fixed id, so a new message replaces the shown one
 * instead of stacking. close cancels the notification and drops context, manager and icon, after
 * which the object must not be used again.
 */
package net.brabevel.oitalk.chat.livechat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.brabevel.common.fcm.ChannelID;
import net.brabevel.common.imageloader.UILoader;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;

public class LiveChatNotification
{
    /**
     * The one id that both notify and cancel use.
     */
    public static final int NOTIFICATION_ON_GOING_LIVE_CHAT_ID = 4;

    private Context context;

    private NotificationManager notificationManager;

    private Bitmap largeIcon  = null;

    public LiveChatNotification(Context context)
    {
        this.context = context;
        largeIcon = loadLargeIcon(getIconUri());
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Bitmap loadLargeIcon(String udk)
    {
        if (!TextUtils.isEmpty(udk))
        {
            // loadImageSync blocks the calling thread until the image has loaded.
            Bitmap bitmap = UILoader.getImageLoader().loadImageSync(udk, buildImageOptions());
            final float size = getIconScale(context.getResources());
            // A failed load falls through to the launcher icon below, as does an empty URI.
            if (bitmap != null)
            {
                // Scales by density/3, then rounds the corners: at density 2 a 150px image becomes
                // (int)(150*0.667) = 100px, and at density 3 the size is unchanged.
                return ImageUtil.getRoundedBitmap(Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*size), (int)(bitmap.getHeight()*size), false));
            }
        }

        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    private DisplayImageOptions buildImageOptions()
    {
        // Cached in memory; an empty URI shows the launcher icon.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    private float getIconScale(Resources res)
    {
        final float density = res.getDisplayMetrics().density;
        return density / 3.0f;
    }
    private String getIconUri()
    {
        return "drawable://2131231356";
    }

    private String getAppName()
    {
        return context.getString(R.string.app_name);
    }

    public void close()
    {
        // Cancels first, because removeNotification reads the context that the next line clears.
        removeNotification();

        context         = null;
        notificationManager = null;
        largeIcon       = null;
    }

    private String passThrough(String str)
    {
        return str;
    }

    public void onLiveChatNotification(Bundle extra, String title, String body)
    {
        Intent intent = new Intent(context, LiveChatActivity.class);
        // The bundle travels under lc_noti for LiveChatActivity to read.
        intent.putExtra("lc_noti", extra);
        // 동일 Activity Clear Top
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The low 28 bits of the clock give a non-negative request code that usually differs
        // between calls; FLAG_UPDATE_CURRENT replaces the extras when an existing PendingIntent
        // matches.
        int notificationID = (int) (System.currentTimeMillis() & 0xfffffffL);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is always the app name, and the body fills both the collapsed text and the
        // expanded big-text style.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ChannelID.NOTI_SLIENT)
                .setSmallIcon(R.drawable.livechat_noti_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(getAppName())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                ;

        notificationBuilder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(-14236836);

        notificationBuilder.setDefaults(0); // no sound

        Notification notification = notificationBuilder.build();
        // NO_CLEAR and ONGOING_EVENT keep the entry from being swiped or cleared until
        // removeNotification cancels it.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ON_GOING_LIVE_CHAT_ID, notification);
    }

    public void removeNotification()
    {
        // Fetches the manager again from context, so context must still be set.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ON_GOING_LIVE_CHAT_ID);
    }

}
