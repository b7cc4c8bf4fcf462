/*
 * Robolectric tests that run SplashScreenActivity against a local ReportServer stub and check
 * which screens it opens. The first test points Preferences.domain at the stub and listens for the
 * SyncServices broadcast. It then pumps the main looper, starts any UtilityService the splash asks
 * for, and checks the activities the splash started. It also checks that nothing else starts once
 * both the sync and the category fetch have finished. The second test has no server answering and
 * expects the map screen.
 */
package com.norvavo.pleasefix.activities;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.services.SyncServices;
import com.norvavo.pleasefix.services.UtilityService;
import com.norvavo.pleasefix.ui.phone.AddReportActivity;
import com.norvavo.pleasefix.ui.phone.ListMapActivity;
import com.norvavo.pleasefix.ui.phone.ReportTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.ReportServer;

import static com.norvavo.pleasefix.ui.phone.PlacePickerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withADeploymentUrlTheSplashOpensTheReportTabsWithAddReportOnTop() throws Exception {
        // On the deployment_url's port 8080 when free: the splash checks that url itself.
        ReportServer server;
        // 8080 is tried first; ReportServer.start signals a busy port with IllegalStateException.
        try {
            server = ReportServer.start(8080, "1.0");
        } catch (IllegalStateException portTaken) {
            // Port 0 lets the system pick any free port, so the test still runs when 8080 is
            // taken.
            server = ReportServer.start(0, "1.0");
        }
        // Holds the controller of the UtilityService the test starts, so the finally block can
        // destroy it; it stays null if the splash never asked for that service.
        ServiceController<? extends Service> gcm = null;
        try {
            Preferences.loadSettings(app);
            Preferences.domain = server.baseUrl();
            Preferences.saveSettings(app);
            // A one-element array lets the anonymous receiver set the flag, since a captured local
            // must be effectively final.
            boolean[] synced = {false};
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    synced[0] = true;
                }
            }, new IntentFilter(SyncServices.SYNC_SERVICES_ACTION));
            // setup() takes the activity through create, start and resume, which is where the
            // splash begins its work.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

            // Without a GCM registration the splash starts UtilityService. The reports open when
            // the category load after the url check ends or on the service's sync broadcast, whichever comes first.
            Intent service = null;
            // This runs at most 250 rounds of 20 ms, about 5 s, and stops early only once the
            // service was seen and the splash is finishing.
            for (int i = 0; i < 250 && (service == null || !splash.isFinishing()); i++) {
                Thread.sleep(20);
                // Idling runs the tasks queued on the main looper, so callbacks posted by
                // background work happen inside the loop.
                shadowOf(Looper.getMainLooper()).idle();
                // Every queued service start is drained; only a UtilityService start is built and
                // given startCommand(0, 1), which is flags 0 and start id 1.
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                    if (next.getComponent().getClassName().equals(UtilityService.class.getName())) {
                        service = next;
                        gcm = Robolectric.buildService(UtilityService.class, service).create().startCommand(0, 1);
                    }
                }
            }
            assertNotNull(service);
            assertTrue(splash.isFinishing());

            Intent top = shadowOf(splash).getNextStartedActivity();
            assertEquals(AddReportActivity.class.getName(), top.getComponent().getClassName());
            // The defaults passed here, -1, true and false, are the opposite of the expected
            // values, so a missing extra fails the assertion.
            assertEquals(0, top.getIntExtra("id", -1));
            assertFalse(top.getBooleanExtra("isSavedReport", true));
            assertTrue(top.getBooleanExtra("isLandingPage", false));
            // The second intent taken is ReportTabActivity, after AddReportActivity.
            assertEquals(ReportTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // Both have come: the reports opened once, and the first run fetched the server's categories.
            waitFor(() -> synced[0] && Database.mCategoryDao.fetchAllCategories().stream()
                    .anyMatch(c -> "Trees and parks".equals(c.getCategoryTitle())));
            // After both events the looper is idled once more, so any second opening of the
            // reports would now be queued and the null check would catch it.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Cleanup runs even when an assertion fails: the service is destroyed if it was
            // started, then the stub is stopped.
            if (gcm != null) {
                gcm.destroy();
            }
            server.stop();
        }
    }

    @Test
    public void aDeploymentUrlThatDoesNotAnswerOpensTheMap() throws Exception {
        // No report server answers on the deployment_url's port here.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // waitFor, borrowed from PlacePickerTest, polls until the splash finishes.
        waitFor(splash::isFinishing);
        assertEquals(ListMapActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
