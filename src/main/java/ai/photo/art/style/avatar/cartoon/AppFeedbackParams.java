/*
 * Answers the feedback library's setup queries from this app's string resources and logging setup.
 * Each value is read again on every call, and each createLogsCollector call builds a new
 * collector; the object keeps only the application context. MainApplication registers it through
 * app.logs.LogManager.setInitParamsCallback.
 */
package ai.photo.art.style.avatar.cartoon;

import android.content.Context;
import android.content.res.Resources;

import app.logs.LogFileInfo;
import app.logs.LogManager;
import app.logs.LogsCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's feedback settings behind app.logs.LogManager: the app id, the Freshdesk account and
 * the feedback types from the app's resources, the logger's folder and a LogsCollector.
 */
public class AppFeedbackParams implements LogManager.InitParamsCallback {

    private final Context context;

    public AppFeedbackParams(Context context) {
        // The application context keeps this object from holding on to whichever activity or
        // service created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public LogsCollector createLogsCollector() {
        return new LogsCollector(context);
    }

    @Override
    public String getAppId() {
        return context.getString(R.string.feedback_app_id);
    }

    /**
     * Freshdesk domain, API key and product id.
     */
    @Override
    public LogManager.ConfigEntry getFreshdeskParameters() {
        return new LogManager.ConfigEntry(context.getString(R.string.freshdesk_domain),
                context.getString(R.string.freshdesk_api_key), context.getString(R.string.freshdesk_product_id));
    }

    /**
     * The app opens feedback from one place only, so every source offers the same types.
     */
    @Override
    public List<LogFileInfo> queryLogFiles(String feedbackSource) {
        // The feedbackSource argument is not read; every source gets the same list.
        Resources res = context.getResources();
        String[] paths = res.getStringArray(R.array.feedback_type_paths);
        String[] names = res.getStringArray(R.array.feedback_type_names);
        List<LogFileInfo> types = new ArrayList<>();
        // The two arrays are paired by index; names needs at least as many entries as paths or
        // names[i] throws, and extra names are ignored.
        for (int i = 0; i < paths.length; i++) {
            types.add(new LogFileInfo(paths[i], names[i]));
        }
        return types;
    }

    @Override
    public String getLogDirPath() {
        // The folder comes from app.core2.LogManager, the file logger that MainApplication starts
        // first, not from the app.logs.LogManager this object is registered with.
        return app.core2.LogManager.getLogDir(context);
    }
}
