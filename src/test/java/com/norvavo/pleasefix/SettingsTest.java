/*
 * Drives the Settings list screen under Robolectric. The helper edit opens the entry at a given
 * row, types into its edit dialog and confirms it. The test then blanks the Preferences fields and
 * reloads them to see what was stored: a server address saved without its surrounding spaces, and
 * a radius left at 5 after an empty entry.
 */
package com.norvavo.pleasefix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the entry at position, types text into its dialog and confirms it. */
    private static void edit(Settings settings, int position, String text) {
        ListView list = settings.getListView();
        // performItemClick needs the row's view, so it is built from the adapter, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handling and anything it posts run before
        // the caller reads the stored values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChangedServerIsSavedAndAnEmptyRadiusRefused() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The input has spaces on both sides, and the stored domain has none.
        edit(settings, 0, " http://127.0.0.1:8099 ");
        edit(settings, 1, "");

        // Both fields are blanked first, so the assertions only pass if loadSettings restores them
        // from storage.
        Preferences.domain = "";
        Preferences.radiusOfCoordinate = "";
        Preferences.loadSettings(context);
        assertEquals("http://127.0.0.1:8099", Preferences.domain);
        assertEquals("5", Preferences.radiusOfCoordinate);
    }
}
