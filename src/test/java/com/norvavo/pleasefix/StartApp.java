/*
 * Starts a ReportServer, points the three server URLs in Preferences at it and saves them, then
 * opens SplashScreenActivity and follows each activity it launches, printing the visible text of
 * every screen. open records a screen's controller, prints its view tree and settles. settle idles
 * the main looper, destroys screens that are finishing and starts any queued services. Those
 * services are collected and destroyed in the finally block before the server stops. Following
 * stops after five seconds in which no new activity starts.
 */
package com.norvavo.pleasefix;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavo.pleasefix.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReportServer;
import stubs.server.VideoUploadHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README "Start"; outside Surefire's default name patterns): the server
 * stand-in, MainApplication and SplashScreenActivity under Robolectric; prints every screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of every screen opened, so settle can tear down those that finish.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Holds the services started by runStartedServices; the finally block destroys each one before
     * the server stops.
     */
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Test
    public void start() throws Exception {
        ReportServer server;
        // Port 8080 is tried first, and if that start throws IllegalStateException, port 0 is used
        // instead. Later code reads baseUrl(), so the actual port never has to be known here.
        try {
            server = ReportServer.start(8080, "1.0");
        } catch (IllegalStateException portTaken) {
            server = ReportServer.start(0, "1.0");
        }
        try {
            System.out.println("Report server stand-in on " + server.baseUrl());
            // Loading first keeps the other stored settings; only the three URLs are redirected to
            // the server, and they are saved before any screen reads them.
            Preferences.loadSettings(app);
            Preferences.domain = server.baseUrl();
            Preferences.gcmEndpointUrl = server.baseUrl() + "/portal/index.php?r=wsendpoints/create";
            Preferences.youtubeUploadUrl = server.baseUrl() + VideoUploadHandler.PATH;
            Preferences.saveSettings(app);

            open(Robolectric.buildActivity(SplashScreenActivity.class).setup());
            // Screens are followed until none opens for five seconds.
            long last = System.currentTimeMillis();
            while (System.currentTimeMillis() - last < 5000) {
                settle(1);
                List<Intent> started = new ArrayList<Intent>();
                // Drains every queued activity start. add(0, ...) reverses the order in which the
                // intents were dequeued, so the last one dequeued is opened first.
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    started.add(0, next);
                }
                for (Intent next : started) {
                    // An intent with no component names no class to build, so it is only reported.
                    if (next.getComponent() == null) {
                        System.out.println("(opens outside the app: " + next + ")");
                    } else {
                        // The intent is passed to the controller so the new screen sees its
                        // extras, and setup runs the screen through its start-up lifecycle.
                        open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
                    }
                    // Each screen that opens restarts the five-second quiet window.
                    last = System.currentTimeMillis();
                }
            }
        } finally {
            // This cleanup runs even if following the screens throws.
            for (ServiceController<?> service : services) {
                service.destroy();
            }
            server.stop();
        }
    }

    /** Runs the services the app started, as the system would. */
    private void runStartedServices() throws ClassNotFoundException {
        // Each queued service intent is turned into its class, created, and given one startCommand
        // with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("(service " + cls.getSimpleName() + ")");
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** Lets background work and its replies land; a finishing screen is destroyed, as the system does. */
    private void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // The short sleep gives background threads time to post their results before the
            // looper runs them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<?> screen : screens) {
                // The isDestroyed check keeps a screen that was already torn down in an earlier
                // round from being destroyed twice.
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            runStartedServices();
        }
    }

    private void open(ActivityController<? extends Activity> controller) throws Exception {
        screens.add(controller);
        Activity screen = controller.get();
        System.out.println();
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        // The decor view is the window's root, so the walk reaches every view on the screen.
        walk(screen.getWindow().getDecorView());
        // Fifty rounds of at least 20 ms each give a new screen roughly a second for its
        // background work and for any screens it starts.
        settle(50);
    }

    private static void walk(View view) {
        // When a view is not visible, its whole subtree is skipped, including children that are
        // visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView and its subclasses contribute text, and newlines are flattened so that
        // each view prints on one line.
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (text.length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i));
            }
        }
    }
}
