package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import app.core.AppContext;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served).
 * The token is made once (a random UUID), kept in the "firebase_messaging" preferences and, when
 * made, handed to the app's messaging service (the one declared for
 * com.google.firebase.MESSAGING_EVENT), which passes it to onNewToken. Topic names are checked as
 * FCM checks them; the topics subscribed and every topic call are kept, for tests to read.
 */
public class FirebaseMessaging {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;
    private final Set<String> topics = new LinkedHashSet<>();
    private final List<String> topicCalls = new ArrayList<>();

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * One instance per application.
     */
    public static synchronized FirebaseMessaging getInstance() {
        Context app = AppContext.getContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString(EXTRA_TOKEN, null);
        if (token == null) {
            // The library gets its token from the FCM servers and its Task completes later; here
            // the token is made locally and the returned Task is already complete.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(EXTRA_TOKEN, token).commit();
            Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            for (ResolveInfo service : context.getPackageManager().queryIntentServices(query, 0)) {
                context.startService(new Intent(ACTION_NEW_TOKEN)
                        .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                        .putExtra(EXTRA_TOKEN, token));
            }
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topicCalls.add("subscribe " + topic);
        // The library strips a leading "/topics/" before this check; here such a name fails, since
        // "/" is not allowed. Unsubscribing behaves the same way.
        if (!isValidTopic(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topicCalls.add("unsubscribe " + topic);
        if (!isValidTopic(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * The topics subscribed now.
     */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }

    /**
     * Every topic call in order, as "subscribe name" or "unsubscribe name".
     */
    public synchronized List<String> getTopicCalls() {
        return new ArrayList<>(topicCalls);
    }

    private static boolean isValidTopic(String topic) {
        return topic != null && topic.matches("[a-zA-Z0-9-_.~%]{1,900}");
    }
}
