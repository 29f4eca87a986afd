/*
 * Adds a single tip view to the WindowManager as an overlay and tears it down through hide,
 * whichever trigger comes first. show builds the view, starts a countdown on a Timer and registers
 * two broadcast receivers on the application context. hide unregisters those receivers, removes
 * the view and cancels the Timer. Every path back into hide converts its context to the
 * application context, so receivers are unregistered from the same context they were registered
 * on.
 */
package permission.guide;

import app.core.TagLogger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvelix.common.permissionguide.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows at most one floating tip over other apps. The tip is removed on click, after a timeout, on
 * the home key or when the screen turns off. All state is static; show and hide are synchronized
 * because the countdown hides the tip from the Timer's thread.
 */
public class TipIndicator {

    private static final TagLogger logger = TagLogger.forTag("TipIndicator");

    /**
     * Non-null only while a tip is shown; show checks it to ignore calls while a tip exists.
     */
    @SuppressLint("StaticFieldLeak")
    private static View tipView;

    /**
     * Evaluated once when the class loads, which also creates the cached PermissionHelper if
     * nothing has requested it yet.
     */
    private static int windowType = PermissionGuideManager.getHelper().getOverlayType();
    /**
     * Created lazily by startCountDown and set back to null by clearCountDown, since a cancelled
     * Timer cannot schedule again.
     */
    private static Timer countDownTimer;
    private static TimerTask countDownTask;

    private static CloseDialogReceiver closeReceiver;
    private static ScreenOffReceiver screenOffReceiver;

    /**
     * Each step checks its own field first, so a second call from the click, the timer or a
     * receiver finds everything null and changes nothing.
     */
    public static synchronized void hide(Context context) {
        if (context == null) {
            return;
        }
        // Normalised to the application context so receivers are unregistered from the same
        // context show registered them on.
        final Context applicationContext = context.getApplicationContext();

        unregisterReceivers(applicationContext);

        final WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        if (tipView != null && wm != null) {
            // removeView throws IllegalArgumentException if the window manager no longer holds the
            // view; the error is logged and cleanup continues.
            try {
                wm.removeView(tipView);
            } catch (IllegalArgumentException e) {
                logger.logThrowable(e);
            }
        }
        tipView = null;
        // Cancelling the Timer also discards its scheduled task and lets its thread end.
        clearCountDown();
    }

    private static void registerReceivers(Context context) {
        // Receivers left by a show whose add failed are released before new ones replace them.
        unregisterReceivers(context);
        closeReceiver = new CloseDialogReceiver();
        IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(closeReceiver, closeFilter);

        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, screenOffFilter);
    }

    private static void unregisterReceivers(Context context) {
        if (closeReceiver != null) {
            try {
                // Unregistering a receiver the context does not hold throws
                // IllegalArgumentException; it is logged and the field is still cleared.
                context.unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException e) {
                logger.logThrowable(e);
            }
            closeReceiver = null;
        }

        if (screenOffReceiver != null) {
            try {
                context.unregisterReceiver(screenOffReceiver);
            } catch (IllegalArgumentException e) {
                logger.logThrowable(e);
            }
            screenOffReceiver = null;
        }
    }

    public static synchronized void show(final Context context, final TipInfo info, final TipClickListener listener) {

        // The application context is what the click listener and the timer task capture, so
        // neither keeps the caller's context alive.
        final Context appContext = context.getApplicationContext();

        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        // Without a window manager nothing is created, and no countdown or receiver starts.
        if (wm == null) {
            return;
        }

        // A call while a tip is already shown does nothing, so the first info and listener stay in
        // effect until the tip is hidden.
        if (tipView == null) {

            tipView = View.inflate(appContext, R.layout.view_tip_indicator, null);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides before calling back, so the listener can show a new tip; show would
                    // ignore that call while tipView is still set.
                    hide(appContext);
                    listener.onTipClick(appContext, info);
                }
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The view overlays the screen without taking focus, and touches outside it pass to
            // the windows below because of FLAG_NOT_TOUCH_MODAL.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Placed against the end edge of the screen, centred vertically.
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            // Overlay type from the device helper; adding such a window needs the
            // draw-over-other-apps permission, and a failed addView is caught below.
            params.type = windowType;

            try {
                wm.addView(tipView, params);
            } catch (Exception e) {
                // Even after a failed add, the countdown and the receivers below still start; a
                // later hide() or show() releases them.
                tipView = null;
                logger.logError("TipIndicator show tip dot failed", e);
            }

            startCountDown(appContext);

            registerReceivers(appContext);
        }
    }


    // Hides the tip automatically after three minutes
    private static void startCountDown(final Context context) {

        // After clearCountDown has dropped the previous Timer, a fresh one is created here for the
        // next tip.
        if (countDownTimer == null) {
            countDownTimer = new Timer();
        }
        try {
            // Cancels a still-pending task, so only the newest countdown can fire.
            if (countDownTask != null) {
                countDownTask.cancel();
            }

            countDownTask = new TimerTask() {
                @Override
                public void run() {
                    hide(context);
                }
            };
            // 1000 * 60 * 3 = 180000 ms; the task runs once on the Timer's thread and calls the
            // synchronized hide.
            countDownTimer.schedule(countDownTask, 1000 * 60 * 3);

        } catch (Exception e) {
            // schedule throws IllegalStateException on a cancelled Timer or task; the tip is then
            // hidden at once rather than left without a timeout.
            hide(context);
            logger.logError("TipIndicator startCountDown failed", e);
        }
    }


    private static void clearCountDown() {
        try {
            if (countDownTask != null) {
                // Only the reference is dropped here; the Timer cancel below discards the task
                // itself.
                countDownTask = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            logger.logError("TipIndicator clearCountDown failed", e);
        }
    }

    private static class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a reason extra of "homekey" closes the tip; any other reason for closing system
            // dialogs is ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equalsIgnoreCase(intent.getAction())) {
                final String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    hide(context);
                }
            }
        }
    }


    private static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast reaching this receiver hides the tip; it is registered only for
            // ACTION_SCREEN_OFF.
            hide(context);
        }
    }

    /**
     * Carries a code and an optional label to the listener on click; the label is null when the
     * one-argument constructor is used.
     */
    public static class TipInfo {
        private String label;
        private int code;

        public TipInfo(int code) {
            this.code = code;
        }

        public TipInfo(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Called on the main thread from the view's click handler, after the tip has already been
     * removed.
     */
    public interface TipClickListener {
        void onTipClick(Context context, TipInfo info);
    }
}
