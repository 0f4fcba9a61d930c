/*
 * Robolectric tests for pieces the platform and the app share: the activity manager listener's
 * callbacks, Component's mode derived from its intent filters, Utils' Firebase path rewriting and
 * serialized local storage, and the monitor report that TestSystemTrans broadcasts for a
 * startActivity. Each test starts from AppTests.reset, so static state left by an earlier test in
 * the same sandbox does not leak in.
 */
package edu.uci.seal.adaptdroid;

import android.content.Intent;
import android.edu.uci.seal.model.ActivityManagerListener;
import android.net.Uri;
import android.os.Bundle;

import edu.uci.seal.adaptdroid.model.Component;
import edu.uci.seal.adaptdroid.model.IntentFilter;
import edu.uci.seal.adaptdroid.model.PackageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenerAndLibraryTest {

    @Before
    public void setUp() throws Exception {
        AppTests.reset();
    }

    @Test
    public void activityManagerListenerAnswersThePlatform() {
        // as in the README: the platform's part
        ActivityManagerListener listener = new MyActivityManagerListener(AppTests.app());
        // onStartActivity is expected to show a toast that begins with the method name and the
        // intent's toString, which the assertion below checks.
        listener.onStartActivity("com.example.launcher", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org")),
                null, null, null, 0, 0, null);
        // The test expects 0 back for an ordinary broadcast.
        int result = listener.onBroadcastIntent(new Intent("com.example.PING"), null, 0, null, null, null, 0, null,
                false, false, 0);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("onStartActivity Intent { act=android.intent.action.VIEW"));
        assertEquals(0, result);
    }

    /**
     * Builds a component with one intent filter that holds the given actions, named after its type
     * under com.example.maps.
     */
    private static Component component(String type, String... actions) {
        IntentFilter filter = new IntentFilter();
        filter.setActions(new ArrayList<>(Arrays.asList(actions)));
        Component component = new Component();
        component.setName("com.example.maps." + type);
        component.setType(type);
        component.setIntentFilters(new ArrayList<>(Collections.singletonList(filter)));
        return component;
    }

    @Test
    public void componentIntentFiltersMarkTheMainActivityRunning() {
        // The mode is running only for an activity whose filter lists the full
        // android.intent.action.MAIN action; a bare MAIN does not count, and neither does MAIN on
        // a service.
        assertEquals("running", component("activity", "android.intent.action.VIEW", "android.intent.action.MAIN").getMode());
        assertEquals("stopped", component("activity", "android.intent.action.VIEW", "MAIN").getMode());
        assertEquals("stopped", component("service", "android.intent.action.MAIN").getMode());
    }

    @Test
    public void utilsFirebasePathsAndLocalStorage() throws Exception {
        // Traced from the expected string: each dot becomes one underscore, the dollar sign
        // becomes two and the hash becomes three.
        assertEquals("com_example_maps_Show__Inner___1", Utils.processFirebasePath("com.example.maps.Show$Inner#1"));

        PackageModel model = new PackageModel();
        model.setPackageName("com.example.maps");
        model.setName("Maps");
        model.setComponents(Collections.singleton(component("activity", "android.intent.action.MAIN")));
        // The model is written with Java serialization to an app-private file, so reading it back
        // with ObjectInputStream checks that the components and their filters survive the round
        // trip.
        Utils.storeObjectLocalStorage(AppTests.app(), "maps.model", model);
        try (ObjectInputStream in = new ObjectInputStream(AppTests.app().openFileInput("maps.model"))) {
            PackageModel read = (PackageModel) in.readObject();
            assertEquals("com.example.maps", read.getPackageName());
            assertEquals("Maps", read.getName());
            Component activity = read.getComponents().iterator().next();
            // One check covers the single component's name, its derived mode and its filter
            // actions after deserialization.
            assertEquals("com.example.maps.activity|running|[android.intent.action.MAIN]",
                    activity.getName() + "|" + activity.getMode() + "|" + activity.getIntentFilters().get(0).getActions());
        }
    }

    @Test
    public void startActivityExampleBroadcastsTheMonitorReport() {
        Intent sent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"));
        Bundle options = new Bundle();
        options.putString("android:activity.packageName", "com.example.launcher");
        // Request code 7 and the options bundle are expected to come back on the report. The
        // options' keys are copied in flat, and the calling package is expected to be
        // com.android.launcher rather than the package named in the options.
        TestSystemTrans.execStartActivityExample(AppTests.app(), null, null, null, sent, 7, options);
        List<Intent> broadcasts = shadowOf(AppTests.app()).getBroadcastIntents();
        // The report is taken to be the last broadcast sent, so a broadcast sent after it by the
        // example would change what is read here.
        Intent report = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.edu.uci.seal.adaptdroid.MONITOR", report.getAction());
        assertEquals("startActivity", report.getStringExtra("methodName"));
        // assertSame expects the very intent object that was sent, not an equal one.
        assertSame(sent, report.getParcelableExtra("p_intent"));
        assertEquals("com.android.launcher", report.getStringExtra("p_callingPackage"));
        assertEquals(7, report.getIntExtra("p_requestCode", -1));
        assertEquals("com.example.launcher", report.getStringExtra("android:activity.packageName"));
    }
}
