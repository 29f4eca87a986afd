/*
 * Drives ProgressDialogFragment inside a Robolectric activity and records every listener callback
 * in order. The tests cover the indeterminate progress view, cancelling through a confirmation
 * dialog, switching to the result view and closing it with Done or the back key, and percentage
 * text derived from current and max values. One test recreates the activity while a blocking task
 * runs, then checks that the restored dialog reports to the new activity's listener and is not
 * restored once the task has finished. Most steps end with idle() because fragment transactions
 * and posted callbacks only run when the main looper is drained.
 */
package dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.activity.WithProgressDialogActivity;
import com.welvelix.common.ui.view.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.core.AsyncTaskExecutor;
import app.task.BaseTask;
import ui.ResultState;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    /**
     * Registers its listener in onCreate, so every recreated instance starts with a fresh, empty
     * events list and its own listener.
     */
    public static class Host extends WithProgressDialogActivity {
        final List<String> events = new ArrayList<>();
        /**
         * The id is fixed. After recreation, the new Host registers a listener with the same id,
         * and the restore test expects callbacks to arrive at that new listener.
         */
        final ProgressDialogFragment.Listener listener = new ProgressDialogFragment.Listener() {
            public String getId() { return "host"; }
            public void onCancelled(ProgressDialogFragment d) { events.add("cancelled"); }
            public void onDone(ProgressDialogFragment d) { events.add("done"); }
            public void onLinkClicked(ProgressDialogFragment d, String id) { events.add("link"); }
            public void onDismissed(ProgressDialogFragment d) { events.add("dismissed"); }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addProgressDialogListener(listener);
        }
    }

    /**
     * The background step blocks until release is counted down, which keeps the task running
     * across an activity recreation.
     */
    static class WaitingTask extends BaseTask<Void, Void, Void> {
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected Void runInBackground(Void... params) {
            try {
                // An interrupt is swallowed, so the task still completes normally and returns
                // null.
                release.await();
            } catch (InterruptedException ignored) {
            }
            return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the listener before showing, then idles so the show transaction has committed and
     * getView() is not null.
     */
    private static ProgressDialogFragment show(Host host, ProgressDialogFragment dialog, String tag) {
        dialog.setListener(host.listener);
        dialog.showInActivity(host, tag);
        idle();
        return dialog;
    }

    private static String text(ProgressDialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * The cancel button only opens a confirmation AlertDialog. The listener's onCancelled is
     * reached only through that dialog's positive button, and the message text is asserted on the
     * way.
     */
    private static void cancelAndConfirm(ProgressDialogFragment dialog) {
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsProgressCancelsWithConfirmationAndEndsInTheResultView() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProgressDialogFragment dialog = show(host, new ProgressDialogFragment.Builder(host)
                .setMessage("Saving").setShowButton(true).build("save"), "save");
        assertEquals("Saving", text(dialog, R.id.tv_message));
        assertTrue(((CircularProgressBar) dialog.getView().findViewById(R.id.cpb_line)).isIndeterminate());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_percentage).getVisibility());
        // While progress is shown, the dialog cannot be cancelled with the back key; the
        // confirmation flow is the only way to cancel.
        assertFalse(dialog.isCancelable());
        cancelAndConfirm(dialog);
        // Cancelling reports only "cancelled" and leaves the dialog open, which is why showResult
        // can still work on the same view.
        assertEquals(Arrays.asList("cancelled"), host.events);

        dialog.showResult(ResultState.SUCCESS);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.iv_result).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.cpb_line).getVisibility());
        dialog.getView().findViewById(R.id.btn_done).performClick();
        idle();
        // The Done click reports dismissal before done, and the fragment is removed from the
        // manager.
        assertEquals(Arrays.asList("cancelled", "dismissed", "done"), host.events);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("save"));
    }

    @Test
    public void restoredDialogFindsTheNewListenerWhileItsTaskRunsAndClosesAfter() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        WaitingTask task = new WaitingTask();
        AsyncTaskExecutor.executeAsyncTask(task);
        // The task id doubles as the fragment tag, tying the dialog to the running task.
        String tag = task.getTaskId();
        show(controller.get(), new ProgressDialogFragment.Builder(controller.get()).setMessage("Working")
                .setShowButton(true).build(tag), tag);

        // Destroys and rebuilds the activity. The fragment manager restores the dialog from saved
        // state, including its message.
        controller.recreate();
        idle();
        Host host = controller.get();
        ProgressDialogFragment restored = (ProgressDialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals("Working", text(restored, R.id.tv_message));
        cancelAndConfirm(restored);
        // Only the recreated host records the cancel; the old host's list is no longer consulted.
        assertEquals(Arrays.asList("cancelled"), host.events);

        task.release.countDown();
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so the task's
        // completion can be delivered.
        for (int i = 0; i < 500 && task.isRunning(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A second recreation after the task has finished must not bring the dialog back.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void percentageFollowsTheValuesAndBackKeyInTheResultViewReportsDone() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProgressDialogFragment.ProgressParams params = new ProgressDialogFragment.ProgressParams();
        params.currentValue = 3;
        params.maxValue = 8;
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setArguments(ProgressDialogFragment.createArguments(params));
        show(host, dialog, "copy");
        // 3 of 8 is 37.5 %, which is shown as 37, so the percentage is truncated rather than
        // rounded.
        assertEquals("37%", text(dialog, R.id.tv_percentage));
        assertEquals("3/8", text(dialog, R.id.tv_progress_value));
        assertEquals(37, ((CircularProgressBar) dialog.getView().findViewById(R.id.cpb_line)).getProgress());

        dialog.showResult(ResultState.FAILED);
        // Unlike the progress view, the result view can be cancelled.
        assertTrue(dialog.isCancelable());
        // Cancelling the dialog, as the back key does, is reported as done.
        dialog.getDialog().cancel();
        idle();
        assertEquals("done", host.events.get(0));
    }
}
