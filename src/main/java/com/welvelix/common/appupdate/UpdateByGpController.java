/*
 * Drives the Google Play in-app update through a lazily created singleton that reads an on/off
 * switch from remote config once. checkAvailableUpdate records the activity and callback, builds a
 * fresh AppUpdateManager and asks Play for update info. When an update is available, the
 * asynchronous success handler picks flexible or immediate from the caller's foreground flag and
 * passes on to requestUpdate, which starts Play's flow. For flexible updates installStateListener
 * is registered on the shared manager; once the download finishes, it unregisters itself and hands
 * the manager to the stored callback. activityRef, callback and appUpdateManager are shared
 * instance state, so each new check replaces the previous one's.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import app.core.TagLogger;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

import remoteconfig.ConfigKey;
import remoteconfig.ConfigObject;
import remoteconfig.RemoteConfigManager2;

public class UpdateByGpController {

    private static final TagLogger logger = TagLogger.forTag("UpdateByGPController");

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UpdateByGpController instance;

    // 是否允许谷歌内更新
    private boolean enabled;
    /**
     * Read from the same remote config object as enabled, and false unless that object sets it.
     */
    private boolean foreground;

    /**
     * Weak so the singleton does not keep an activity alive. Each check and each request
     * overwrites it, and get() can return null once the activity is collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Only registered for flexible flows, and unregistered once the update is downloaded. A gone or
     * finishing activity is logged but does not stop the DOWNLOADED callback from firing.
     */
    private final InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    logger.error("onStateUpdate fail: activity is null or isFinishing");
                }
            }
            logger.info("InstallStateUpdated state = " + installState);
            // Download progress is only logged; nothing here updates any UI.
            if (installState.installStatus() == InstallStatus.DOWNLOADING) {
                long bytesDownloaded = installState.bytesDownloaded();
                long totalBytesToDownload = installState.totalBytesToDownload();
                logger.info("bytesDownloaded = " + bytesDownloaded + ", totalBytesToDownload = " + totalBytesToDownload);
            }
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                // The download is done, so the flow has nothing more to report.
                appUpdateManager.unregisterListener(this);
                // This is the callback stored by the most recent checkAvailableUpdate, so a later
                // check changes who is told.
                if (callback != null) {
                    callback.onUpdateReady(appUpdateManager);
                }
            }
        }
    };
    /**
     * Shared between the check and the request. checkAvailableUpdate replaces it every time, while
     * requestUpdate creates one only when none exists yet.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateCallback callback;

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two racing threads from each building one.
     */
    public static UpdateByGpController getInstance() {
        if (instance == null) {
            synchronized (UpdateByGpController.class) {
                if (instance == null) {
                    instance = new UpdateByGpController();
                }
            }
        }
        return instance;
    }

    /**
     * Both flags stay false when remote config is not ready or the key is absent. They are read
     * only once, when the singleton is first created. While enabled is false, no check and no
     * update flow starts.
     */
    private UpdateByGpController() {
        if (!RemoteConfigManager2.getInstance().isReady()) {
            logger.error("AppRemoteConfigController is not ready, return.");
            return;
        }

        ConfigObject updateData = RemoteConfigManager2.getInstance().readTypedObject(new ConfigKey("com_AppUpdateByGP"), null);
        if (updateData == null) {
            logger.error("RemoteConfig updateData is null, return.");
            return;
        }
        //谷歌商店的更新开关
        this.enabled = updateData.getBoolean("enabled", Boolean.FALSE);
        // 是否应用在前台检测？
        this.foreground = updateData.getBoolean("foreground", Boolean.FALSE);
    }

    /**
     * Continues a check into a request with the activity saved by checkAvailableUpdate. If that
     * activity has been collected, requestUpdate receives null and returns after logging.
     */
    private void requestUpdateInternal(AppUpdateInfo appUpdateInfo, boolean immediate){
        logger.info("requestUpdate from internal");
        requestUpdate(activityRef.get(), appUpdateInfo, immediate);
    }

    /**
     * @param foreground true：请求立即更新；false：请求灵活更新
     * @param activity 用于检查和请求更新
     */
    protected void checkAvailableUpdate(Activity activity, boolean foreground, InstallStateCallback callback){
        logger.info("checkAvailableUpdate");
        if (!enabled) {
            logger.info("Update by GP is disabled, return.");
            return;
        }
        if (activity == null || activity.isFinishing()){
            logger.error("checkAvailableUpdate fail: activity is null or isFinishing, return.");
            return;
        }
        activityRef = new WeakReference<>(activity);

        // Stored before the asynchronous lookup so that installStateListener can reach it when a
        // flexible download completes.
        this.callback = callback;

        // The listener leaves the previous manager, which this check replaces.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        //1 创建更新manager
        appUpdateManager = AppUpdateManagerFactory.create(activityRef.get());
        // 2 检测是否有新的发版

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                logger.info("immediate update type allowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                logger.info("flexible update type allowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                logger.info("appUpdateInfo.availableVersionCode() = " + appUpdateInfo.availableVersionCode());
                // Checked again here because the lookup is asynchronous, and the activity may have
                // finished or been collected since the call.
                if (activityRef.get() == null || activityRef.get().isFinishing()){
                    logger.error("check update info fail: activity is null or isFinishing.");
                    return;
                }
                if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
                    // 没有新的版本发布
                    return;
                }
                // The type follows the caller's flag, not just what Play allows: with foreground
                // false only FLEXIBLE is tried, and with true only IMMEDIATE. If the wanted type
                // is not allowed, nothing starts. For example, foreground true with only FLEXIBLE
                // allowed falls through both branches.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !foreground) {
                    // 非前台模式，请求灵活更新
                    logger.info("request update for flexible");
                    requestUpdateInternal(appUpdateInfo, false);
                    return;
                }
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && foreground) {
                    // 前台模式，请求立即更新
                    logger.info("request update for immediate");
                    requestUpdateInternal(appUpdateInfo, true);
                }
            }
        });
    }


    /**
     * 请求开始更新流程
     * @param activity  用以触发下载更新
     * @param appUpdateInfo 检查得到的更新信息
     * @param foreground  true：立即更新，false：灵活更新并监听安装状态。
     */
    public void requestUpdate(Activity activity, AppUpdateInfo appUpdateInfo, boolean foreground){
        logger.info("requestUpdate");
        if (!enabled) {
            logger.info("Update by GP is disabled, return.");
            return;
        }
        activityRef = new WeakReference<>(activity);
        if (activity == null || activity.isFinishing()){
            logger.error("requestUpdate fail: activity is null or isFinishing");
            return;
        }
        // Built only when requestUpdate runs without a prior check. On the check path it reuses
        // the manager whose getAppUpdateInfo produced appUpdateInfo.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity);
        }

        //3 request update
        try {
            if (!foreground) {
                // 灵活更新需要注册监听状态，用于记录下载进度和下载完成回调
                appUpdateManager.registerListener(installStateListener);
            }
            // Request code 1000 marks an immediate flow and 1001 a flexible one. The result comes
            // back through the activity's onActivityResult.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, foreground ? AppUpdateType.IMMEDIATE:AppUpdateType.FLEXIBLE, activity,foreground?1000:1001);
        } catch (IntentSender.SendIntentException e) {
            // Thrown when the flow's intent cannot be sent, and only logged. In the flexible case
            // the listener registered above stays registered.
            logger.logThrowable(e);
        }
    }

    /**
     * Supplied to checkAvailableUpdate and called from installStateListener when a flexible
     * download reaches DOWNLOADED.
     */
    public interface InstallStateCallback{
        void onUpdateReady(AppUpdateManager appUpdateManager);
    }

}
