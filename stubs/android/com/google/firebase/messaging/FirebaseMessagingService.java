package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not
 * served). A start with a new token (from FirebaseMessaging.getToken) calls onNewToken; a start
 * with a message (action com.google.android.c2dm.intent.RECEIVE, the data as string extras) calls
 * onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run on the main thread here; the library calls them on a background
        // thread.
        if (intent != null && FirebaseMessaging.ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(FirebaseMessaging.EXTRA_TOKEN));
        } else if (intent != null && FirebaseMessaging.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
