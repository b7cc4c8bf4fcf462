/*
 * Logger writes lines to MainApplication.LOG_NAME in the files directory only while
 * MainApplication.LOGGING_MODE is true. The flag is set for an info and an error line and reset in
 * finally so that later tests never inherit it. A warning written after the reset must not appear.
 */
package com.norvavo.pleasefix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvavo.pleasefix.MainApplication;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void onlyLoggingModeAppendsToTheLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(context.getFilesDir(), MainApplication.LOG_NAME);
        MainApplication.LOGGING_MODE = true;
        try {
            Logger.writeInfo(context, "report saved");
            Logger.writeError(context, "upload failed");
        } finally {
            MainApplication.LOGGING_MODE = false;
        }
        // The flag is already false here, so this line must not reach the file.
        Logger.writeWarning(context, "not kept");

        // Two lines show that the warning was dropped. Only each line's end, the level, a colon
        // and the message, is checked; any prefix is not.
        List<String> lines = FileUtils.readLines(log, "UTF-8");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("INFO: report saved"));
        assertTrue(lines.get(1).endsWith("ERROR: upload failed"));
    }
}
