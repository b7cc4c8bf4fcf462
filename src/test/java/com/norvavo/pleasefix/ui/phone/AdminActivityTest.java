/*
 * Checks the admin screen, a WebView that fills the content area. After submitting one report to a
 * local ReportServer and setting the domain to its URL, the test checks the loaded admin address,
 * the title, JavaScript, the chrome client and that the page at that address lists the report. It
 * also checks that links load inside the WebView, and that the menu either reloads the page or
 * opens it in a browser.
 */
package com.norvavo.pleasefix.ui.phone;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.ReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    private ReportServer server;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "0");
        // Only the in-memory domain field is set here. Settings are neither loaded nor saved.
        Preferences.domain = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adminPagesLoadFromTheServerAndTheMenuReloadsOrOpensThemInABrowser() throws Exception {
        Incident incident = new Incident();
        incident.setTitle("Broken light");
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask().submit(fields);

        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // The WebView is taken as the first child of the content frame, found by position rather
        // than by id.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        String url = server.baseUrl() + "/admin";
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("Admin", activity.getTitle().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebChromeClient() instanceof NordeviaWebChromeClient);
        // The page at that address is the stand-in's admin page, and its links open in place.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Broken light"));
        }
        // A false result means the WebView loads the link itself instead of handing it off.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "?page=2"));

        shadowOf(activity).clickMenuItem(R.id.menu_page_refresh);
        // The shadow records one reload for the single refresh click.
        assertEquals(1, shadow.getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.menu_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent carries the same admin URL the WebView loaded.
        assertEquals(url, browser.getDataString());
    }
}
