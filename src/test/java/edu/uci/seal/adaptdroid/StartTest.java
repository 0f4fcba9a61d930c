package edu.uci.seal.adaptdroid;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndMainScreenOpensEachScreen() throws Exception {
        AppTests.reset();
        assertTrue(AppTests.app() instanceof AdaptDroidApplication);
        assertEquals(AppTests.app().getPackageName(), Utils.PACKAGE_NAME);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Security", main.getSupportActionBar().getTitle());
        int[] buttons = {R.id.payloadsBtn, R.id.rulesBtn, R.id.serviceRulesBtn};
        Class<?>[] screens = {PayloadsActivity.class, RulesActivity.class, SystemServicesRulesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            ((Button) main.findViewById(buttons[i])).performClick();
            Class<?> screen = screens[i];
            assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            Robolectric.setupActivity(screen.asSubclass(android.app.Activity.class));
        }
        assertEquals("Load rules file", ((Button) main.findViewById(R.id.loadRulesBtn)).getText().toString());
    }
}
