/*
 * Checks, under Robolectric, that building a MessageBox is enough to put an AlertDialog on screen,
 * that the icon kind decides which buttons are shown, and that a click closes the dialog and runs
 * the matching Runnable. Each test builds boxes on its own MainActivity. The click helper takes
 * the newest dialog, clicks it, drains the main looper and confirms the dialog closed, and only
 * then do the checks run.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly set-up
     * activity, which is passed to every MessageBox.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private static AlertDialog click(int button) {
        // Relies on the constructor having already shown the dialog. Because the newest dialog is
        // taken, a second box in the same test is found once the first has closed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work that the click posted, such as dismissal and the
        // button's callback, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Expected values are View visibility constants, for example View.GONE for a button that the
     * box leaves out.
     */
    private static void assertButtons(AlertDialog dialog, int positive, int negative, int neutral) {
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(neutral, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void anInfoBoxShowsItsMessageWithOneOkButton() {
        new MessageBox(activity, "Title", "Message", MessageBox.INFO_ICON);

        AlertDialog dialog = click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the neutral slot is visible, which holds the single OK button.
        assertButtons(dialog, View.GONE, View.GONE, View.VISIBLE);
    }

    @Test
    public void aQuestionBoxShowsYesAndNo() {
        new MessageBox(activity, "Title", "Message", MessageBox.QUESTION_ICON);

        assertButtons(click(DialogInterface.BUTTON_NEGATIVE), View.VISIBLE, View.VISIBLE, View.GONE);
    }

    @Test
    public void aYesNoBoxRunsTheRunnableOfTheButtonClicked() {
        // The counters live in an array because lambdas can capture only effectively final locals.
        // Slot 0 counts yes and slot 1 counts no.
        int[] runs = new int[2];
        Runnable yes = () -> runs[0]++;
        Runnable no = () -> runs[1]++;

        new MessageBox(activity, "Title", "Message", MessageBox.ERROR_ICON, yes, no);
        click(DialogInterface.BUTTON_POSITIVE);
        // {1, 0} means the positive click ran yes only.
        assertArrayEquals(new int[] {1, 0}, runs);

        new MessageBox(activity, "Title", "Message", MessageBox.ERROR_ICON, yes, no);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Counts add up across both boxes, so {1, 1} means no ran once and yes did not run again.
        assertArrayEquals(new int[] {1, 1}, runs);
    }
}
