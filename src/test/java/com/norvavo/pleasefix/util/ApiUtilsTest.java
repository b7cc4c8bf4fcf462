/*
 * ApiUtils.validateNordeviaInstance accepts the stub's base URL with a trailing slash and rejects
 * it with an /admin path. Once the stub has stopped, the bare base URL is rejected too.
 */
package com.norvavo.pleasefix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    @Test
    public void aDeploymentIsValidOnlyWhenItsApiNamesItsDomain() {
        ReportServer server = ReportServer.start(0, "1.0");
        String url = server.baseUrl();
        try {
            assertTrue(ApiUtils.validateNordeviaInstance(url + "/"));
            assertFalse(ApiUtils.validateNordeviaInstance(url + "/admin"));
        } finally {
            server.stop();
        }
        // Runs after stop, so no server answers this call, and the result must be false, not an
        // exception.
        assertFalse(ApiUtils.validateNordeviaInstance(url));
    }
}
