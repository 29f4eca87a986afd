/*
 * The channel id and display name that a notification uses; PushPayload implements it.
 */
package pushdata;

/**
 * What a push notification needs to post itself: the channel it goes to.
 */
public interface PushData {

    String getChannelId();

    String getChannelName();
}
