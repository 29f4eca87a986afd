/*
 * Follows an FCM data message through PushFirebaseMessagingService to a posted notification, using
 * a local PushServer that serves images and records tracking events. awaitNotification polls the
 * main looper because the picture is loaded on another thread. The tests cover the poster channel
 * and its big picture, swipe-away tracking, the tap intent opening MainActivity, how the action is
 * chosen and which pushes reach a custom handler, and the background channel with a fallback
 * picture when the image request fails. Each test gets a fresh server, started before it runs and
 * stopped after.
 */
package push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import ai.photo.art.style.avatar.cartoon.R;

import androidx.core.app.NotificationCompat;

import com.welvelix.common.push.service.PushFirebaseMessagingService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push from the messaging service to the notification, its swipe-away and its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private PushServer server;

    @Before
    public void start() throws Exception {
        server = new PushServer();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Hands the messaging service an FCM data message, as FCM does.
     */
    private void receive(String pushId, String data) {
        // push_id, time and channel are always present. data is optional, so a message with no
        // data at all can be tested.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_id", pushId).putExtra("time", "1700000000").putExtra("channel", "fcm");
        if (data != null) {
            message.putExtra("data", data);
        }
        // Creates the service and delivers the message through startCommand with start id 1.
        Robolectric.buildService(PushFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * guid feeds the title and content, so assertions can tell pushes apart. logo is always empty,
     * and background is the picture URL.
     */
    private static String data(String type, String guid, String background) throws Exception {
        return new JSONObject().put("action_type", type).put("action_info", new JSONObject()
                .put("guid", guid).put("title", "Title " + guid).put("content", "Text " + guid)
                .put("logo", "").put("background", background)).toString();
    }

    /**
     * Runs the main looper until the notification shows (the picture loads on its own thread).
     */
    private Notification awaitNotification() throws Exception {
        return awaitNotification(null);
    }

    /**
     * The same, until the notification is on that channel (when not null).
     */
    private Notification awaitNotification(String channel) throws Exception {
        // Gives up after 10 s and polls every 20 ms, idling the main looper on each pass so posted
        // work can complete.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            Notification last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            // Only the most recently posted notification is checked. Passing a channel lets a test
            // wait past an earlier notification that is already showing.
            if (last != null && (channel == null || channel.equals(last.getChannelId()))) {
                return last;
            }
            assertTrue("no notification", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * A PNG picture, its left half red and its right half blue.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.RED);
        graphics.fillRect(0, 0, width / 2, height);
        graphics.setColor(java.awt.Color.BLUE);
        // The right half starts at width / 2 and takes the remaining columns, so an odd width
        // gives the extra column to blue. For 96 it is 48 red and 48 blue.
        graphics.fillRect(width / 2, 0, width - width / 2, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private ImageView picture(Notification notification) {
        // Inflates the big RemoteViews into a throwaway parent so the picture's ImageView can be
        // inspected.
        View view = notification.bigContentView.apply(app, new FrameLayout(app));
        return view.findViewById(R.id.iv_push_picture);
    }

    @Test
    public void incomingPushShowsBigPictureNotification() throws Exception {
        server.images.put("/images/p1.png", png(96, 48));
        receive("p1", data("type_poster", "g1", server.base + "images/p1.png"));
        Notification notification = awaitNotification();

        assertEquals("message poster", notification.getChannelId());
        // type_poster goes to the "message poster" channel, which is created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("message poster").getImportance());
        assertEquals("Title g1", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Text g1", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(List.of("/images/p1.png"), server.images.getPaths());
        Bitmap bitmap = ((BitmapDrawable) picture(notification).getDrawable()).getBitmap();
        assertEquals(96, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // The bitmap keeps its 96 × 48 size. Column 10 falls in the red half and column 86 in the
        // blue half, which starts at 48.
        assertEquals(android.graphics.Color.RED, bitmap.getPixel(10, 24));
        assertEquals(android.graphics.Color.BLUE, bitmap.getPixel(86, 24));
        // Receiving the push records a push_custom_receive event with its id and action type.
        assertEquals("p1", server.last("push_custom_receive").get("push_id"));
        assertEquals("type_poster", server.last("push_custom_receive").get("action_type"));
    }

    @Test
    public void swipeAwayTracksThePushAndTapOpensMainActivity() throws Exception {
        receive("p2", data("type_sticker", "g2", server.base + "images/p2.png"));
        Notification notification = awaitNotification();

        // Sending the delete intent simulates a swipe-away, which is tracked as
        // push_custom_dismiss.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p2", server.last("push_custom_dismiss").get("push_id"));

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Starts MainActivity with the exact intent the tap produced, so its parsing of push
        // extras is covered too.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("action_jump_sticker", activity.getPushAction());
        assertEquals("p2", activity.getPushId());
        // type_sticker maps to action_jump_sticker, and the guid g2 ends up in the resource URL.
        assertEquals("https://resources.example/api/v2/resource/g2", activity.getPushSourceUrl());
        assertEquals("Notification", tap.getStringExtra("source"));
    }

    @Test
    public void receiverPicksTheActionSkipsDeclinedPushesAndMalformedDataIsDropped() throws Exception {
        List<String> handled = new ArrayList<>();
        // Re-initialises with the current config and a handler that records every call it
        // receives.
        PushManager.getInstance(app).init(PushManager.getInstance(app).getConfig(), new PushActionHandler() {
            public boolean onPushReceive(Context context, String pushId, String action, JSONObject json) {
                handled.add("receive " + pushId + " " + action);
                return false;
            }

            public boolean onPushDismiss(Context context, String pushId, String action, Bundle extras) {
                handled.add("dismiss " + pushId + " " + action);
                return true;
            }
        });
        // custom_action_type "c" is chosen over action "a".
        receive("p4", "{\"custom_action_type\":\"c\",\"action\":\"a\"}");
        // An empty push id is reported as "NONE", while the action "a" comes through.
        receive("", "{\"action\":\"a\",\"action_type\":\"t\"}");
        // "{}" has no action fields, so the action becomes "NONE".
        receive("p5", "{}");
        // Data that is not valid JSON, and a message without data, never reach the handler.
        receive("p6", "{not json");
        receive("p7", null);
        // A DELETE broadcast without an action is passed on as "dismiss p8 NONE".
        app.sendBroadcast(new Intent("com.welvelix.push.intent.DELETE").setPackage(app.getPackageName()).putExtra("push_id", "p8"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("receive p4 c", "receive NONE a", "receive p5 NONE", "dismiss p8 NONE"), handled);
        // One receive event each for p4, the empty id and p5, matching the three receive calls in
        // handled.
        assertEquals(3, server.events.stream().filter("push_custom_receive"::equals).count());
        assertEquals("NONE", server.last("push_receive_skip").get("reason"));
        assertEquals("p8", server.last("push_custom_dismiss").get("push_id"));
    }

    @Test
    public void otherTypesGoToTheBackgroundChannelAndAFailedPictureShowsTheFallback() throws Exception {
        server.images.put("/images/p9.png", png(96, 48));
        receive("p9", data("type_poster", "g9", server.base + "images/p9.png"));
        awaitNotification();
        receive("p10", data("type_new", "g10", server.base + "images/p10.png"));
        // The poster notification from p9 is already showing, so this waits specifically for the
        // background channel.
        Notification notification = awaitNotification("message background");

        assertTrue(server.images.getPaths().contains("/images/p10.png"));
        // Only one notification remains, so the background notification replaced the poster one
        // rather than adding a second.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("action_jump_background", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        // p10.png was requested but never registered with the server, so the picture falls back to
        // the push_picture_fallback drawable.
        assertEquals(R.drawable.push_picture_fallback, shadowOf(picture(notification).getDrawable()).getCreatedFromResId());
    }
}
