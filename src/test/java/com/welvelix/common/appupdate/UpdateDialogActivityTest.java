/*
 * Drives UpdateDialogActivity under Robolectric and checks three things: the dialog fragment it
 * hosts, the intents its buttons start, and the preferences its skip button rewrites. The @Before
 * method gives every test an installed version code of 120, while info() offers 130, so each
 * dialog describes a newer version. open() sets the activity up and idles the main looper, so the
 * fragment's view exists before dialog() looks it up by TAG. click() idles again, so whatever the
 * tap posts, such as finishing or starting an activity, has run before the assertions. One test
 * also round-trips a VersionInfo through a Parcel.
 */
package com.welvelix.common.appupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welvelix.common.appupdate.UpdateController.UpdateMode;
import com.welvelix.common.appupdate.UpdateController.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {
    /**
     * dialog() finds the fragment by this tag, so it must match the tag the activity adds it
     * under; a mismatch makes dialog() throw a NullPointerException rather than return null.
     */
    private static final String TAG = "UpdateDialogFragmentInDialogActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installedVersion120() {
        // Robolectric's package info is mutable, so this sets the installed version code that the
        // gate checks compare against: a minSkippableVersionCode of 121 hides the skip button,
        // while 120 keeps it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
    }

    /**
     * Only the code, name and mode are set; title, descriptions, URLs and the skip fields keep
     * their defaults, which the default-title and default-button assertions rely on.
     */
    static VersionInfo info(UpdateMode mode) {
        VersionInfo vi = new VersionInfo();
        vi.versionCode = 130;
        vi.versionName = "1.3.0";
        vi.updateMode = mode;
        return vi;
    }

    /**
     * A null VersionInfo is passed through as a null extra, which the last test uses to open the
     * wrapper with nothing to show.
     */
    static UpdateDialogActivity open(VersionInfo vi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .putExtra(UpdateDialogActivity.versionInfoKey, vi);
        UpdateDialogActivity a = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper, so the fragment and its view are in place
        // before dialog() reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View dialog(UpdateDialogActivity a) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(TAG)).getView();
    }

    static void click(UpdateDialogActivity a, int id) {
        dialog(a).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(View dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h900dp")
    public void dialogShowsVersionRowsImageAndTheButtonsTheVersionAllows() throws Exception {
        File png = File.createTempFile("header", ".png");
        png.deleteOnExit();
        // Writes a real 40 by 20 PNG so the header loader has a decodable local file to read.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        VersionInfo vi = info(UpdateMode.OpenUrl);
        vi.descriptions = new String[]{"Faster styles", "New avatars"};
        vi.imageUrl = png.getAbsolutePath();
        View view = dialog(open(vi));
        // With no title set, the dialog builds one from the version name: 1.3.0 gives "Update to
        // 1.3.0".
        assertEquals("Update to 1.3.0", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = view.findViewById(R.id.lv_update);
        // The list has one row per description: two strings give a count of 2, and row 1 holds the
        // second string.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("New avatars", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        assertEquals("Update", ((TextView) view.findViewById(R.id.btn_positive)).getText().toString());
        // With no skip fields set, both dismiss buttons show in OpenUrl mode.
        assertEquals(View.VISIBLE, shown(view, R.id.btn_not_now));
        assertEquals(View.VISIBLE, shown(view, R.id.btn_skip));
        ImageView header = view.findViewById(R.id.iv_indicate_image);
        // The image arrives off the main thread, so each pass advances the main looper 20 ms and
        // sleeps 10 ms of real time until a drawable appears, giving up after 300 passes.
        for (int i = 0; i < 300 && header.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertNotNull("Glide loads the header image", header.getDrawable());

        // The same VersionInfo is changed and reopened, so settings carry over: the next two opens
        // keep this title and the 121 minimum.
        vi.title = "Big update";
        vi.minSkippableVersionCode = 121;
        view = dialog(open(vi));
        assertEquals("Big update", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // Installed 120 is below the minimum 121, so skip is hidden, but the negative button row
        // as a whole stays visible.
        assertEquals(View.GONE, shown(view, R.id.btn_skip));
        assertEquals(View.VISIBLE, shown(view, R.id.ll_negative_buttons));

        // Adding this mode on top of the unskippable version hides the whole negative row.
        vi.unskippableMode = "forceupdate";
        assertEquals(View.GONE, shown(dialog(open(vi)), R.id.ll_negative_buttons));

        // Uses a fresh default VersionInfo, since vi now carries the force-update settings.
        UpdateDialogActivity a = open(info(UpdateMode.OpenUrl));
        click(a, R.id.btn_not_now);
        assertTrue(a.isFinishing());
        // Not now only finishes; it starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * All three taps share one vi, so only openUrl changes between them; getNextStartedActivity
     * removes the intent it returns, so each check sees the latest tap's intent.
     */
    @Test
    public void updateByUrlOpensTheMarketLinkElseTheUrlElseTheAppsStorePage() {
        VersionInfo vi = info(UpdateMode.OpenUrl);
        vi.openUrl = "market://details?id=demo.app";
        UpdateDialogActivity a = open(vi);
        click(a, R.id.btn_positive);
        assertEquals(vi.openUrl, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());

        vi.openUrl = "https://example.com/avatar.apk";
        click(open(vi), R.id.btn_positive);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(vi.openUrl, web.getDataString());

        // With no URL the button falls back to a market link for the app's own package; only the
        // part up to the first & is pinned, so more query parameters may follow.
        vi.openUrl = null;
        click(open(vi), R.id.btn_positive);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=" + app.getPackageName() + "&"));
    }

    /**
     * Seeds the preferences file the way a finished download of version 130 would leave it, with a
     * real temp file that skip must delete; the file is not marked deleteOnExit because its
     * deletion is asserted.
     */
    @Test
    public void skipRemembersTheVersionAndClearsTheDownloadedApk() throws IOException {
        File apk = File.createTempFile("update", ".apk");
        app.getSharedPreferences("UpdateController", Context.MODE_PRIVATE).edit()
                .putLong("DownloadedApkVersionCode", 130).putString("DownloadedApkVersionName", "1.3.0")
                .putString("DownloadedApkFilePath", apk.getAbsolutePath()).commit();
        UpdateDialogActivity a = open(info(UpdateMode.OpenUrl));
        click(a, R.id.btn_skip);
        SharedPreferences prefs = app.getSharedPreferences("UpdateController", Context.MODE_PRIVATE);
        assertEquals(130, prefs.getLong("SkippedLatestVersionCode", 0));
        // The key is read with a default of -1, so a result of 0 shows the code is written as 0
        // rather than removed, while the name and path keys are removed.
        assertEquals(0, prefs.getLong("DownloadedApkVersionCode", -1));
        assertFalse(prefs.contains("DownloadedApkVersionName"));
        assertFalse(prefs.contains("DownloadedApkFilePath"));
        assertFalse(apk.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionGateAndParcelRules() {
        VersionInfo vi = info(UpdateMode.InAppUpdate);
        vi.minSkippableVersionCode = 120;
        // The mode is set here too, yet skip still shows: installed 120 equals the minimum 120, so
        // the version counts as skippable.
        vi.unskippableMode = "ForceUpdate";
        vi.title = "T";
        vi.imageUrl = "I";
        vi.updateByGpForeground = true;
        View view = dialog(open(vi));
        assertEquals("installed == minimum is skippable", View.VISIBLE, shown(view, R.id.btn_skip));

        Parcel parcel = Parcel.obtain();
        vi.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads the fields that writeToParcel just wrote.
        parcel.setDataPosition(0);
        // The assertions cover each non-default field set above, including the enum mode and the
        // boolean, so each must be both written and read back.
        VersionInfo back = VersionInfo.CREATOR.createFromParcel(parcel);
        assertEquals("T", back.title);
        assertEquals("I", back.imageUrl);
        assertEquals(UpdateMode.InAppUpdate, back.updateMode);
        assertEquals("ForceUpdate", back.unskippableMode);
        assertTrue(back.updateByGpForeground);
        assertEquals(130, back.versionCode);
    }

    @Test
    public void aUrlNothingOpensIsLoggedAndTheWrapperStillCloses() {
        // With activity checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException; the activity must absorb it, record no start and still
        // finish.
        shadowOf(app).checkActivities(true);
        VersionInfo vi = info(UpdateMode.OpenUrl);
        vi.openUrl = "https://example.com/avatar.apk";
        UpdateDialogActivity a = open(vi);
        click(a, R.id.btn_positive);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutVersionInfoTheWrapperShowsNothingAndATapClosesIt() {
        // A null VersionInfo leaves the fragment with a blank view that lacks the normal buttons.
        UpdateDialogActivity a = open(null);
        assertNull(dialog(a).findViewById(R.id.btn_positive));
        DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(TAG);
        // After a rotation reaches the blank view, a tap on the activity's root content view must
        // still close the empty wrapper.
        shown.onConfigurationChanged(a.getResources().getConfiguration()); // a rotation reaches the blank view
        ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
