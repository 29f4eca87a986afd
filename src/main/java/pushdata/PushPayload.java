/*
 * Immutable value object built once from a push's fields and read through getters. It supplies its
 * notification channel as a PushData.
 */
package pushdata;

/**
 * One push's notification content: ids, channel, texts, the link it opens and its picture.
 */
public class PushPayload implements PushData {
    private final String msgId;
    private final String channelId;
    private final String channelName;
    private final String msgType;
    private final String guid;
    private final String title;
    private final String content;
    private final String logo;
    private final String sourceUrl;
    private final String imageUrl;

    /**
     * Values are stored as given, with no null checks, so any getter can return null.
     */
    public PushPayload(String msgId, String channelId, String channelName, String msgType, String guid,
                       String title, String content, String logo, String sourceUrl, String imageUrl) {
        this.msgId = msgId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.msgType = msgType;
        this.guid = guid;
        this.title = title;
        this.content = content;
        this.logo = logo;
        this.sourceUrl = sourceUrl;
        this.imageUrl = imageUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     * The channel getters implement PushData, so code that posts notifications can take this or
     * any other PushData.
     */
    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
