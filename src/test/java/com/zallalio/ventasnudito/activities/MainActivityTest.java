/*
 * Checks that each of the main screen's two buttons starts the expected screen. Each click queues
 * one started intent on the activity's shadow, and getNextStartedActivity removes them in order,
 * so the second assertion sees only the intent from the second click.
 */
package com.zallalio.ventasnudito.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.activities.old.ClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs on the JVM against Robolectric's Android framework.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theButtonsOpenTheSellerDeparturesAndClientVisitScreens() {
        // setup() runs create, start, resume and visible, so the buttons exist and take clicks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnSellerDepartures).performClick();
        assertEquals(SellerDeparturesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnClientVisit).performClick();
        assertEquals(ClientActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
