/*
 * Drives the settings dialog opened from MainActivity's Settings menu item and checks what
 * MySettings keeps. OK stores normalised values and starts a service with the settings-changed
 * action, Cancel stores and starts nothing, and reopening the dialog shows the saved values.
 * openSettings records the latest AlertDialog in the dialog field that click uses, so click must
 * come after openSettings. Further tests cover the default beep flag, the locale-based first-use
 * server and a save-and-load round trip of every BeaconInterval.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * Null until openSettings first runs.
     */
    private AlertDialog dialog;

    /** Menu Settings: the dialog's view. */
    private View openSettings() {
        // Acts as if the user had picked Settings from the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The custom view set on the dialog, in which every field is looked up by id.
        return shadowOf(dialog).getView();
    }

    private void click(int button) {
        dialog.getButton(button).performClick();
        // Runs the work that the button click posted, so the handler has saved and started its
        // service before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static Object selected(View dialog, int id) {
        return ((Spinner) dialog.findViewById(id)).getSelectedItem();
    }

    @Test
    public void okSavesTheValuesThatTheDialogShowsAgainAndCancelChangesNothing() {
        View view = openSettings();
        ((EditText) view.findViewById(R.id.editTextMyCall)).setText("ab1 cd-9");
        ((EditText) view.findViewById(R.id.editTextPassword)).setText(" ");
        ((Spinner) view.findViewById(R.id.spinnerAPRSservers)).setSelection(3);
        ((Spinner) view.findViewById(R.id.spinnerIconText)).setSelection(5);
        ((Spinner) view.findViewById(R.id.spinnerBeaconingIntervals)).setSelection(BeaconInterval.EVERY_5_MIN.ordinal());
        ((RadioGroup) view.findViewById(R.id.radioGroupUnits)).check(R.id.radioImperial);
        ((CheckBox) view.findViewById(R.id.checkBoxBeepOnTX)).setChecked(false);
        click(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedService removes the intent it returns, which lets the null check after
        // Cancel see only what Cancel started.
        assertEquals("com.talvotia.aprsgo.ACTION_SETTINGS_CHANGED", shadowOf(app).getNextStartedService().getAction());

        view = openSettings();
        // The callsign comes back upper-cased with its space removed: "ab1 cd-9" becomes
        // "AB1CD-9".
        assertEquals("AB1CD-9", text(view, R.id.editTextMyCall));
        // A password of a single space is saved as "-1".
        assertEquals("-1", text(view, R.id.editTextPassword));
        // Server index 3 is this entry, whose text joins host:port and a region name with a
        // semicolon.
        assertEquals("asia.aprs2.net:14580;Asia", selected(view, R.id.spinnerAPRSservers).toString());
        // Index 5 of the icon spinner is a StationIconModel whose Type is "Jeep".
        assertEquals("Jeep", ((StationIconModel) selected(view, R.id.spinnerIconText)).Type);
        assertEquals(BeaconInterval.EVERY_5_MIN, selected(view, R.id.spinnerBeaconingIntervals));
        assertEquals(R.id.radioImperial, ((RadioGroup) view.findViewById(R.id.radioGroupUnits)).getCheckedRadioButtonId());
        assertFalse(((CheckBox) view.findViewById(R.id.checkBoxBeepOnTX)).isChecked());

        ((EditText) view.findViewById(R.id.editTextMyCall)).setText("");
        click(DialogInterface.BUTTON_NEGATIVE);
        // Null here shows that Cancel started no service, since the OK intent was already taken
        // above.
        assertNull(shadowOf(app).getNextStartedService());
        view = openSettings();
        // The empty callsign typed before Cancel was thrown away.
        assertEquals("AB1CD-9", text(view, R.id.editTextMyCall));

        ((EditText) view.findViewById(R.id.editTextMyCall)).setText("");
        click(DialogInterface.BUTTON_POSITIVE);
        // OK with an empty callsign stores the placeholder "NOCALL", not an empty string.
        assertEquals("NOCALL", text(openSettings(), R.id.editTextMyCall));
    }

    @Test
    public void beepOnTXBoxShowsTheSavedChoiceSoOkKeepsIt() {
        View view = openSettings();
        // On a fresh start the box is ticked, so beep on TX defaults to on.
        assertTrue(((CheckBox) view.findViewById(R.id.checkBoxBeepOnTX)).isChecked());
        ((EditText) view.findViewById(R.id.editTextMyCall)).setText("AB1CD");
        click(DialogInterface.BUTTON_POSITIVE);
        // Reads the preferences file directly. The false fallback makes this fail if OK never
        // wrote the key.
        assertTrue(app.getSharedPreferences("MyAppPreferences", 0).getBoolean("beepontx", false));
        assertTrue(((CheckBox) openSettings().findViewById(R.id.checkBoxBeepOnTX)).isChecked());
    }

    @Test
    public void firstUseSelectsTheCountrysDefaultServer() {
        Locale locale = Locale.getDefault();
        try {
            // The locale must be set before the dialog opens, because the first-use server is
            // picked from it. Here pt-BR leads to the South America server.
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("soam.aprs2.net:14580;South America", selected(openSettings(), R.id.spinnerAPRSservers).toString());
        } finally {
            // Restoring the locale in finally keeps the change out of later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void everyBeaconIntervalLoadsBackAsSaved() {
        // Starting from the stored settings means only _BeaconInterval changes between rounds.
        MySettings settings = new MySettings();
        settings.Load(app);
        for (BeaconInterval interval : BeaconInterval.values()) {
            settings._BeaconInterval = interval;
            settings.Save(app);
            // Reloading into the same object means the check fails only if Load gives back a
            // different interval from the one saved.
            settings.Load(app);
            assertEquals(interval, settings._BeaconInterval);
        }
    }
}
