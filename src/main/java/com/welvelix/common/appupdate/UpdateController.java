/*
 * Holds the logic behind the update dialog as a singleton. init supplies an UpdateEnvironment that
 * gives the running version code and an image loader. The dialog fragment calls back into this
 * class to decide whether a version is forced or skippable, to load its header image, and to
 * handle its update and skip buttons. An update either opens a URL or market page, or hands over
 * to UpdateByGpController and, once that download completes, starts
 * UpdateByGpFlexibleDialogActivity. Skipping stores the skipped version code in a PrefStore and
 * clears the stored downloaded-APK details.
 */
package com.welvelix.common.appupdate;

import app.core.PrefStore;
import app.core.TagLogger;
import app.market.MarketUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.io.File;

public class UpdateController {

    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("321F0B052B023508011B16300B1A021D"));

    private static volatile UpdateController instance;

    /**
     * A PrefStore named UpdateController that holds the skipped version and the downloaded-APK
     * entries.
     */
    private final PrefStore preferences;
    /**
     * Null until init. isSkippable and handleUpdateClick throw IllegalStateException while it is
     * null, isForceUpdate throws only when it reaches isSkippable, and loadImage simply does
     * nothing.
     */
    private UpdateEnvironment environment;


    public static UpdateController getInstance() {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    private UpdateController() {

        preferences = new PrefStore("UpdateController");
    }

    /**
     * Sets the app's version code and image loader; the Application calls it at start.
     */
    public void init(UpdateEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Resets each stored downloaded-APK field to 0 or null and deletes the file that the stored
     * path names. The path is read before it is cleared, and a failed delete is not reported.
     */
    private static void clearDownloadedApkInfo(Context context, PrefStore preferences) {
        preferences.setLong(context, "DownloadedApkVersionCode", 0L);
        preferences.setString(context, "DownloadedApkVersionName", null);
        preferences.setString(context, "DownloadedApkVersionDescription", null);
        preferences.setLong(context, "DownloadedApkMinSkippableVersionCode", 0L);

        String filePath = preferences.getString(context, "DownloadedApkFilePath", null);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        preferences.setString(context, "DownloadedApkFilePath", null);
    }

    /**
     * A version is forced only when the mode is ForceUpdate in any letter case, a positive minimum
     * is set, and the running version is below that minimum. For example, a minimum of 120 with a
     * running versionCode of 118 is forced, while a minimum of 0 is never forced whatever the
     * mode.
     */
    boolean isForceUpdate(VersionInfo versionInfo) {
        if ("ForceUpdate".equalsIgnoreCase(versionInfo.unskippableMode)) {
            return versionInfo.minSkippableVersionCode > 0L && !this.isSkippable(versionInfo);
        } else {
            return false;
        }
    }

    /**
     * Skippable means the running version is at or above the minimum, e.g. current 130 against
     * minimum 120 gives true. With the default minimum of 0, every non-negative version code is
     * skippable.
     */
    boolean isSkippable(VersionInfo versionInfo) {
        if (environment != null) {
            int currentVersionCode = environment.getVersionCode();
            logger.info("versionCode: " + currentVersionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);
            return currentVersionCode >= versionInfo.minSkippableVersionCode;
        } else {
            throw new IllegalStateException("Not inited");
        }
    }

    void loadImage(String url, ImageView imageView) {
        if (this.environment != null) {
            this.environment.loadImage(url, imageView);
        }

    }

    void handleUpdateClick(UpdateDialogFragment dialogFragment, VersionInfo versionInfo) {
        if (environment == null) {
            throw new IllegalStateException("Not inited");
        }

        if (versionInfo == null || dialogFragment == null) {
            return;
        }

        final Activity activity = dialogFragment.getActivity();
        if (activity == null) {
            return;
        }

        // OpenUrl first tries the URL as a market intent and falls back to a plain VIEW intent.
        // Without a URL, it opens this app's own package in the market.
        if (versionInfo.updateMode == UpdateMode.OpenUrl) {
            if (!TextUtils.isEmpty(versionInfo.openUrl)) {
                if (!MarketUtils.startMarketIntent(activity, versionInfo.openUrl, true)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.openUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        dialogFragment.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // A URL that no installed app can handle is only logged.
                        logger.logError("Exception when open url", e);
                    }
                }
            } else{
                MarketUtils.openAppInMarket(activity, activity.getApplicationContext().getPackageName(), null, null, null, true);
            }
        } else if (versionInfo.updateMode == UpdateMode.InAppUpdate) {
            //先检查是否有更新，再请求更新
            UpdateByGpController.getInstance().checkAvailableUpdate(activity, versionInfo.updateByGpForeground, new UpdateByGpController.InstallStateCallback() {
                @Override
                public void onUpdateReady(AppUpdateManager appUpdateManager) {
                    // 下载完成后启动对话框提示安装
                    Intent intent = new Intent(activity, UpdateByGpFlexibleDialogActivity.class);
                    // Uses the activity captured when Update was clicked to open the prompt whose
                    // OK button completes the install.
                    activity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Acts only when the version is skippable: it stores versionCode as SkippedLatestVersionCode
     * and clears the downloaded-APK info; otherwise it only logs. It needs a dialog attached to an
     * activity to get a Context, and it throws through isSkippable before init.
     */
    void skipUpdate(UpdateDialogFragment dialogFragment, VersionInfo versionInfo) {
        logger.debug("User clicked skip button");
        if (dialogFragment != null && dialogFragment.getActivity() != null) {
            Context context = dialogFragment.getActivity().getApplicationContext();
            if (this.isSkippable(versionInfo)) {
                logger.debug("Version is skippable, reset update info and delete downloaded file");
                this.preferences.setLong(context, "SkippedLatestVersionCode", versionInfo.versionCode);
                clearDownloadedApkInfo(context, this.preferences);
            } else {
                logger.debug("Version is not skippable, do nothing");
            }

        } else {
            logger.error("dialogFragment or activity is null");
        }
    }

    /**
     * Supplied by the app through init.
     */
    public interface UpdateEnvironment {
        int getVersionCode();

        void loadImage(String url, ImageView imageView);
    }

    /**
     * Parceled by name() rather than by label, so valueOf on the read side depends on the constant
     * names staying as they are.
     */
    public static enum UpdateMode {
        OpenUrl("OpenUrl"),
        InAppUpdate("InAppUpdate");

        private final String label;

        private UpdateMode(String label) {
            this.label = label;
        }
    }

    /**
     * writeToParcel and the Parcel constructor must match field for field. title is written before
     * imageUrl and read back in the same order, and booleans travel as the ints 1 or 0.
     */
    public static class VersionInfo implements Parcelable {
        public long versionCode;
        public String versionName;
        public String[] descriptions;
        public UpdateController.UpdateMode updateMode;
        public long minSkippableVersionCode = 0L;
        public String openUrl;
        public String imageUrl;
        public String title;
        public String unskippableMode;
        public boolean updateByGpForeground;

        public String frequencyMode;
        public long timestamp;

        public boolean enabledFlag;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * timestamp and enabledFlag are left out of this text.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("versionCode: ").append(this.versionCode).append("\nversionName: ").append(this.versionName);
            builder.append("\ndescriptions: ").append(this.descriptions == null ? 0 : this.descriptions.length);
            builder.append("\nupdateMode: ").append(this.updateMode);
            builder.append("\nminSkippableVersionCode: ").append(this.minSkippableVersionCode);
            builder.append("\nopenUrl: ").append(this.openUrl);
            builder.append("\nimageUrl: ").append(this.imageUrl);
            builder.append("\ntitle: ").append(this.title);
            builder.append("\nisUpdateByGPForeground: ").append(this.updateByGpForeground);
            builder.append("\nunskippableMode: ").append(this.unskippableMode);
            builder.append("\n").append("frequencyMode: ").append(this.frequencyMode);
            builder.append("\n");
            return builder.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.versionCode);
            dest.writeString(this.versionName);
            dest.writeStringArray(this.descriptions);
            // A null updateMode is written as a null string and stays null when read back.
            dest.writeString(this.updateMode == null ? null : this.updateMode.name());
            dest.writeLong(this.minSkippableVersionCode);
            dest.writeString(this.openUrl);
            dest.writeString(this.title);
            dest.writeString(this.imageUrl);
            dest.writeInt(updateByGpForeground ? 1:0);
            dest.writeString(unskippableMode);
            dest.writeString(frequencyMode);
            dest.writeLong(timestamp);
            dest.writeInt(enabledFlag ? 1:0);
        }

        public VersionInfo(Parcel in) {
            this.versionCode = in.readLong();
            this.versionName = in.readString();
            this.descriptions = in.createStringArray();
            String updateModeString = in.readString();
            if (updateModeString != null) {
                // valueOf throws IllegalArgumentException for a name that matches no constant.
                this.updateMode = UpdateMode.valueOf(updateModeString);
            }

            this.minSkippableVersionCode = in.readLong();
            this.openUrl = in.readString();
            this.title = in.readString();
            this.imageUrl = in.readString();
            this.updateByGpForeground = in.readInt() == 1;
            this.unskippableMode = in.readString();
            this.frequencyMode = in.readString();
            this.timestamp = in.readLong();
            this.enabledFlag = (in.readInt() == 1);
        }

        /**
         * Required by Parcelable so that getParcelable and getParcelableExtra can rebuild a
         * VersionInfo.
         */
        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            public UpdateController.VersionInfo createFromParcel(Parcel in) {
                return new UpdateController.VersionInfo(in);
            }

            public UpdateController.VersionInfo[] newArray(int size) {
                return new UpdateController.VersionInfo[size];
            }
        };

        /**
         * Builds an instance to be filled field by field. minSkippableVersionCode starts at 0,
         * which keeps isForceUpdate false until it is set.
         */
        public VersionInfo() {
        }
    }
}
