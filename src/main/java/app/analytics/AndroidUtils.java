/*
 * Reads facts about the running app for analytics: permission checks, a display title for an
 * activity, and a comma-separated list turned into a JSON array. getActivityTitle calls
 * getActionBarTitle, which tries the platform action bar first. It then tries an AndroidX support
 * action bar by reflection through getAppCompatClass, so no compile-time AppCompat dependency is
 * needed. The title and list helpers catch their own failures and return null.
 */
package app.analytics;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.json.JSONArray;

import app.track.SdkGlobal;
import app.util.DataCheckUtils;

public class AndroidUtils {

    /**
     * has internet permission.
     *
     * @param context Context.
     * @return result.
     */
    public static boolean hasInternetPermission(Context context) {
        if (DataCheckUtils.isNull(context)) {
            return false;
        }

        // Checks against this process's own pid and uid, so the result reflects the app itself and
        // not an IPC caller.
        return PackageManager.PERMISSION_GRANTED == context.checkPermission(Manifest.permission.INTERNET,
                Process.myPid(), Process.myUid());
    }

    /**
     * has permission.
     *
     * @param context    Context
     * @param permission permission
     * @return result
     */
    public static boolean hasPermission(Context context, String permission) {
        if (DataCheckUtils.isNull(context)) {
            return false;
        } else {
            // During an incoming IPC this also passes when the calling app holds the permission,
            // not only this app.
            return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
        }
    }


    /**
     * Returns null when AndroidX AppCompat is not on the classpath, which callers treat as having
     * no support action bar; the lookup is attempted a second time if the first one fails.
     */
    private static Class<?> getAppCompatClass() {
        Class<?> appCompatClass = null;
        try {
            appCompatClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (Exception ex) {
            // ignore
        }
        if (DataCheckUtils.isNull(appCompatClass)) {
            // 第一次加载失败时再尝试一次
            try {
                appCompatClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
            } catch (Exception ex) {
                // ignore
            }
        }
        return appCompatClass;
    }

    public static String getActivityTitle(Activity activity) {
        try {
            if (DataCheckUtils.isNull(activity)) {
                return null;
            }

            String activityTitle = null;

            // 1. 获取 title
            if (!TextUtils.isEmpty(activity.getTitle())) {
                activityTitle = activity.getTitle().toString();
            }

            // 2. 获取 ActionBar 的 title
            String actionBarTitle = getActionBarTitle(activity);
            // A non-empty action bar title overrides the window title; for example, window title
            // "Home" with action bar title "Cart" gives "Cart".
            if (DataCheckUtils.isNotEmpty(actionBarTitle)) {
                activityTitle = actionBarTitle;
            }

            // 3. 获取 Activity 的 label
            if (DataCheckUtils.isEmpty(activityTitle)) {
                // The manifest label is used only when both titles are empty; getActivityInfo can
                // throw NameNotFoundException, which lands in the catch below and leads to null.
                final PackageManager packageManager = activity.getPackageManager();
                if (DataCheckUtils.isNotNull(packageManager)) {
                    final PackageItemInfo info = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    if (DataCheckUtils.isNotNull(info)) {
                        if (DataCheckUtils.isNotEmpty(info.loadLabel(packageManager).toString())) {
                            activityTitle = info.loadLabel(packageManager).toString();
                        }
                    }
                }
            }

            return activityTitle;
        } catch (final Exception ex) {
            //ignore
        }

        return null;
    }

    /**
     * getActionBar needs API 11; the first source found wins, in order: the special-cased class's
     * title, the platform action bar, then the support action bar.
     */
    @TargetApi(11)
    static String getActionBarTitle(Activity activity) {
        try {
            // For this one activity class, matched by canonical name, the window title is returned
            // directly without looking at any action bar.
            if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    return activity.getTitle().toString();
                } else {
                    return null;
                }
            }

            // 1. 系统自带的 ActionBar
            final ActionBar actionBar = activity.getActionBar();
            // A present platform action bar ends the search even when its title is empty, so the
            // support action bar is never consulted in that case.
            if (DataCheckUtils.isNotNull(actionBar)) {
                if (!TextUtils.isEmpty(actionBar.getTitle())) {
                    return actionBar.getTitle().toString();
                } else {
                    return null;
                }
            }

            /*
             * 2. AppCompat 中的 ActionBar
             *
             * try-catch 的方式进行解耦
             */
            try {
                final Class<?> appCompatClass = getAppCompatClass();
                if (DataCheckUtils.isNotNull(appCompatClass) && appCompatClass.isInstance(activity)) {
                    // Any reflective failure is swallowed by the inner catch, and the method falls
                    // through to null.
                    final Method getSupportActionBarMethod = activity.getClass().getMethod("getSupportActionBar");
                    Object supportActionBar = getSupportActionBarMethod.invoke(activity);
                    if (DataCheckUtils.isNotNull(supportActionBar)) {
                        final Method getTitleMethod = supportActionBar.getClass().getMethod("getTitle");
                        final CharSequence title = (CharSequence) getTitleMethod.invoke(supportActionBar);
                        if (DataCheckUtils.isNotNull(title)) {
                            return title.toString();
                        }
                    }
                }
            } catch (final Exception e) {
                // ignore exception
            }
        } catch (final Exception e) {
            SdkGlobal.getInstance().getReporter().report(e);
        }

        return null;
    }

    /**
     * 按逗号分隔字符串并转为JSONArray
     *
     */
    public static JSONArray splitToJsonArray(String array) {
        try {
            JSONArray jsonArray = new JSONArray();
            // String.split drops trailing empty pieces, so "3,7" gives ["3","7"], "3,,7" gives
            // ["3","","7"] and "," gives an empty array.
            String[] list = array.split(",");
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    jsonArray.put(list[i]);

                }
            }
            return jsonArray;
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().report(e);
        }
        // A null input throws inside the try, is reported, and ends here with null.
        return null;
    }
}
