/*
 * Runs as a WorkManager job that, once the push manager is initialized, subscribes the common
 * topics and sends the stored Firebase token to the user-info service. Registration is tried
 * first, and an update is tried only when registration reports it did not need to run. Each
 * request returns a pair: first says whether the call was made, second whether it succeeded. A
 * call that was made but failed goes through retryOrFail, whose counter is static and so shared by
 * every instance of this worker in the process.
 */
package com.welvelix.common.push.work;

import app.core.TagLogger;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import pushuser.UserInfoSender;
import push.PushManager;
import push.PushPrefs;

import java.util.concurrent.atomic.AtomicInteger;

public class PushUpdateUserInfoPeriodicWorker extends Worker {

    private static final TagLogger logger = TagLogger.forTag("PushUpdateUserInfoPeriodicWorker");

    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Counts consecutive retries across worker runs; it is reset to zero on any success and when
     * the retries run out.
     */
    private static final AtomicInteger retryCount = new AtomicInteger(0);

    public PushUpdateUserInfoPeriodicWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!PushManager.isInitialized()) {
            logger.error("PushManager is not initialized, skip the push token register doWork");
            return Result.failure();
        }

        PushManager.getInstance(getApplicationContext()).subscribeCommonTopics();

        Context context = getApplicationContext();
        String token = PushPrefs.getFirebaseToken(context);
        if (token == null || token.isEmpty()) {
            logger.error("token == null");
            return Result.failure();
        }

        Pair<Boolean, Boolean> result = UserInfoSender
                .getInstance(context)
                .requestRegisterUser(token);
        if (result.first) {
            logger.info("requestRegisterUser has called");
            if (result.second) {
                logger.info("requestRegisterUser execute success");
                retryCount.set(0);
                return Result.success();
            } else {
                logger.info("requestRegisterUser execute failure");
                return retryOrFail();
            }
        } else {
            logger.info("requestRegisterUser not need execute");
        }
        result = UserInfoSender
                .getInstance(context)
                .requestUpdateUser(token);
        if (result.first) {
            logger.info("requestUpdateUser has called");
            if (result.second) {
                logger.info("requestUpdateUser execute success");
                retryCount.set(0);
                return Result.success();
            } else {
                logger.info("requestUpdateUser execute failure");
                return retryOrFail();
            }
        } else {
            logger.info("requestUpdateUser not need execute");
            // Neither request was needed, so the run succeeds without touching the retry counter.
            return Result.success();
        }
    }

    /**
     * With the limit of 3, calls made with the counter at 0, 1 and 2 return retry and raise it to
     * 1, 2 and 3. The next failing call sees 3, resets it to 0 and returns failure, so at most
     * three retries come before a failure.
     */
    private Result retryOrFail() {
        if (retryCount.get() >= MAX_RETRY_COUNT) {
            retryCount.set(0);
            return Result.failure();
        }
        retryCount.incrementAndGet();
        logger.error("retry doWork: " + retryCount.get() + " time");
        return Result.retry();
    }

}
