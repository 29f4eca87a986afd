/*
 * Two blocking calls against the push server that share one form builder and one POST helper.
 * requestRegisterUser runs while no uid is stored and stores the uid the server returns.
 * requestUpdateUser runs later for a stored uid, throttled by the config's update interval. Both
 * return a Pair: the first value says a request went out, the second that a uid came back.
 * PushPrefs holds the uid and the last success time between calls.
 */
package pushuser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.core.DeviceIdProvider;
import app.core.TagLogger;
import app.util.AppUtils;
import app.util2.DeviceUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import push.PushConfig;
import push.PushManager;
import push.PushPrefs;

/**
 * Registers the user's push token with the push server, then updates it once per the config's
 * update interval. Calls block; run them off the main thread. The server's base comes from the
 * {@code push.url} system property.
 */
public class UserInfoSender {

    private static final TagLogger logger = TagLogger.forTag("UserInfoSender");
    private static final String DEFAULT_BASE_URL = "https://api.example/";
    private static volatile UserInfoSender instance;
    private final Context appContext;
    /**
     * One client is shared by all requests. With 15-second connect and read timeouts, an
     * unresponsive server fails the call after 15 seconds of connecting or of waiting to read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private UserInfoSender(Context context) {
        appContext = context.getApplicationContext();
    }

    public static UserInfoSender getInstance(Context context) {
        // The same double-checked singleton as PushBroadcaster, keeping only the application
        // context.
        if (instance == null) {
            synchronized (UserInfoSender.class) {
                if (instance == null) {
                    instance = new UserInfoSender(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs only while no uid is kept. first: the request was sent; second: it succeeded, and the
     * uid the server answered is kept with the time.
     */
    public Pair<Boolean, Boolean> requestRegisterUser(String token) {
        if (!TextUtils.isEmpty(PushPrefs.getUid(appContext))) {
            // (false, false): nothing was sent because a uid is already stored.
            return new Pair<>(false, false);
        }
        String uid = post("push/register", form(token, null));
        if (uid == null) {
            return new Pair<>(true, false);
        }
        PushPrefs.setUid(appContext, uid);
        PushPrefs.setUpdatedRegisterUserInfoTime(appContext, System.currentTimeMillis());
        return new Pair<>(true, true);
    }

    /**
     * Runs for a registered user once the config's update interval (ms) has passed since the last
     * register or update.
     */
    public Pair<Boolean, Boolean> requestUpdateUser(String token) {
        String uid = PushPrefs.getUid(appContext);
        long interval = PushManager.getInstance(appContext).getConfig().getUpdateInterval();
        // Example: with an interval of 86400000 ms and a last success 3600000 ms ago, 3600000 <
        // 86400000, so nothing is sent and (false, false) is returned.
        if (TextUtils.isEmpty(uid)
                || System.currentTimeMillis() - PushPrefs.getUpdatedRegisterUserInfoTime(appContext) < interval) {
            return new Pair<>(false, false);
        }
        String answered = post("push/update", form(token, uid));
        if (answered == null) {
            return new Pair<>(true, false);
        }
        // The uid in the answer replaces the stored one, and the time is reset, so the next update
        // waits a full interval.
        PushPrefs.setUid(appContext, answered);
        PushPrefs.setUpdatedRegisterUserInfoTime(appContext, System.currentTimeMillis());
        return new Pair<>(true, true);
    }

    private FormBody form(String token, String uid) {
        PushConfig config = PushManager.getInstance(appContext).getConfig();
        DeviceUtils.VersionInfo version = DeviceUtils.getPackageVersionInfo(appContext, appContext.getPackageName());
        // A missing package version is sent as version code 0. The uid is added only for updates,
        // because register passes null.
        FormBody.Builder form = new FormBody.Builder()
                .add("token", token)
                .add("dcid", DeviceIdProvider.getDeviceId(appContext))
                .add("package", appContext.getPackageName())
                .add("app_version_code", String.valueOf(version == null ? 0 : version.versionCode))
                .add("region", DeviceUtils.getCountryCode(appContext).toLowerCase(Locale.US))
                .add("language", Locale.getDefault().getLanguage())
                .add("timezone", AppUtils.getTimeZoneTag())
                .add("is_pro", String.valueOf(config.isPro()));
        if (uid != null) {
            form.add("uid", uid);
        }
        // custom is sent only when the config has one, in its toString form.
        if (config.getCustomConfig() != null) {
            form.add("custom", config.getCustomConfig().toString());
        }
        return form.build();
    }

    /**
     * POSTs the form; the uid of a 200 answer {"uid": "..."}, else null.
     */
    private String post(String path, FormBody form) {
        String base = System.getProperty("push.url", DEFAULT_BASE_URL);
        // The base gets a trailing slash if it lacks one, then the path is appended: a base ending
        // in /v1 with path push/register gives .../v1/push/register.
        Request request = new Request.Builder()
                .url((base.endsWith("/") ? base : base + "/") + path)
                .post(form)
                .build();
        // try-with-resources closes the response on every path, including errors.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                logger.error(path + " failed, code: " + response.code());
                return null;
            }
            String uid = new JSONObject(body.string()).optString("uid");
            // A JSON answer without a uid key, or with an empty uid, counts as a failure.
            return uid.isEmpty() ? null : uid;
        } catch (Exception e) {
            // Network errors and unparsable JSON both end here as null, which the callers report
            // as a sent but failed request.
            logger.logError(path + " failed", e);
            return null;
        }
    }
}
