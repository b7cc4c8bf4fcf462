/*
 * Opens ReportMapActivity from the ReportTabActivity menu and checks that its layout is shown and
 * that two other menu items start their own screens. Before each test a stub ReportServer starts,
 * and Preferences.domain is pointed at it and saved, so screens that read settings reach the stub.
 * The stub stops after each test.
 */
package com.norvavo.pleasefix.ui.phone;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportMapActivityTest {
    private ReportServer server;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "0");
        Preferences.loadSettings(RuntimeEnvironment.getApplication());
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a menu item and takes the next started intent, asserting it targets the given screen.
     * Each call consumes that intent, so the next click is checked against its own start.
     */
    private static Intent opened(ReportTabActivity tabs, int menuItem, Class<?> screen) {
        shadowOf(tabs).clickMenuItem(menuItem);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void reportMapOpensFromTheTabsAndShowsItsLayout() {
        ReportTabActivity tabs = Robolectric.buildActivity(ReportTabActivity.class).setup().get();
        Intent open = opened(tabs, R.id.menu_report_map, ReportMapActivity.class);
        // Builds the map screen from the exact intent the tab menu produced, not a hand-made one.
        ReportMapActivity activity = Robolectric.buildActivity(ReportMapActivity.class, open).setup().get();
        // The first child of the content root must be a FrameLayout that is actually shown.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FrameLayout);
        assertTrue(content.isShown());

        // The same menu opens the recorded videos and the admin pages.
        opened(tabs, R.id.menu_recorded_videos, ListYtVideoActivity.class);
        opened(tabs, R.id.menu_admin, AdminActivity.class);
    }
}
