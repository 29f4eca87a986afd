/*
 * Checks where TagLogger output goes after apply. With a file folder, lines go both to log.txt in
 * that folder and to the Android log under the configured tag; without one, they go only to the
 * Android log. Loggers made by forTag before apply still follow the later config and prefix each
 * line with their own tag in brackets.
 */
package app.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TagLoggerTest {

    @Test
    public void fileSinkWritesLogTxtInTheConfiguredFolder() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        TagLogger logger = TagLogger.forTag("Probe");
        TagLogger.apply(new LogConfig.LogConfigBuilder().tagName("AIStyle").withFile(dir.getPath()).build());
        TagLogger.setLevel(1); // the sink keeps the logger that the app start's setLevel built
        logger.info("first line");
        // The test expects level 5 to drop a warning but keep an error.
        TagLogger.setLevel(5);
        logger.warn("dropped warning");
        logger.error("kept error");

        File log = new File(dir, "log.txt");
        String text = "";
        // The file is polled every 100 ms for up to 5 seconds until the error line appears,
        // instead of being read once, so a write that lands later is still seen.
        for (int i = 0; i < 50 && !text.contains("kept error"); i++) {
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("[Probe] first line"));
        assertTrue(text, text.contains("[Probe] kept error"));
        assertFalse(text, text.contains("dropped warning"));
        assertTrue(ShadowLog.getLogsForTag("AIStyle").stream().anyMatch(l -> l.msg.contains("kept error")));
    }

    @Test
    public void withoutFileOutputMessagesGoToTheAndroidLogByLevel() {
        TagLogger logger = TagLogger.forTag("Probe");
        TagLogger.apply(new LogConfig.LogConfigBuilder().tagName("Plain").build());
        logger.info("plain line");
        // The test expects level 3 to let info through and drop debug.
        TagLogger.setLevel(3);
        logger.info("info line");
        logger.debug("debug line");

        List<String> logs = ShadowLog.getLogsForTag("Plain").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logs.toString(), logs.contains("[Probe] plain line"));
        assertTrue(logs.toString(), logs.contains("[Probe] info line"));
        assertFalse(logs.toString(), logs.contains("[Probe] debug line"));
    }
}
