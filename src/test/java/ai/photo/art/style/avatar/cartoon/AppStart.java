/*
 * Robolectric run that launches the app as a launcher would, then records what it shows and what
 * it sends. The server from startServer lives for the whole class, and its event log is read only
 * after the activity is up. The screenshot goes into target, which must already exist, because
 * FileOutputStream does not create folders.
 */
package ai.photo.art.style.avatar.cartoon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command: starts the stand-in server and points the app at it, boots MainApplication,
 * opens MainActivity from its launcher intent and saves target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StandInServer server;

    /** Runs before MainApplication is created, so the app's first requests reach the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starting from the package's launch intent gives the activity the same intent a launcher
        // would send; setup drives it through create, start and resume and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Launcher screen saved to " + out.getAbsolutePath());
        // Only prints the counts; a missing event does not fail the test.
        for (String name : new String[]{"_appInstall", "_appStart"}) {
            System.out.println("Analytics receiver got " + name + ": " + server.events.await(name, 1, 10000).size());
        }
    }
}
