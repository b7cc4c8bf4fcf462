/*
 * Tests the upgrade path against a ReportServer stub that advertises version "2.0".
 * VersionCheckTask is expected to offer UpgradeActivity. Its button then downloads the package and
 * hands the file to the installer with ACTION_VIEW. With the INSTALL_NON_MARKET_APPS secure
 * setting at 0, a toast is shown instead and no installer is started. setUp gives each test a
 * fresh stub saved as Preferences.domain, tearDown stops it, and await polls while the main looper
 * is idled.
 */
package com.norvavo.pleasefix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;


import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.tasks.DownloadAndInstallApk;
import com.norvavo.pleasefix.tasks.VersionCheckTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() {
        // Version "2.0" is what the stub reports; the offer tests expect that same string in the
        // intent.
        server = ReportServer.start(0, "2.0");
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A value of 1 turns unknown sources on, so the download is allowed to reach the
        // installer.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        new VersionCheckTask(app).checkVersion();
        // await returns the first non-null value, here the first activity the version check
        // starts.
        Intent offer = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("2.0", offer.getStringExtra("version"));

        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
        activity.findViewById(R.id.upgrade_button).performClick();
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data path is read back and must hold exactly the stub's package body, so
        // the intent points at the downloaded file.
        assertEquals("PleaseFix 2.0 package\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        // await only stops on a non-null value, so false is mapped to null to keep waiting until
        // the activity finishes.
        await(() -> activity.isFinishing() ? true : null);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.upgrade_progress)).getProgress());
    }

    @Test
    public void upgradeOfferIsTakenOnlyFromThisApp() {
        // Counts the receivers for action "app_new_version_available" registered with
        // RECEIVER_NOT_EXPORTED; exactly one is expected.
        int notExported = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("app_new_version_available")
                    && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0) notExported++;
        }
        assertEquals(1, notExported);
    }

    @Test
    public void withUnknownSourcesOffNothingIsInstalled() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        // The offer is built by hand with the two extras the version check would supply, the
        // version and the download url on the stub.
        Intent offer = new Intent(app, UpgradeActivity.class).putExtra("version", "2.0")
                .putExtra("url", server.baseUrl() + "/download/PleaseFix-2.0.apk");
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
        activity.findViewById(R.id.upgrade_button).performClick();
        // Waits for any toast before checking its text.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.unknown_sources_unchecked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The refused click leaves the upgrade button enabled.
        assertTrue(activity.findViewById(R.id.upgrade_button).isEnabled());
    }

    @Test
    public void withoutACallbackTheUnknownSourcesMessageIsShown() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // The download is started straight from DownloadAndInstallApk, with no UpgradeActivity
        // involved, after the public Downloads folder has been created.
        new DownloadAndInstallApk(app, server.baseUrl() + "/download/PleaseFix-2.0.apk", "2.0").startDownload();
        assertEquals(app.getString(R.string.unknown_sources_unchecked), await(() -> ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Polls every 50 ms for up to 20 s, idling the main looper between tries. It fails with "timed
     * out" once the deadline passes and returns the first non-null value.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T v;
        while ((v = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
    }
}
