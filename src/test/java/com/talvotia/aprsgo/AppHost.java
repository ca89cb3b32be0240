package com.talvotia.aprsgo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app in its host here, Robolectric, and prints what the screen shows:
 * mvn -B test -Dtest=AppHost. It does only the host's part: it grants the permissions that a user
 * would grant and creates the launcher activity that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        print("Screen", activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("Dialog", dialog.getWindow().getDecorView());
            }
        }
    }

    /** Prints the visible texts row by row, as they stand on the screen. */
    private static void print(String heading, View root) {
        System.out.println("==== " + heading);
        Map<Integer, Map<Integer, String>> rows = new TreeMap<>();
        collect(root, rows);
        for (Map<Integer, String> row : rows.values()) {
            System.out.println(String.join("  ", row.values()));
        }
    }

    private static void collect(View view, Map<Integer, Map<Integer, String>> rows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String text = null;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text = ((TextView) view).getText().toString();
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            text = "(" + view.getContentDescription() + ")";
        }
        if (text != null) {
            rows.computeIfAbsent(at[1], y -> new TreeMap<>()).merge(at[0], text, (a, b) -> a + " " + b);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
