/*
 * Tests LoginActivity against a ReportServer started for each test, on which setUp registers one
 * account by posting a login task with action new to the server's /api path. Each test presses the
 * screen's buttons and then uses await to wait for a CustomMessageDialog to show or for the screen
 * to finish. await idles the main looper between 50 ms sleeps. A login, whether direct or through
 * CreateAccountActivity, is checked by a RESULT_OK code, an exit extra of false, and
 * Preferences.isAuthenticated; pressing back instead returns exit true.
 */
package com.norvavo.pleasefix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.dialog.CustomMessageDialog;
import com.norvavo.pleasefix.ui.phone.CreateAccountActivity;
import com.norvavo.pleasefix.util.Constants;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        NordeviaHttpClient client = new NordeviaHttpClient();
        // These four parameters create the account and password that the tests log in with.
        for (String[] p : new String[][] {{"task", "login"}, {"action", "new"}, {"email", "meera@example.com"}, {"password", "secret1"}}) {
            client.setRequestParameters(p[0], p[1]);
        }
        client.sendPostRequest(server.baseUrl() + "/api");
        // Preferences are loaded, redirected and saved before the activity is built, so the screen
        // uses this server's address.
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Makes up to 100 tries 50 ms apart, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            // Idling comes first, so replies posted from background work run before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String awaitMessage() throws Exception {
        // Both checks are needed, because the latest dialog may be of another kind, or a message
        // dialog that is no longer showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomMessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_for_message_body)).getText().toString();
    }

    private void assertLoggedIn() {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Because the default is true, a missing exit extra fails this check, so the result intent
        // must carry exit set to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("exit", true));
        assertTrue(Preferences.isAuthenticated);
    }

    @Test
    public void wrongPasswordShowsServerMessageThenRightOneLogsIn() throws Exception {
        type(activity, R.id.login_email, "meera@example.com");
        type(activity, R.id.login_password, "wrong");
        activity.findViewById(R.id.login_button).performClick();
        // The message text is the server's reply as shown in the dialog body.
        assertEquals("Invalid email or password.", awaitMessage());
        assertFalse(activity.isFinishing());

        // Closes the error dialog before the retry with the right password.
        ShadowDialog.getLatestDialog().dismiss();
        type(activity, R.id.login_password, "secret1");
        activity.findViewById(R.id.login_button).performClick();
        await(() -> activity.isFinishing());
        assertLoggedIn();
        assertEquals("meera@example.com", Preferences.loginEmail);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // With both fields empty, the email field carries the required-field error and the screen
        // stays open.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.login_email)).getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordShowsServerReply() throws Exception {
        activity.findViewById(R.id.login_forgot_password).performClick();
        // The forgot-password link opens a dialog whose reset button sends the typed email, and
        // the reply appears in a CustomMessageDialog.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.email_edit_view)).setText("meera@example.com");
        forgot.findViewById(R.id.reset_button).performClick();
        assertEquals("Password reset instructions were sent to meera@example.com.", awaitMessage());
    }

    @Test
    public void createAccountFromLoginScreenLogsIn() throws Exception {
        activity.findViewById(R.id.login_create_account).performClick();
        // The create-account button starts CreateAccountActivity for a result, and the same intent
        // is used to build the form screen.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CREATE_ACCOUNT_ACTIVITY, create.requestCode);
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class, create.intent).setup().get();
        type(form, R.id.create_account_email, "kabir@example.com");
        type(form, R.id.username, "kabir");
        type(form, R.id.phoneNo, "9811122233");
        type(form, R.id.password, "pass99");
        type(form, R.id.confirm_password, "pass99");
        form.findViewById(R.id.register_button).performClick();
        await(() -> form.isFinishing());

        // The form's result code and intent are delivered to the login screen through
        // receiveResult, which is what makes it finish logged in.
        shadowOf(activity).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(activity.isFinishing());
        assertLoggedIn();
        assertEquals("kabir@example.com", Preferences.loginEmail);
    }

    @Test
    public void backLeavesWithExit() {
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Because the default is false, exit must be present and true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("exit", false));
    }
}
