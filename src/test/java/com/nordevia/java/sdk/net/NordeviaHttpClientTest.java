/*
 * Exercises NordeviaHttpClient's POST requests against the login API of a ReportServer stub,
 * started fresh for each test. Each request is built by client() with timeouts and base
 * parameters, and failure() turns an expected NordeviaException into its "status:body" message.
 * Tests cover password login before and after registering, a Facebook cookie that authenticates
 * later requests until logout, and the forgot-password answer for known and unknown addresses.
 */
package com.nordevia.java.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordevia.java.sdk.NordeviaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.ReportServer;

public class NordeviaHttpClientTest {

    private ReportServer server;
    private String api;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        api = server.baseUrl() + "/api";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets five-second timeouts and the task=login and resp=json parameters, then adds params as
     * name/value pairs; an odd count would index past the end of the array.
     */
    private NordeviaHttpClient client(String... params) {
        NordeviaHttpClient client = new NordeviaHttpClient();
        client.setConnectionTimeout(5000);
        client.setSocketTimeout(5000);
        client.setRequestParameters("task", "login");
        client.setRequestParameters("resp", "json");
        for (int i = 0; i < params.length; i += 2) {
            client.setRequestParameters(params[i], params[i + 1]);
        }
        return client;
    }

    /**
     * Sends the request expecting a NordeviaException and returns its message; if the request
     * succeeds, fail() throws, so the final return is never reached.
     */
    private String failure(NordeviaHttpClient client) {
        try {
            client.sendPostRequest(api);
        } catch (NordeviaException e) {
            return e.getMessage();
        }
        fail();
        return null;
    }

    @Test
    public void loginIsRefusedThenAcceptedAfterRegistering() {
        NordeviaHttpClient login = client();
        login.setAuthentication(new PasswordAuthentication("meera@x.in", "secret"));
        // An unknown account is refused with 401 and error code "2".
        assertTrue(failure(login).startsWith("401:{\"error\":{\"code\":\"2\""));

        // Registering adds the account, with a null phone value passed through as given.
        client("action", "new", "email", "meera@x.in", "password", "secret", "name", "Meera",
                "phone", null).sendPostRequest(api);
        // The same login client is resent after registering and now returns the user's name.
        assertTrue(login.sendPostRequest(api).contains("\"name\":\"Meera\""));
        // Registering the same e-mail again fails with error code "1".
        assertTrue(failure(client("action", "new", "email", "meera@x.in", "password", "x"))
                .contains("\"code\":\"1\""));
    }

    @Test
    public void facebookCookieAuthenticatesLaterRequests() {
        String[] reply = client("action", "facebook", "access_token", "fb-token")
                .sendPostRequestRequiredRespCookie(api, "authautologin");
        assertTrue(reply[0].startsWith("authautologin="));
        assertTrue(reply[1].contains("\"code\":\"0\""));

        NordeviaHttpClient again = client();
        again.addRequestHeader("Cookie", reply[0]);
        // The cookie alone authenticates, with no password set on this client.
        assertTrue(again.sendPostRequest(api).contains("\"user_id\""));
        NordeviaHttpClient out = client("action", "logout");
        out.addRequestHeader("Cookie", reply[0]);
        out.sendPostRequest(api);
        // After logout the same cookie no longer works, and resending the earlier request gives
        // 401.
        assertTrue(failure(again).startsWith("401:"));
    }

    @Test
    public void forgotPasswordAnswersOnlyForKnownEmail() {
        client("action", "new", "email", "k@x.in", "password", "p").sendPostRequest(api);
        assertTrue(client("action", "forgot", "resetemail", "k@x.in").sendPostRequest(api)
                .contains("\"code\":\"0\""));
        // An unknown e-mail gets 404, while a registered one gets code "0".
        assertTrue(failure(client("action", "forgot", "resetemail", "u@x.in")).startsWith("404:"));
    }
}
