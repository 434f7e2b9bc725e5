/*
 * Checks that one event logged through AppLogger lands in a text file under the app's external
 * cache directory. The test first grants storage permission and initialises the logger with a
 * folder name. The file sits at that folder's logs/ecalog.txt, with tag and message separated by "
 * :: ".
 */
package com.ralrinex.logger;

import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The log file: AppLogger through LogHelper and log4j. */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void logEventWritesTheLineToTheLogFile() throws Exception {
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App app = App.getInstance();
        // initializeLogger must run before logEvent; its second argument names the folder that the
        // path below begins with.
        AppLogger.getInstance().initializeLogger(app, "EkalipiCallAnnouncer");
        AppLogger.getInstance().logEvent("CallReceiver", "announced Ravi");
        File log = new File(app.getExternalCacheDir(), "EkalipiCallAnnouncer/logs/ecalog.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(" :: CallReceiver :: announced Ravi"));
    }
}
