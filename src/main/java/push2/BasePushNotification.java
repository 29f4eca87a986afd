/*
 * Base class for posting a push notification whose layout is built from custom RemoteViews. show()
 * fixes the order of work: subclasses fill collapsedView and expandedView first, then the channel
 * is created and buildNotification assembles the builder. The context, payload, builder and both
 * views are shared fields that subclasses read and write. loadImages fetches bitmaps with Glide on
 * a worker thread and hands them to a callback, so pictures can be ready before show() is called.
 */
package push2;

import app.core.AppContext;
import app.core.TagLogger;
import app.notification.PendingIntentFactory;
import pushdata.PushData;
import util.CollectionUtil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BasePushNotification {
    private static final TagLogger logger = TagLogger.forTag(BasePushNotification.class.getSimpleName());

    protected Context context;
    protected PushData pushData;
    protected NotificationCompat.Builder builder;

    protected RemoteViews expandedView;

    protected RemoteViews collapsedView;

    public BasePushNotification(PushData pushData) {
        this.context = AppContext.getContext();
        this.pushData = pushData;
    }

    private void setUpNotification() {
        // The channel id and name come from pushData. Below API 26 no channel is made.
        this.createChannel(pushData.getChannelId(), pushData.getChannelName());
        buildNotification();
    }

    protected abstract void buildNotification();

    protected abstract void buildRemoteViews();

    protected void createChannel(String channelId, String channelName) {
        // NotificationChannel exists only from Android O (API 26) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    protected PendingIntent createContentIntent(String msgType, String msgId, Bundle bundle) {
        return PendingIntentFactory.createMainPendingIntent(context, msgId, msgType, bundle);
    }

    protected PendingIntent createActionIntent(String msgType, String msgId, Bundle bundle) {
        return PendingIntentFactory.createNotificationPendingIntent(context, msgId, msgType, bundle);
    }

    protected int randomId() {
        // nextInt(100) returns 0 to 99, so the id falls between 100 and 199; a draw of 42 gives
        // 142.
        return 100 + new Random().nextInt(100);
    }

    public void loadImages(List<String> urls, LoadCallback callback) {
        // A null or empty list returns at once, and the callback is never invoked in that case.
        if (CollectionUtil.isEmpty(urls)) {
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Slot i holds the bitmap for url i. Slots the loop never reaches stay null.
            Bitmap[] bitmaps = new Bitmap[urls.size()];
            try {
                for (int i = 0; i < urls.size(); i++) {
                    String url = urls.get(i);
                    // submit().get() blocks until Glide has decoded the image, which is why this
                    // loop runs on the executor thread and not the caller's.
                    Bitmap bitmap = Glide.with(AppContext.getContext())
                            .asBitmap()
                            .load(url)
                            .submit()
                            .get();
                    bitmaps[i] = bitmap;
                }
            } catch (ExecutionException | InterruptedException e) {
                // One failure ends the loop, so later URLs are not attempted.
                logger.info("==> load bitmap using glide error,exception:" + e.getMessage());
            } finally {
                // The callback always receives the array, even when loading stopped early
                if (callback != null) {
                    // This runs on the executor thread, so the callback must not assume it is on
                    // the main thread.
                    callback.onBitmapsLoaded(bitmaps);
                }
            }
        });
        // The thread ends once the load has run.
        executor.shutdown();
    }

    public void show() {
        // The views must exist before buildNotification passes them to the builder; otherwise it
        // would receive null layouts.
        this.buildRemoteViews();
        setUpNotification();
    }

    /**
     * Receives an array aligned index for index with the requested URLs.
     */
    public interface LoadCallback {
        void onBitmapsLoaded(Bitmap[] bitmaps);
    }
}
