/*
 * A shared RequestListener records the last payload and request code. answer() waits for a given
 * code, resets it and returns the payload status. domain() saves a base url as Preferences.domain
 * and logs out. Two tests register handlers under a path prefix and point the domain at that
 * prefix, so only registration answers differently while other stub routes stay the same.
 */
package com.norvavo.pleasefix.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.dialog.CustomMessageDialog;
import com.norvavo.pleasefix.ui.phone.CreateAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.ReportServer;

/** Account jobs through the controllers and CreateAccountActivity (its login path is in LoginActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private ResponsePayload payload;
    private int code;
    /**
     * Keeps only the latest callback; a second callback that arrives before answer() reads it
     * overwrites the first.
     */
    private final RequestListener listener = (p, c) -> {
        payload = p;
        code = c;
    };

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        domain(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        Preferences.isAuthenticated = false;
    }

    private void domain(String url) {
        Preferences.loadSettings(app);
        Preferences.domain = url;
        Preferences.isAuthenticated = false;
        Preferences.saveSettings(app);
    }

    /**
     * Polls up to 100 times 50 ms, idling the main looper each time, then asserts the condition.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int answer(int requestCode) throws Exception {
        await(() -> code == requestCode);
        // Resetting the code to 0 makes a later answer() for the same request code wait for a new
        // callback instead of matching this one.
        code = 0;
        return payload.getStatus();
    }

    /**
     * Fills the five form fields, with "secret1" as both password and confirmation, and clicks
     * register.
     */
    private CreateAccountActivity submitForm(String email) {
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        int[] ids = {R.id.create_account_email, R.id.username, R.id.phoneNo, R.id.password, R.id.confirm_password};
        String[] values = {email, "meera", "9811122233", "secret1", "secret1"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.register_button).performClick();
        return form;
    }

    @Test
    public void registeringATakenEmailIsRefusedWithoutLogin() throws Exception {
        Bundle data = new Bundle();
        data.putString("email", "meera@example.com");
        data.putString("pwd", "secret1");
        new UserRegisterController(app, listener).userRegistrationRequest(data);
        assertEquals(0, answer(102));

        CreateAccountActivity form = submitForm("meera@example.com");
        String duplicate = app.getString(R.string.account_creation_duplicate_email_id);
        await(() -> duplicate.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertFalse(Preferences.isAuthenticated);
    }

    @Test
    public void serverAskingForEmailConfirmationClosesTheFormWithoutLogin() throws Exception {
        // A deployment that confirms new accounts by email answers the registration this way.
        byte[] reply = ("{\"error\":{\"code\":\"0\",\"message\":\"" + app.getString(R.string.confirm_email_id)
                + "\"}}").getBytes(StandardCharsets.UTF_8);
        // The domain below becomes the /confirming prefix, so the app's /api request lands on this
        // handler.
        server.addHandler("/confirming/api", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        domain(server.baseUrl() + "/confirming");

        CreateAccountActivity form = submitForm("ravi@example.com");
        // Waits until the latest dialog is a CustomMessageDialog, then checks its body text.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomMessageDialog);
        CustomMessageDialog dialog = (CustomMessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_email_message),
                ((TextView) dialog.findViewById(R.id.id_for_message_body)).getText().toString());
        // Pressing okay closes the form, and the app is still not logged in.
        dialog.findViewById(R.id.id_btn_okay).performClick();

        assertTrue(form.isFinishing());
        assertFalse(Preferences.isAuthenticated);
    }

    @Test
    public void aCreatedAccountWithoutAMessageLogsIn() throws Exception {
        // Code 0 with no message means the account was created, so the form closes and the user is
        // logged in.
        byte[] reply = "{\"error\":{\"code\":\"0\"}}".getBytes(StandardCharsets.UTF_8);
        server.addHandler("/plain/api", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        domain(server.baseUrl() + "/plain");

        CreateAccountActivity form = submitForm("asha@example.com");
        await(form::isFinishing);
        assertTrue(Preferences.isAuthenticated);
    }

    @Test
    public void forgotPasswordForAnUnknownEmailGivesTheServersRefusal() throws Exception {
        new ForgetPasswordController(app, listener).requestResetPassword("nobody@example.com");

        // An unknown email gives status 1 for request 101, with the server's message passed
        // through.
        assertEquals(1, answer(101));
        assertEquals("No account is registered with nobody@example.com.", payload.getMessage());
    }

    @Test
    public void facebookLoginCookieAuthenticatesLaterCallsUntilLogout() throws Exception {
        // The profile supplies only an "email" property.
        GraphUser profile = () -> Collections.<String, Object>singletonMap("email", "ravi@fb.example");
        new LoginController(app, listener).facebookLogin("fb-token", profile);
        assertEquals(0, answer(106));

        // Settings are reloaded to read what the Facebook login saved: loginWith 1, the email, and
        // an "authautologin=" cookie.
        Preferences.loadSettings(app);
        assertEquals(1, Preferences.loginWith);
        assertEquals("ravi@fb.example", Preferences.loginEmail);
        assertTrue(Preferences.authAutoLoginCookie.startsWith("authautologin="));
        new FetchMyReportsController(app, listener).fetchUserReports();
        // While the cookie is valid the fetch does not give status 3; after logout the same fetch
        // gives 3.
        assertNotEquals(3, answer(104));

        new LogoutController(app, listener).logout();
        answer(107);
        new FetchMyReportsController(app, listener).fetchUserReports();
        assertEquals(3, answer(104));
    }
}
