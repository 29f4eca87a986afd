/*
 * Sets up Firebase Cloud Messaging for the app. init stores the config and handler in static
 * fields and requests a token; whether that succeeds or fails, a periodic WorkManager job is
 * scheduled. subscribeCommonTopics derives region, language, locale, license and time-zone topic
 * names and saves each in PushPrefs. On the first call of a new day it sends a tracking event and
 * swaps the stored old topics for the new ones. Because config and handler are static, the last
 * init call wins.
 */
package push;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.core.TagLogger;
import app.tracker.EasyTracker;
import app.util.AppUtils;
import app.util2.DeviceUtils;
import app.util2.LocaleCodes;
import app.util2.LocaleUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvelix.common.push.work.PushUpdateUserInfoPeriodicWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PushManager {

    private static final TagLogger logger = TagLogger.forTag("PushManager");
    private static volatile PushManager instance;
    private static PushConfig config;
    private static PushActionHandler handler;
    private final Context appContext;
    private String token = null;
    private String actionTypeKey = "custom_action_type";

    private PushManager(Context context) {
        // Holding the application context keeps this long-lived singleton from retaining an
        // Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object. Later calls ignore their context argument.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * True once init has run with a non-null config; the field is static, so no instance is
     * needed.
     */
    public static boolean isInitialized() {
        return config != null;
    }

    /**
     * A failed token task reaches this listener too, so on failure the work is scheduled from here
     * and from onTokenFailure.
     */
    private void onTokenComplete(final Task task) {
        logger.info("getToken ==> complete, isSuccessful:" + task.isSuccessful());

        startUpdateUserInfoWork();
    }

    private void onTokenFailure(Exception e) {
        logger.error("getToken: " + e.getMessage());

        startUpdateUserInfoWork();
    }

    private static void onSubscribeTopicResult(String topic, Task<Void> task) {
        if (task.isSuccessful()) {
            logger.info("SubscribeToTopic " + topic + " succeeded");
        } else {
            logger.error("SubscribeToTopic " + topic + " failed");
        }
    }

    private static void onUnsubscribeTopicResult(String topic, Task<Void> task) {
        if (task.isSuccessful()) {
            logger.info("UnSubscribeToTopic " + topic + " succeeded");
        } else {
            logger.error("UnSubscribeToTopic " + topic + " failed");
        }
    }

    private void startUpdateUserInfoWork() {
        logger.info("==> startUpdateUserInfoPeriodicWork");

        // Runs every 8 hours, first after 10 seconds; failed runs retry with exponential backoff
        // starting at 10000 ms.
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(PushUpdateUserInfoPeriodicWorker.class,
                8L, TimeUnit.HOURS)
                .addTag("push_work_tag_update_user_info")
                .setInitialDelay(10L, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                .build();

        // Cancelling by tag first clears any earlier request with this tag before the unique
        // enqueue.
        WorkManager.getInstance(appContext).cancelAllWorkByTag("push_work_tag_update_user_info");
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
                "push_work_unique_name_update_user_info",
                ExistingPeriodicWorkPolicy.KEEP,
                work
        );
    }

    private void subscribeTopics(List<String> topics) {
        for (String topic : topics) {
            // Each subscription is asynchronous, and its result is only logged.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> onSubscribeTopicResult(topic, task));
        }
    }

    private void updatePushUserProperties(boolean isPro) {
        logger.info("==> updatePushUserProperties, isPro: " + isPro);

        long currentTime = System.currentTimeMillis();
        long todayTime = AppUtils.truncateToDay(currentTime);
        long lastSendTrackEventTime = PushPrefs.getLastSendTrackEventTime(appContext);
        // The stored time defaults to 0 when no event has been sent yet.
        boolean isNewDay = todayTime != lastSendTrackEventTime;

        // Keyed by category, so each map holds at most one old and one new topic per category.
        Map<String, String> needUnSubscribeTopics = new HashMap<>();
        Map<String, String> needSubscribeTopics = new HashMap<>();
        String currentCountryCode = DeviceUtils.getCountryCode(appContext).toLowerCase();
        String country = AppUtils.normalizeRegion(currentCountryCode);
        String previousCountry = PushPrefs.getRegionTopic(appContext);
        // A changed region queues the old topic for unsubscribing; on the first run the old value
        // is the empty default, which unsubscribeTopics skips.
        if (!("region_" + country).equals(previousCountry)) {
            needUnSubscribeTopics.put("dc_region", previousCountry);
        }
        needSubscribeTopics.put("dc_region", "region_" + country);
        // Saved on every call, whether or not today's subscription pass runs.
        PushPrefs.setRegionTopic(appContext, "region_" + country);

        String languageCode = Locale.getDefault().getLanguage().trim().toLowerCase();
        String language = languageCode;
        String localeCode = "misc";
        // Example: if "fr" is supported and the country is "ca", language is fr and locale is
        // fr_ca; an unsupported code gives misc for both.
        boolean isSupportLanguage = AppUtils.getSupportedLanguages().contains(languageCode);
        if (!isSupportLanguage) {
            language = "misc";
        } else {
            localeCode = language + "_" + currentCountryCode;
        }
        // A supported zh language is replaced by a code built from the app locale, and that code
        // is used for both language and locale.
        if (language.startsWith("zh")) {
            language = LocaleCodes.toLocaleCode(LocaleUtils.getAppLocale().getLanguage() + "_" + LocaleUtils.getAppLocale().getCountry());
            localeCode = language;
        }
        String previousLanguage = PushPrefs.getLanguageTopic(appContext);
        if (!("lang_" + language).equals(previousLanguage)) {
            needUnSubscribeTopics.put("dc_language", previousLanguage);
        }
        needSubscribeTopics.put("dc_language", "lang_" + language);
        PushPrefs.setLanguageTopic(appContext, "lang_" + language);
        String previousLocaleCode = PushPrefs.getLocaleTopic(appContext);
        if (!("locale_id_" + localeCode).equals(previousLocaleCode)) {
            needUnSubscribeTopics.put("dc_locale", previousLocaleCode);
        }
        needSubscribeTopics.put("dc_locale", "locale_id_" + localeCode);
        PushPrefs.setLocaleTopic(appContext, "locale_id_" + localeCode);
        // The license topic follows isPro and replaces the opposite topic when the status changes.
        String currentTopic = isPro ? "license_pro" : "license_free";
        String previousTopic = PushPrefs.getLicenseTopic(appContext);
        if (!currentTopic.equals(previousTopic)) {
            needUnSubscribeTopics.put("dc_license", previousTopic);
        }
        needSubscribeTopics.put("dc_license", currentTopic);
        PushPrefs.setLicenseTopic(appContext, currentTopic);
        String currentTimedTag = AppUtils.getTimeZoneTag();
        String previousTimedTag = PushPrefs.getTimezoneTopic(appContext);
        if (!currentTimedTag.equals(previousTimedTag)) {
            needUnSubscribeTopics.put("dc_timezone", previousTimedTag);
        }
        needSubscribeTopics.put("dc_timezone", currentTimedTag);
        PushPrefs.setTimezoneTopic(appContext, currentTimedTag);

        // Tracking and topic changes run at most once per day, as given by truncateToDay; other
        // calls only update the saved topics.
        if (isNewDay) {
            logger.info(needSubscribeTopics.toString());

            EasyTracker.getInstance().sendEvent("track_user_info",
                    new EasyTracker.EventParams()
                            .putString("timezone_label", currentTimedTag)
                            .putString("country", country)
                            .putString("language", language)
                            .putString("locale_id", localeCode)
                            .putBoolean("is_pro", isPro)
                            .toMap());

            // Unchanged topics appear only in the subscribe map, so they are subscribed again each
            // new day. Both calls are asynchronous, so completion order is not fixed.
            unsubscribeTopics(new ArrayList<>(needUnSubscribeTopics.values()));
            subscribeTopics(new ArrayList<>(needSubscribeTopics.values()));

            // The day is recorded once the requests are issued, not once they succeed.
            PushPrefs.setLastSendTrackEventTime(appContext, todayTime);
        }
    }

    public PushActionHandler getHandler() {
        return handler;
    }

    public String getActionTypeKey() {
        return actionTypeKey;
    }

    public PushConfig getConfig() {
        return config;
    }

    /**
     * Each call overwrites the static fields and requests a token again, which schedules the work
     * again.
     */
    public void init(PushConfig pushConfig, PushActionHandler pushHandler) {
        logger.info("==> init");
        config = pushConfig;
        handler = pushHandler;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this::onTokenComplete)
                .addOnFailureListener(this::onTokenFailure);
    }

    public void subscribeCommonTopics() {
        logger.info("==> subscribeCommonTopics");

        // Without init, config is null and the user is treated as free.
        boolean isPro = config != null && config.isPro();
        updatePushUserProperties(isPro);
    }

    public void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> onUnsubscribeTopicResult(topic, task));
    }

    public void unsubscribeTopics(List<String> topics) {
        for (String topic : topics) {
            // Empty names, such as PushPrefs' empty defaults on the first run, are skipped.
            if (!TextUtils.isEmpty(topic)) {
                unsubscribeTopic(topic);
            }
        }
    }
}
