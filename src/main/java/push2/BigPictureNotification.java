/*
 * Posts one custom-layout notification that shows a single picture. A caller sets bitmap and then
 * calls show(). buildRemoteViews places the bitmap into a collapsed layout (Android 12 and later
 * only) and an expanded layout. buildNotification then wires titles, intents and views into the
 * builder, removes this app's existing notifications and posts the new one under a random id. Both
 * steps do nothing unless pushData is a PushPayload.
 */
package push2;

import pushdata.PushData;
import pushdata.PushPayload;
import device.DeviceInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class BigPictureNotification extends BasePushNotification {

    /**
     * Read only inside buildRemoteViews, so it must be set before show(). While it is null, the
     * layouts keep their default image.
     */
    public Bitmap bitmap;

    public BigPictureNotification(PushData pushData) {
        super(pushData);
    }

    @Override
    protected void buildNotification() {
        // Any other PushData type yields null, and no notification is built or posted.
        PushPayload pushPayload = pushData instanceof PushPayload ? (PushPayload) pushData : null;
        if (pushPayload != null) {
            String msgId = pushPayload.getMsgId();
            String msgType = pushPayload.getMsgType();
            String channelId = pushPayload.getChannelId();
            String channelName = pushPayload.getChannelName();
            String title = pushPayload.getTitle();
            String content = pushPayload.getContent();

            // pushPayload is the same object as pushData, so this repeats the channel creation
            // already done in setUpNotification, using the same id and name.
            this.createChannel(channelId, channelName);
            Bundle bundle = new Bundle();
            // The content intent and the delete intent both use this bundle, so both carry the
            // source URL.
            bundle.putString("source_url", pushPayload.getSourceUrl());
            {
                PendingIntent contentIntent = createContentIntent(msgType, msgId, bundle);
                // collapsedView is only built on Android 12 and later. The older branch below
                // therefore uses expandedView for both the collapsed and the big content view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setTicker(title)
                            .setSmallIcon(2131689472)
                            .setCustomContentView(collapsedView)
                            .setCustomBigContentView(expandedView)
                            .setContentIntent(contentIntent)
                            .setDeleteIntent(createActionIntent(msgType, msgId, bundle))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);
                } else {
                    builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setTicker(title)
                            .setSmallIcon(2131689472)
                            .setCustomContentView(expandedView)
                            .setCustomBigContentView(expandedView)
                            .setContentIntent(contentIntent)
                            .setDeleteIntent(createActionIntent(msgType, msgId, bundle))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);
                }
            }
            {
                // A custom heads-up layout is set only when DeviceInfo asks for one; otherwise the
                // system derives the heads-up display itself.
                if (DeviceInfo.needsHeadsUpView()) {
                    builder.setCustomHeadsUpContentView(expandedView);
                }
                Notification notification = builder.build();
                // Used as the notification id, in the range 100 to 199.
                int requestCode = randomId();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Every notification this app has posted is removed first, so this path leaves
                    // at most one of its notifications visible.
                    notificationManager.cancelAll();
                    notificationManager.notify(requestCode, notification);
                }
            }
        }
    }

    @Override
    protected void buildRemoteViews() {
        PushPayload pushPayload = pushData instanceof PushPayload ? (PushPayload) pushData : null;
        if (pushPayload == null) {
            return;
        }

        // Matches the version split in buildNotification, which only reads collapsedView on
        // Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 创建 collapsedView
            collapsedView = new RemoteViews(context.getPackageName(), 2131558573);
            // In the collapsed layout one view is hidden and the image view is shown, ready to
            // take the bitmap.
            collapsedView.setViewVisibility(2131362418, View.GONE);
            collapsedView.setViewVisibility(2131362198, View.VISIBLE);
            if (bitmap != null) {
                collapsedView.setImageViewBitmap(2131362198, bitmap);
            }
        }

        // 创建 expandedView
        expandedView = new RemoteViews(context.getPackageName(), 2131558572);
        // A fixed drawable is set first, so the expanded layout still shows a picture when bitmap
        // is null. The lines below replace it when a bitmap is present.
        expandedView.setImageViewResource(2131362198, 2131231077);
        expandedView.setViewVisibility(2131362418, View.GONE);
        expandedView.setViewVisibility(2131362198, View.VISIBLE);
        if (bitmap != null) {
            expandedView.setImageViewBitmap(2131362198, bitmap);
        }
    }

    /**
     * Equivalent to writing the public field. It takes effect only if called before show().
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
