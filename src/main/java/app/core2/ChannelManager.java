/*
 * Maps distribution channels to integer codes and labels, and stores the chosen code through
 * AppPrefs. Both lookups fall back to Global, so callers never receive null.
 */
package app.core2;

import android.content.Context;

public class ChannelManager {
    public enum Channel {
        Global(0, "Global"),
        NineApps(1, "NineApps"),
        Baidu(2, "Baidu"),
        Qihu360(3, "Qihu360"),
        YingYongBao(4, "YingYongBao"),
        WanDouJia(5, "WanDouJia"),
        Huawei(6, "Huawei"),
        Xiaomi(7, "Xiaomi"),
        Samsung(8, "Samsung"),
        Meizu(9, "Meizu"),
        Oppo(10, "Oppo"),
        Aptoide(11, "Aptoide"),
        Mobogenie(12, "Mobogenie"),
        Onemobile(13, "Onemobile"),
        Vivo(14, "Vivo");

        private final int code;
        private final String label;

        Channel(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Linear scan over every constant; an unknown code such as 99 yields Global.
         */
        public static Channel fromCode(int code) {
            for (Channel channel : values()) {
                if (channel.getCode() == code) {
                    return channel;
                }
            }
            return Global;
        }

        /**
         * Matching ignores case, so "global" finds Global; a null label matches nothing because
         * equalsIgnoreCase returns false for null, which also gives Global.
         */
        public static Channel fromLabel(String label) {
            for (Channel channel : values()) {
                if (channel.getLabel().equalsIgnoreCase(label)) {
                    return channel;
                }
            }
            return Global;
        }
    }


    /**
     * Looks up "global", which resolves to Global with code 0.
     */
    public static Channel getDefaultChannel() {
        return Channel.fromLabel("global");
    }

    /**
     * With no stored id, the default 0 maps to Global.
     */
    public static Channel getChannel(Context context) {
        final int channelId = AppPrefs.getChannelId(context);
        return Channel.fromCode(channelId);
    }

    /**
     * Writes the default channel's code (0) regardless of any channel already stored.
     */
    public static void saveChannel(Context context) {
        AppPrefs.setChannelId(context, getDefaultChannel().getCode());
    }
}
