/*
 * Static helpers that query the device and app through Android system services, the package
 * manager, the configuration and /proc, and that adjust views, windows and intents. Many queries
 * fail soft: a missing service or a lookup error gives null or false, often after logging, and
 * some errors are also sent to the ErrorReporter. A found process name is kept in a static cache
 * and returned on later calls.
 */
package app.util2;

import app.core.ErrorReporter;
import app.core.TagLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welvelix.common.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("26010B16300E12321B06082C"));

    /**
     * Null means no lookup has cached a value yet. A lookup that ends with null leaves it null, so
     * the next call repeats the lookup, while an empty name is cached as it is.
     */
    private static String cachedProcessName = null;

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(Context context) {
        // Reads the Settings.Secure value stored under "android_id", which is null if the setting
        // is absent.
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        String processName = null;
        BufferedReader cmdlineReader = null;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so reading char by char walks the
            // file byte by byte and decoding never fails.
            cmdlineReader = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get("/proc/" + android.os.Process.myPid() + "/cmdline")), StandardCharsets.ISO_8859_1));

            // cmdline is NUL-terminated, so stop at the first non-positive value
            StringBuilder processNameBuilder = new StringBuilder();
            int c;
            while ((c = cmdlineReader.read()) > 0) {
                processNameBuilder.append((char) c);
            }
            processName = processNameBuilder.toString();
        } catch (IOException e) {
            logger.logThrowable(e);
        } finally {
            IoUtils.closeQuietly(cmdlineReader);
        }

        // An empty name, from a read error or an empty cmdline, falls back to scanning running app
        // processes for this pid. If no process matches, the earlier result, null or empty, is
        // kept.
        if (TextUtils.isEmpty(processName)) {
            logger.warn("Fail to get process name by /proc/{pid}/cmdline, fallback to list all process mode!");

            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == pid) {
                            processName = process.processName;
                            break;
                        }
                    }
                }
            }
        }
        cachedProcessName = processName;

        return processName;
    }

    /**
     * Returns 0 when the configuration is missing. In landscape it takes the smaller of width and
     * height, while in portrait it returns the width without comparing it to the height.
     */
    public static float getShortestSideDp(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return 0;
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        } else {
            return configuration.screenWidthDp;
        }
    }

    /**
     * From API 24 (N) on, builds a content URI through FileProvider, while earlier releases get a
     * plain file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return buildFileUri(context, file, true);
        } else {
            return buildFileUri(context, file, false);
        }
    }

    /**
     * Returns null for a null file. A provider URI needs a FileProvider declared with the
     * authority <package name>.core.fileProvider, and getUriForFile throws
     * IllegalArgumentException if the file lies outside its configured paths.
     */
    public static Uri buildFileUri(Context context, File file, boolean supportProvider) {
        if (file == null) {
            return null;
        }
        if (!supportProvider || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".core.fileProvider", file);
    }

    /**
     * Prefers the network country code. If that is null or empty, it falls back to the default
     * locale's country in upper case, which may itself be empty.
     */
    public static String getCountryCode(Context context) {
        String countryCode = getNetworkCountryCode(context);
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        Locale locale = Locale.getDefault();
        return locale.getCountry().toUpperCase();
    }

    public static String getNetworkCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }
        // A SIM country must be present, yet the value returned is the network's country in upper
        // case. The result is null if either code is empty or the telephony service is missing.
        if (TextUtils.isEmpty(manager.getSimCountryIso())) {
            return null;
        }
        String countryCode = manager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode.toUpperCase();
        }
        return null;
    }

    /**
     * Returns the default display's width and height in pixels as reported by Display.getSize.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) by reflection. Any failure, such as the
     * class or method being unavailable, is logged and gives null.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            logger.logThrowable(e);
        }

        return value;
    }

    @Deprecated
    public static VersionInfo getPackageVersion(Context context, String packageName) {
        return getPackageVersionInfo(context, packageName);
    }

    /**
     * Returns null after logging when the package is not installed or not visible. Otherwise it
     * copies the int versionCode and the versionName.
     */
    public static VersionInfo getPackageVersionInfo(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            VersionInfo version = new VersionInfo();
            version.versionCode = packageInfo.versionCode;
            version.versionName = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            logger.logThrowable(e);
        }

        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Without QUERY_ALL_PACKAGES, it first looks for any activity in that package answering
        // ACTION_MAIN, and a match means installed. With no match, or when the permission is held,
        // the package manager lookup below decides.
        if (!hasPermission(context, "android.permission.QUERY_ALL_PACKAGES")) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(packageName);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0) {
                return true;
            }
        }

        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }

        // getPackageInfo throws NameNotFoundException for an absent package, which gives false. A
        // SecurityException is logged and reported, and also gives false.
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            // package not install, ignore it
        } catch (SecurityException e) {
            logger.logThrowable(e);
            ErrorReporter.getInstance().report(e);
        }

        return false;
    }

    public static boolean isAppInForeground() {
        return isAppInForegroundOrVisible(false);
    }

    @SuppressLint({"InlinedApi"})
    public static boolean isAppInForegroundOrVisible(boolean includeVisible) {
        // getMyMemoryState fills the given info for this process, so its importance can be
        // compared without listing all processes.
        ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcessInfo);
        // When includeVisible is true, IMPORTANCE_FOREGROUND_SERVICE is also accepted. Both modes
        // accept foreground and visible.
        if (includeVisible) {
            return myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        } else {
            return myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        }
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        try {
            final String packageName = "com.android.vending";

            // Compares the installer package recorded for this app with com.android.vending,
            // ignoring case. A null installer gives false, and any exception is logged, reported
            // and gives false.
            return packageName.equalsIgnoreCase(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            logger.logThrowable(e);
            ErrorReporter.getInstance().report(e);
        }

        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null active network, as when no connection exists, gives false.
        return netInfo != null && netInfo.isAvailable();
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(Context context) {
        // Reads the is_tablet boolean resource, so the answer depends on which resource qualifiers
        // match the device.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static void openSubscriptionsPage(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(goToMarket);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Does nothing when the view's layout params carry no margins. Otherwise it applies the
        // margins and requests a layout so they take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (isAndroidSupported()) {
            // The translucent flag is cleared first because the status bar color does not show
            // while FLAG_TRANSLUCENT_STATUS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        // The light status bar flag exists from API 23 (M) on, and older releases are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is set or cleared; the other visibility bits are kept.
            decor.setSystemUiVisibility(lightStatusBar
                    ? decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void vibrate(Context context, int timeMillis) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips silently when no vibrator service is available. The duration is in milliseconds.
        if (v != null) {
            v.vibrate(timeMillis);
        }
    }

    @SuppressLint({"AnnotateVersionCheck", "ObsoleteSdkInt"})
    public static boolean isAndroidSupported() {
        return true;
    }

    /**
     * Plain holder for the int version code and the version name read from PackageInfo.
     */
    public static class VersionInfo {
        public int versionCode;
        public String versionName;
    }
}
