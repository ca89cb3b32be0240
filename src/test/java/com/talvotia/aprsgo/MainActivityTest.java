package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenShowsToolbarDashboardCardsAndFab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("APRSgo", toolbar.getTitle().toString());
        for (int card : new int[] {R.id.cardGPS, R.id.cardAprsServer, R.id.cardBeacon}) {
            assertNotNull(activity.findViewById(card));
            assertEquals(View.VISIBLE, activity.findViewById(card).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }
}
