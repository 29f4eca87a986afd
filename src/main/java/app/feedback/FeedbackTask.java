/*
 * Sends one feedback ticket through FreshdeskApi off the main thread, built from the user's
 * message, a contact string, chosen log entries, optional image attachments and, if asked, a zip
 * of the logs. The constructor reads Freshdesk parameters from LogManager and throws without them.
 * runInBackground builds a bracketed subject from app id, version, time and entry paths, sorts the
 * contact into email or phone, appends device info to the message, and sends, with tracker events
 * before and after and the zip deleted at the end. Listener, tag and attachments are read in
 * onPrepare and runInBackground, so set them before executing.
 */
package app.feedback;

import app.core.FreshdeskApi;
import app.logs.LogFileInfo;
import app.logs.LogManager;
import app.logs.LogsCollector;
import app.task.BaseTask;
import app.tracker.EasyTracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FeedbackTask extends BaseTask<Void, Void, Boolean> {
    /**
     * Entry paths become both the subject brackets and the final createTicket argument.
     */
    private final List<LogFileInfo> entries = new LinkedList<>();

    private LogsCollector logs;
    private LogManager config;
    private FreshdeskApi sender;

    private String message;
    private String contact;
    private List<File> attachments;
    private String tag;

    private Listener listener;

    private boolean attachLogs;

    public FeedbackTask(Context context, String message, String contact, boolean attachLogs,
                        List<LogFileInfo> entries) {
        this.message = message;
        this.contact = contact;
        this.attachLogs = attachLogs;

        // A null list becomes empty, which later gives the "[Default]" subject.
        this.entries.addAll(entries == null ? Collections.emptyList() : entries);

        config = LogManager.getInstance(context);

        // Replaced by config.getLogsCollector() when the task runs.
        logs = new LogsCollector(context.getApplicationContext());

        LogManager.ConfigEntry configEntry = config.getFreshdeskParameters();
        // Construction fails when no Freshdesk parameters are available.
        if (configEntry == null) {
            throw new IllegalStateException("freshDeskParameters shouldn't be null");
        }

        sender = new FreshdeskApi(context, configEntry.domain, configEntry.apiKey, configEntry.productId);
    }

    /**
     * Frames device info between two rule lines, one "label: value" line per pair, for example
     * "\n======================= \nModel: X\n======================= \n". Null values print as
     * empty, and null device info leaves just the two rules.
     */
    private String formatLogs(LogsCollector logs) {
        StringBuilder customFieldBuilder = new StringBuilder();

        customFieldBuilder.append("\n");
        customFieldBuilder.append("======================= ");
        customFieldBuilder.append("\n");

        List<Pair<String, String>> deviceInfo = logs.getDeviceInfo();
        if (deviceInfo != null) {
            for (int i = 0; i < deviceInfo.size(); i++) {
                Pair<String, String> pair = deviceInfo.get(i);
                String label = pair.first;
                String value = pair.second;

                if (value == null) {
                    value = "";
                }

                customFieldBuilder.append(label)
                    .append(": ")
                    .append(value)
                    .append("\n");
            }
        }

        customFieldBuilder.append("======================= ");
        customFieldBuilder.append("\n");

        return customFieldBuilder.toString();
    }

    private static String extractKey(LogFileInfo v) {
        return v.path;
    }

    /**
     * Reduce accumulator for the subject: paths "a" and "b" give "[a][b]".
     */
    private static StringBuilder appendBracketed(StringBuilder target, String toAppend) {
        target.append('[').append(toAppend).append(']');
        return target;
    }

    /**
     * Reduce accumulator for the analytics label, started from a builder holding "[" so that "a",
     * "b" give "[a,b" before the closing bracket is added.
     */
    private static StringBuilder appendSeparated(StringBuilder target, String toAppend) {
        // no separator right after the opening bracket
        if (target.length() > 1) {
            target.append(',');
        }
        target.append(toAppend);
        return target;
    }

    @Override
    protected void onPrepare() {
        if (listener != null) {
            listener.onStart(getTaskId());
        }
    }

    @Override
    protected Boolean runInBackground(Void... voids) {
        logs = config.getLogsCollector();
        if (logs == null) {
            // Nothing is sent and onFinish receives false.
            return false;
        }

        File logsFile = null;
        // The finally block removes the zip even if sending throws.
        try {
            // Locale.US keeps the timestamp digits and layout the same whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
            String timestamp = sdf.format(new Date());

            String prefix = String.format("[%s][%s][%s]", config.getAppId(), config.getVersionName(), timestamp);
            List<String> entryKeys = entries.stream().map(FeedbackTask::extractKey).collect(Collectors.toList());

            StringBuilder text = new StringBuilder();

            if (entryKeys.isEmpty()) {
                text.append(prefix).append("[Default]");
            } else {
                text.append(prefix).append(entryKeys.stream().reduce(new StringBuilder(),
                        FeedbackTask::appendBracketed, new StringBuilderJoiner()).toString());
            }

            String feedbackType = text.toString();

            // A tag adds " - [tag]" after the subject.
            if (!TextUtils.isEmpty(tag)) {
                feedbackType += " - [" + tag + "]";
            }

            if (attachLogs) {
                // Logs are cleared before zipping, and the zip is made only when logs were
                // requested.
                logs.clearLogs();
                logsFile = logs.zipLogs();
            }

            String email = null;
            String mobNo = null;

            Pattern pattern = Patterns.EMAIL_ADDRESS;
            // An email match wins; failing both patterns leaves email and mobNo null, though
            // contact itself is still sent.
            if (pattern.matcher(contact).matches()) {
                email = contact;
            } else {
                pattern = Patterns.PHONE;
                if (pattern.matcher(contact).matches()) {
                    mobNo = contact;
                }
            }

            // The log zip, if any, comes before the user's attachments.
            List<File> captures = new ArrayList<>();
            if (logsFile != null) {
                captures.add(logsFile);
            }

            if (attachments != null) {
                captures.addAll(attachments);
            }

            // A null message stays null and gets no device info.
            if (message != null) {
                message += "\n" + formatLogs(logs);
            }

            // Gives "[a,b]" for two entries and "[]" for none, unlike the subject form.
            String label = entryKeys.stream()
                    .reduce(new StringBuilder().append('['), FeedbackTask::appendSeparated, new StringBuilderJoiner())
                    .append(']')
                    .toString();

            EasyTracker.getInstance().sendEvent(
                    "send_feedback",
                    new EasyTracker.EventParams()
                            .putString("feedback_type", label)
                            .putInt("feedback_images", attachments != null ? attachments.size() : 0)
                            .toMap()
            );

            boolean result = sender.createTicket(feedbackType, message, email, mobNo, contact, captures, entryKeys);
            EasyTracker.getInstance().sendEvent(
                    "send_feedback_result",
                    new EasyTracker.EventParams()
                            .putBoolean("value1", result)
                            .toMap()
            );

            return result;
        } finally {
            if (logsFile != null) {
                // Runs after every send attempt, successful, failed or thrown.
                logs.deleteLogFile(logsFile);
            }
        }
    }

    @Override
    protected void onResult(Boolean result) {
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    public void setAttachments(List<File> attachments) {
        this.attachments = attachments;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public interface Listener {
        public void onStart(String taskId);
        public void onFinish(boolean result);
    }
}
