/*
 * Runs the feedback screen end to end under Robolectric. The screen is opened by clicking the
 * launcher's feedback button and filled in through its views, the local server's FreshdeskHandler
 * catches the tickets, and RecordingTracker captures analytics events. Helpers build the screen
 * (launch, open, fill, tapType, pickImage) and wait for results (await, awaitTicket). Sending runs
 * on other threads, so await alternates idling the main looper with short real sleeps. Each test
 * starts a fresh server and tracker in start and releases them in stop, after rebinding the
 * LogManager singleton to the current application.
 */
package com.welvelix.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import app.core.AsyncTaskExecutor;
import app.feedback.FeedbackTask;
import app.logs.LogManager;
import app.tracker.RecordingTracker;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.feedback.ui.activity.FeedbackActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FreshdeskHandler;
import standin.StandInServer;

/**
 * The feedback screen opened from the launcher, sending tickets to the stand-in Freshdesk server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    /**
     * Started fresh for each test; its freshdesk handler collects every ticket posted to it.
     */
    private StandInServer server;
    private FreshdeskHandler freshdesk;
    /**
     * Records tracker events; last(name) gives the parameters of the latest event with that name.
     */
    private RecordingTracker events;
    private Application app;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        freshdesk = server.freshdesk;
        events = RecordingTracker.install();
        app = RuntimeEnvironment.getApplication();
        // LogManager keeps the first application it saw; bind it to this test's one, with the
        // callback this test's MainApplication set.
        Field callback = LogManager.class.getDeclaredField("initParamsCallback");
        callback.setAccessible(true);
        // The callback is read before the singleton is cleared so that it can be set again on the
        // instance that getInstance builds next.
        Object params = callback.get(LogManager.getInstance(app));
        setStatic(LogManager.class, "instance", null);
        LogManager.getInstance(app).setInitParamsCallback((LogManager.InitParamsCallback) params);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Clears freshdesk.url so that no server address carries over into the next test.
        System.clearProperty("freshdesk.url");
        RecordingTracker.uninstall();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks due by then, such as
        // posted UI updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 100 ms looper time and 10 ms real sleep, which is at least 5 s of
        // real time, before the condition is checked a final time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The failure message shows the latest toast, which is where the screen reports why it
        // stopped.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The screen as the launcher's Feedback button opens it. */
    private static ActivityController<FeedbackActivity> launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ai.photo.art.style.avatar.cartoon.R.id.btn_feedback).performClick();
        // The button's started intent is captured and the activity is built from it, so the screen
        // runs with exactly the extras the launcher sends.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    private static FeedbackActivity open() {
        return launch().get();
    }

    /** A screen with the types at the positions chosen, the content and the contact typed. */
    private static FeedbackActivity fill(FeedbackActivity activity, String content, String contact, int... types) {
        // Each position is clicked as a user would; an empty types array leaves the selection as
        // it was.
        for (int type : types) {
            tapType(activity, type);
        }
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_contact_method)).setText(contact);
        return activity;
    }

    private static void submit(Activity activity) {
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private FreshdeskHandler.Ticket awaitTicket() throws InterruptedException {
        await(() -> !freshdesk.getTickets().isEmpty());
        // Only the first ticket is returned; tests that send more than one read the list
        // themselves.
        return freshdesk.getTickets().get(0);
    }

    /** The message of the dialog on screen. */
    private static String dialogMessage() {
        // Reads tv_message of the latest dialog, which must already have been shown.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_message));
    }

    private static RecyclerView list(Activity activity, int id) {
        // Idles first so that the list has laid out its rows; getChildAt only sees attached rows.
        idle();
        return activity.findViewById(id);
    }

    private static void tapType(Activity activity, int position) {
        list(activity, R.id.rv_feedback_types).getChildAt(position).performClick();
    }

    /**
     * Picks an image through the add slot: the first time, the system's storage permission request,
     * granted; then the picker's intent, answered with a PNG file.
     */
    private File pickImage(FeedbackActivity activity, String name) throws Exception {
        // The add slot is always the last child of the image list.
        RecyclerView images = list(activity, R.id.rv_feedback_images);
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Permission is checked before the click, because only a pick made while storage reads are
        // not granted goes through the permission page.
        boolean granted = app.checkSelfPermission(storage) == PackageManager.PERMISSION_GRANTED;
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.iv_image).performClick();
        if (!granted) {
            assertTrue("Android 13+ grants storage reads only to a target of 32 or lower",
                    app.getApplicationInfo().targetSdkVersion <= 32);
            // The feedback screen starts RuntimePermissionRequestActivity. That page is built from
            // the same intent, and its request is answered as granted both in the shadow app and
            // through onRequestPermissionsResult.
            Intent request = shadowOf(activity).getNextStartedActivity();
            assertEquals(RuntimePermissionRequestActivity.class.getName(), request.getComponent().getClassName());
            RuntimePermissionRequestActivity page =
                    Robolectric.buildActivity(RuntimePermissionRequestActivity.class, request).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
            assertArrayEquals(new String[] {storage}, asked.requestedPermissions);
            shadowOf(app).grantPermissions(storage);
            page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            idle();
        }
        // Once reads are granted, the click leads to a GET_CONTENT image pick, which is answered
        // with a file Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(app.getCacheDir(), name);
        // The bytes begin with the four-byte PNG signature; the submit test compares the uploaded
        // attachment with these exact bytes.
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void launcherOpensFeedbackWithTypesContentContactLogToggleAndUpToFourImages() throws Exception {
        FeedbackActivity activity = open();
        RecyclerView types = list(activity, R.id.rv_feedback_types);
        // Five type rows, with App crash first and Other last.
        assertEquals(5, types.getChildCount());
        assertEquals("App crash", text(types.getChildAt(0).findViewById(R.id.tv_name)));
        assertEquals("Other", text(types.getChildAt(4).findViewById(R.id.tv_name)));
        tapType(activity, 1);
        assertTrue(list(activity, R.id.rv_feedback_types).getChildAt(1).findViewById(R.id.tv_name).isSelected());

        View check = activity.findViewById(R.id.iv_check);
        assertTrue("logs are uploaded by default", check.isSelected());
        // Clicking the label toggles the upload check.
        activity.findViewById(R.id.tv_upload_log).performClick();
        assertFalse(check.isSelected());

        ((EditText) activity.findViewById(R.id.et_content)).setText("The avatar is blurry");
        // Content alone enables submit, with no type or contact chosen yet.
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());

        for (int i = 0; i < 4; i++) {
            pickImage(activity, "shot" + i + ".png");
        }
        RecyclerView images = list(activity, R.id.rv_feedback_images);
        // After the fourth image the add slot goes away, so the adapter holds exactly the four
        // images.
        assertEquals("four images, no add slot", 4, images.getAdapter().getItemCount());
        assertEquals(4, images.getChildCount());
        // Tapping an image views its app copy through the file provider, under /feedback/ with a
        // hex-and-dash name and the .png extension.
        images.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Uri shown = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("ai.photo.art.style.avatar.cartoon.core.fileProvider", shown.getAuthority());
        assertTrue(shown.getPath(), shown.getPath().matches("/feedback/[-0-9a-f]+\\.png"));
    }

    @Test
    public void submitSendsTheTicketWithDeviceInfoLogsAndImagesThenCloses() throws Exception {
        // Positions 0 and 2 become the Crash and Purchase tags; the newline in the content tests
        // the HTML conversion checked below.
        FeedbackActivity activity = fill(open(), "The avatar\nis blurry", "ann@example.com", 0, 2);
        File picked = pickImage(activity, "shot.png");
        submit(activity);
        // Runs the pending fragment transaction at once so that the progress dialog can be found
        // before the ticket is sent.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("feedback_progress_dialog"));
        assertEquals("Please wait…", dialogMessage());

        FreshdeskHandler.Ticket ticket = awaitTicket();
        await(activity::isFinishing);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Subject shape is app name, version and timestamp in brackets, then one bracketed tag per
        // type; the two type tags are allowed in either order.
        assertTrue(ticket.field("subject"), ticket.field("subject").matches(
                "\\[AIArtAvatar]\\[1\\.0]\\[\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d](\\[Crash]\\[Purchase]|\\[Purchase]\\[Crash])"));
        String description = ticket.field("description");
        // Newlines become <br/>, and device info follows the content, starting with Model:.
        assertTrue(description, description.startsWith("The avatar<br/>is blurry<br/>") && description.contains("<br/>Model: "));
        assertFalse(description.contains("\n"));
        // Product id, priority 1 and status 2 are sent as fixed values.
        assertEquals("1000000001", ticket.field("product_id"));
        assertEquals("1", ticket.field("priority"));
        assertEquals("2", ticket.field("status"));
        assertEquals(Set.of("Crash", "Purchase"), Set.copyOf(ticket.fields("tags[]")));
        assertEquals("ann@example.com", ticket.field("email"));
        // An email contact fills email only, and phone stays absent.
        assertNull(ticket.field("phone"));
        assertEquals(2, ticket.attachments.size());
        // The logs zip comes first, named with a 14-digit timestamp, then each picked image with
        // its original bytes and image/png type.
        assertTrue(ticket.attachments.get(0).fileName.matches("logs_\\d{14}\\.zip"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), ticket.attachments.get(1).data);
        assertEquals("image/png", ticket.attachments.get(1).contentType);

        // source comes from how the screen was launched: Main when it was opened from the launcher
        // button.
        assertEquals("Main", events.last("ACT_SubmitMailFeedback").get("source"));
        assertTrue(String.valueOf(events.last("ACT_SubmitMailFeedback").get("type")).matches("\\[(Crash]\\[Purchase|Purchase]\\[Crash)]"));
        // feedback_images counts the attached images, here 1.
        assertEquals(1, events.last("send_feedback").get("feedback_images"));
        assertTrue(String.valueOf(events.last("send_feedback").get("feedback_type")).matches("\\[(Crash,Purchase|Purchase,Crash)]"));
        assertEquals(true, events.last("send_feedback_result").get("value1"));
        assertEquals("success", events.last("feedback").get("result"));
    }

    @Test
    public void checksBeforeSendingAndTheContactPrompt() throws Exception {
        // "ab    " is six characters but fails the 6-character minimum, so the content is trimmed
        // to 2 before the check.
        FeedbackActivity activity = fill(open(), "ab    ", "", new int[0]);
        submit(activity);
        assertEquals("Please describe it in at least 6 characters", ShadowToast.getTextOfLatestToast());
        // The length check comes before the type check, so the missing type is reported only once
        // the content is valid.
        fill(activity, "The avatar is blurry", "", new int[0]);
        submit(activity);
        assertEquals("Please choose what it is about", ShadowToast.getTextOfLatestToast());

        tapType(activity, 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, submit stops with a toast before any prompt; the saved network
        // info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(activity, "The avatar is blurry", "ann@example.com");
        submit(activity);
        assertEquals("No network connection. Please try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        ((EditText) activity.findViewById(R.id.et_contact_method)).setText("");
        // An empty contact with a network leads to the account prompt instead of a send.
        submit(activity);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No contact given: pick your Google account so that we can reply?", dialogMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Positive starts an account picker limited to the com.google type, and nothing is sent
        // until the picker answers.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"com.google"}, picker.getStringArrayExtra("allowableAccountTypes"));
        assertTrue(freshdesk.getTickets().isEmpty());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@example.com"));
        // The picked account name becomes the ticket's email, and sending resumes without another
        // tap.
        assertEquals("bob@example.com", awaitTicket().field("email"));

        // A second screen, because the first one finished after sending.
        FeedbackActivity second = fill(open(), "The avatar is blurry", "", 1);
        submit(second);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Negative on the prompt still sends, with the fixed anonymous address and an empty name.
        idle();
        await(() -> freshdesk.getTickets().size() == 2);
        assertEquals("anonymous@support.example", freshdesk.getTickets().get(1).field("email"));
        assertEquals("", freshdesk.getTickets().get(1).field("name"));
    }

    @Test
    public void refusedTicketsShowTheFailureAndAnInvalidEmailSaysSo() throws Exception {
        // A key the server does not accept makes it refuse the ticket; the screen stays open and
        // reports failure.
        freshdesk.apiKey = "another key";
        FeedbackActivity activity = fill(open(), "The avatar is blurry", "ann@example.com", 0);
        submit(activity);
        await(() -> "The feedback could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(false, events.last("send_feedback_result").get("value1"));
        assertEquals("failure", events.last("feedback").get("result"));

        freshdesk.apiKey = FreshdeskHandler.DEFAULT_API_KEY;
        // Resetting the toasts lets the next check count only this attempt's toasts.
        ShadowToast.reset();
        // An address ending in a one-letter domain is refused: two toasts, the email message and
        // then the general failure, and no ticket is stored.
        fill(activity, "The avatar is blurry", "ann@example.c");
        submit(activity);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("Please input valid email"));
        assertEquals("The feedback could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(freshdesk.getTickets().isEmpty());
    }

    @Test
    public void backReportsTheCancelAndStopSavesTheDraft() {
        ActivityController<FeedbackActivity> controller = launch();
        // The padding spaces show that the draft is saved trimmed.
        fill(controller.get(), "  Half written  ", "ann@example.com");
        // Back finishes the screen and reports ACT_CancelMailFeedback with the launch source.
        controller.get().onBackPressed();
        assertEquals("Main", events.last("ACT_CancelMailFeedback").get("source"));
        assertTrue(controller.get().isFinishing());
        // The draft is in feedback_draft once stop has run, with the content trimmed.
        controller.pause().stop();
        SharedPreferences draft = app.getSharedPreferences("feedback_draft", Context.MODE_PRIVATE);
        assertEquals("Half written", draft.getString("content", null));
        assertEquals("ann@example.com", draft.getString("contact_method", null));
    }

    @Test
    public void logsCollectionWritesDeviceInfoZipsTheLogsAndDeletesTheZipAfterSending() throws Exception {
        File logDir = new File(LogManager.getInstance(app).getLogDir(), "log.txt").getParentFile();
        logDir.mkdirs();
        Files.writeString(new File(logDir, "log.txt").toPath(), "a log line");
        // The extra-info folder gets a stale file that the sent zip must not contain.
        File extra = LogManager.getInstance(app).getExtraInfoFile();
        extra.mkdirs();
        Files.writeString(new File(extra, "stale.log").toPath(), "old");

        // Runs FeedbackTask straight on the executor, with no screen and no images.
        AsyncTaskExecutor.executeAsyncTask(new FeedbackTask(app, "Logs please", "", true, List.of()));
        FreshdeskHandler.Ticket ticket = awaitTicket();
        // No type was picked, so the subject ends with the Default tag.
        assertTrue(ticket.field("subject"), ticket.field("subject").endsWith("][Default]"));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ticket.attachments.get(0).data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Log files keep their folder name as the zip path prefix, and device info goes under
        // .extra_info.
        assertEquals("a log line", entries.get(logDir.getName() + "/log.txt"));
        assertTrue(entries.get(".extra_info/device_info.log").contains("Device: "));
        assertFalse(entries.containsKey(".extra_info/stale.log"));
        // After sending, the extra-info folder is deleted and no zip is left in the external files
        // dir.
        await(() -> !extra.exists() && app.getExternalFilesDir(null).list((d, n) -> n.endsWith(".zip")).length == 0);
    }

    @Test
    public void removingFromAFullImageListBringsBackTheAddSlotAndAMissingImageStopsTheTicket() throws Exception {
        FeedbackActivity activity = fill(open(), "The avatar is blurry", "ann@example.com", 0);
        for (int i = 0; i < 4; i++) {
            pickImage(activity, i + ".png");
        }
        RecyclerView images = list(activity, R.id.rv_feedback_images);
        // Starts from the current count and applies every insert and remove notice, so a wrong
        // notification shows up as a mismatch.
        int[] notified = {images.getAdapter().getItemCount()};
        images.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified[0] -= count;
            }
        });
        // Deleting from a full list removes one image and brings the add slot back at the end.
        images.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals("notified inserts and removals add up to the items", images.getAdapter().getItemCount(), notified[0]);
        // Still four rows: three images plus the add slot, which has no delete icon.
        assertEquals(4, images.getChildCount());
        assertEquals(View.GONE, images.getChildAt(3).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, images.getChildAt(2).findViewById(R.id.iv_delete).getVisibility());

        // Picked images are copied into cache/feedback; only the copy made for e.png is deleted,
        // so that image is missing at send time.
        File copies = new File(app.getCacheDir(), "feedback");
        List<String> before = List.of(copies.list());
        pickImage(activity, "e.png");
        for (File copy : copies.listFiles((d, name) -> !before.contains(name))) {
            copy.delete();
        }
        submit(activity);
        // One missing image copy fails the whole send, and no ticket arrives.
        await(() -> "The feedback could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(freshdesk.getTickets().isEmpty());
    }

    @Test
    public void preselectedTypeAndReasonTagEndTheSubjectAndAPhoneIsSentAsPhone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start takes a type key, a reason and a source: the type preselects its row, the reason
        // tag ends the subject and the source goes into the event.
        FeedbackActivity.start(main, "purchase", "restore", "Upgrade");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(list(activity, R.id.rv_feedback_types).getChildAt(2).findViewById(R.id.tv_name).isSelected());
        // A contact that is not an email is sent as phone, with no email field.
        submit(fill(activity, "The restore failed", "+1 555 0100"));
        FreshdeskHandler.Ticket ticket = awaitTicket();
        assertTrue(ticket.field("subject"), ticket.field("subject").endsWith("][Purchase] - [restore]"));
        assertEquals("+1 555 0100", ticket.field("phone"));
        assertNull(ticket.field("email"));
        assertEquals("Upgrade", events.last("ACT_SubmitMailFeedback").get("source"));
    }

    @Test
    public void contactFocusPicksAnAccountWithoutSendingAndACancelIsRemembered() {
        FeedbackActivity activity = open();
        EditText contact = activity.findViewById(R.id.et_contact_method);
        // Focusing the empty contact field opens the account picker; the chosen name is filled in
        // and nothing is sent.
        contact.requestFocus();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "carl@example.com"));
        assertEquals("carl@example.com", contact.getText().toString());
        activity.findViewById(R.id.et_content).requestFocus();
        // Refocusing opens a second picker; cancelling it keeps the text and stores
        // reject_choose_account in the draft preferences.
        contact.requestFocus();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("carl@example.com", contact.getText().toString());
        assertTrue(app.getSharedPreferences("feedback_draft", Context.MODE_PRIVATE).getBoolean("reject_choose_account", false));
        assertTrue(freshdesk.getTickets().isEmpty());
    }
}
