/*
 * Turns the action_info JSON of a push into a big-picture notification. showCollage maps the
 * collage type to a channel id, channel name and click action, then reads guid, title, content,
 * logo and background from the JSON and builds a PushPayload. It asks BigPictureNotification to
 * load the payload's image, and the notification is shown only in the load callback. A single
 * instance is created lazily with double-checked locking.
 */
package app.notification;

import android.graphics.Bitmap;

import pushdata.PushPayload;

import push2.BigPictureNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollageNotifier {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CollageNotifier instance;


    private CollageNotifier() {
    }

    public static CollageNotifier getInstance() {
        if (instance == null) {
            synchronized (CollageNotifier.class) {
                // Checked again inside the lock so that two threads that both saw null create only
                // one instance.
                if (instance == null) {
                    instance = new CollageNotifier();
                }
            }
        }
        return instance;
    }

    private static void showWithBitmap(BigPictureNotification pictureNotification,
                                       Bitmap[] bitmaps) {
        // Only the first bitmap is used, matching the single URL requested in showCollage.
        pictureNotification.setBitmap(bitmaps[0]);
        pictureNotification.show();
    }
    private TypeConfig resolveTypeConfig(String collageType) {
        return buildTypeConfig(collageType);
    }

    private TypeConfig buildTypeConfig(String collageType) {
        // Any type other than the two listed, for example "type_frame", gets the background
        // channel and action.
        switch (collageType) {
            case "type_poster":
                return new TypeConfig("message poster", "message poster","action_jump_poster");
            case "type_sticker":
                return new TypeConfig("message sticker", "message sticker","action_jump_sticker");
            default:
                return new TypeConfig("message background", "message background","action_jump_background");
        }
    }

    public void showCollage(String pushId, String type, JSONObject data) {
        if (data ==null){
            return;
        }
        TypeConfig typeConfig = resolveTypeConfig(type);

        // optString does not throw on missing keys, so an incomplete object still produces a
        // payload.
        String guid = data.optString("guid");
        String title = data.optString("title");
        String content = data.optString("content");
        String logo = data.optString("logo");
        String heroImage = data.optString("background");
        // The source URL is a fixed resource path with the guid appended.
        String sourceUrl = "https://resources.example/api/v2/resource/"+guid;
        String action = typeConfig.getAction();
        String channelId = typeConfig.getChannelId();
        String channelName = typeConfig.getChannelName();
        final PushPayload payload = new PushPayload(pushId, channelId, channelName, action,
                guid, title,
                content,
                logo,
                sourceUrl, heroImage);
        final BigPictureNotification pictureNotification = new BigPictureNotification(payload);

        List<String> images = new ArrayList<>();
        images.add(payload.getImageUrl());
        // Loading is asynchronous, and show runs from the callback once the bitmaps arrive.
        pictureNotification.loadImages(images, bitmaps -> showWithBitmap(pictureNotification, bitmaps));
    }

    private static class TypeConfig {
        private final String channelId;
        private final String channelName;
        private final String action;

        public TypeConfig(String channelId, String channelName, String action) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }

    }
}
