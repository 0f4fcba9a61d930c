/*
 * Tests the runtime model. Package broadcasts build and remove app models through ModelExtractorS,
 * and lifecycle reports set component modes through SystemTransHandlerIS. An optional mirror of
 * those modes goes to a Firebase server run as a local node process. PlanIS and ExecuteIS set the
 * location mode from counts of running components, and battery broadcasts reach a
 * RuntimeModelService web service. Stored state is read straight from the database tables, and the
 * static mirror flag is switched off after every test.
 */
package edu.uci.seal.adaptdroid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.firebase.client.Firebase;

import edu.uci.seal.adaptdroid.database.AdaptDroidDbHelper;
import edu.uci.seal.adaptdroid.model.Component;
import edu.uci.seal.adaptdroid.model.PackageModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import selfadaptiveweb.RuntimeModelService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuntimeModelTest {

    /**
     * An activity and a service of one package, used by the model, report and Firebase tests.
     */
    private static final ComponentName SHOW = new ComponentName("com.example.maps", "com.example.maps.Show");
    private static final ComponentName TRACK = new ComponentName("com.example.maps", "com.example.maps.Track");

    @Before
    public void setUp() throws Exception {
        AppTests.reset();
    }

    @After
    public void mirrorOff() {
        // The flag is static, so a test that turns it on must not leave it on for the next test in
        // the sandbox.
        Utils.RUNTIME_MODEL_ON_WEBDB = false;
    }

    /** Rows of the app's database table for the package, as "col|col|..." of the given columns. */
    private static List<String> rows(String table, String pkg, String... columns) {
        // Opens its own helper on each call and closes it afterwards; rows are ordered by the
        // first column so that the lists compare stably.
        AdaptDroidDbHelper db = new AdaptDroidDbHelper(AppTests.app());
        List<String> rows = AppTests.rows(db.getReadableDatabase()
                .query(table, columns, "package=?", new String[]{pkg}, null, null, columns[0]));
        db.close();
        return rows;
    }

    private static List<String> components() {
        // Ordered by comp_class, so Show comes before Track.
        return rows("components_table", "com.example.maps", "comp_class", "type", "mode");
    }

    /**
     * Robolectric registers the manifest's receivers by their actions alone, so one that also asks
     * for the package scheme is found as the platform finds it, through the package manager.
     */
    private static void packageChanged(String action, String pkg) throws Exception {
        // The package: data URI is what lets this intent match a receiver filter that asks for the
        // package scheme.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = AppTests.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match; it is built by reflection and called directly, not
        // through the broadcast queue.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(AppTests.app(), intent);
    }

    @Test
    public void addedAndRemovedPackagesUpdateTheAppModels() throws Exception {
        // A package with one activity and one service, registered with the shadow package manager
        // so ModelExtractorS can read it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // getApplicationLabel returns this label, which is stored as app_name Maps.
        info.applicationInfo.nonLocalizedLabel = "Maps";
        ActivityInfo activity = new ActivityInfo();
        activity.name = SHOW.getClassName();
        activity.packageName = info.packageName;
        activity.applicationInfo = info.applicationInfo;
        ServiceInfo service = new ServiceInfo();
        service.name = TRACK.getClassName();
        service.packageName = info.packageName;
        service.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        info.services = new ServiceInfo[]{service};
        shadowOf(AppTests.app().getPackageManager()).installPackage(info);

        List<String> model = Arrays.asList("com.example.maps.Show|activity|stopped", "com.example.maps.Track|service|stopped");
        // Sent twice: the second added broadcast must still start the service, yet leave exactly
        // one app row and the same components.
        for (int i = 0; i < 2; i++) {
            packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
            Intent started = AppTests.runStartedService(ModelExtractorS.class);
            // The receiver is expected to pass the package from the data URI as the PACKAGE_NAME
            // extra.
            assertEquals("com.example.maps", started.getStringExtra("PACKAGE_NAME"));
            assertEquals(Collections.singletonList("com.example.maps|Maps"), rows("apps_table", "com.example.maps", "package", "app_name"));
            assertEquals(model, components());
        }

        // Removal drops both the app row and its components.
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
        AppTests.runStartedService(ModelExtractorS.class);
        assertEquals(0, rows("apps_table", "com.example.maps", "package").size());
        assertEquals(0, components().size());

        // An added broadcast for the app's own package starts no service.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, AppTests.app().getPackageName());
        assertNull(shadowOf(AppTests.app()).getNextStartedService());
    }

    private static void storeMapsModel() {
        PackageModel model = new PackageModel();
        model.setPackageName("com.example.maps");
        model.setName("Maps");
        Component show = new Component();
        show.setName(SHOW.getClassName());
        show.setType(Utils.ACTIVITY_TYPE);
        Component track = new Component();
        track.setName(TRACK.getClassName());
        track.setType(Utils.SERVICE_TYPE);
        model.setComponents(new HashSet<>(Arrays.asList(show, track)));
        Utils.insertAppModel(AppTests.app(), model);
    }

    /** The platform's lifecycle report, taken in by AdaptDroidMonitorR and recorded by SystemTransHandlerIS. */
    private static void report(String action, ComponentName component, String method) {
        // The componentName extra carries a ComponentName parcelable, and methodName carries the
        // lifecycle callback.
        AppTests.broadcast(new Intent(action).putExtra("componentName", component).putExtra("methodName", method));
        AppTests.runStartedService(SystemTransHandlerIS.class);
    }

    @Test
    public void lifecycleReportsRecordComponentModes() {
        storeMapsModel();
        // Each step gives the report action, the callback, then the expected modes of Show and
        // Track. Traced: onUnbind gives unbinded, onPause gives paused, onStop and onDestroy both
        // give stopped, and only the reported component changes at each step.
        String[][] steps = {
                {AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, "onResume", "running", "stopped"},
                {AdaptDroidMonitorR.AD_ACTION_MNTR_SERVICE, "onCreate", "running", "running"},
                {AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, "onPause", "paused", "running"},
                {AdaptDroidMonitorR.AD_ACTION_MNTR_SERVICE, "onUnbind", "paused", "unbinded"},
                {AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, "onStop", "stopped", "unbinded"},
                {AdaptDroidMonitorR.AD_ACTION_MNTR_SERVICE, "onDestroy", "stopped", "stopped"},
        };
        for (String[] step : steps) {
            // Activity-action steps report on SHOW, and service steps report on TRACK.
            report(step[0], AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY.equals(step[0]) ? SHOW : TRACK, step[1]);
            // The callback name is the assertion message, so a failure names its step.
            assertEquals(step[1], Arrays.asList("com.example.maps.Show|activity|" + step[2],
                    "com.example.maps.Track|service|" + step[3]), components());
        }

        // With the disable flag set, the report still starts the service, since runStartedService
        // asserts that, but Show keeps its last mode, stopped.
        Utils.disable_adaptdroid = true;
        report(AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, SHOW, "onResume");
        assertEquals("com.example.maps.Show|activity|stopped", components().get(0));
    }

    /** The device's components of the maps package on the Firebase server, as "key|name|type|mode". */
    private static List<String> firebaseComponents(int port) throws Exception {
        // The REST form of the path: base /model/, device id, package with dots turned to
        // underscores, then components with the .json suffix.
        URL url = new URL("http://127.0.0.1:" + port + "/model/test-device/com_example_maps/components.json");
        String json;
        try (Scanner body = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token.
            json = body.useDelimiter("\\A").next();
        }
        List<String> rows = new ArrayList<>();
        // The literal null answer for a missing path gives no rows.
        if (!"null".equals(json)) {
            JSONObject components = new JSONObject(json);
            for (Iterator<String> keys = components.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject c = components.getJSONObject(key);
                // optString gives an empty string for a missing field, so an incomplete entry
                // still shows up as a mismatch.
                rows.add(key + "|" + c.optString("name") + "|" + c.optString("type") + "|" + c.optString("mode"));
            }
        }
        // Sorted, since JSON keys come in no fixed order.
        Collections.sort(rows);
        return rows;
    }

    /** Idles the main looper, where the Firebase client answers, until the server holds the rows. */
    private static void awaitFirebase(int port, String... expected) throws Exception {
        List<String> held = null;
        // Polls for up to 200 rounds of 50 ms looper time plus 50 ms of real sleep, about 20 s in
        // all, and stops once the rows equal the expected ones; the assert then reports the last
        // read.
        for (int i = 0; i < 200 && !Arrays.asList(expected).equals(held); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            held = firebaseComponents(port);
        }
        assertEquals(Arrays.asList(expected), held);
    }

    /** appModelExists waits for the client's answer on the main looper, so it is called from another thread. */
    private static boolean appModelExists(String pkg) throws Exception {
        Future<Boolean> exists = CompletableFuture.supplyAsync(() ->
                Utils.appModelExists(Utils.getFirebaseRef(AppTests.app()), new ComponentName(pkg, pkg + ".Main")));
        // Idles in 20 ms steps until the future completes; there is no time limit here.
        while (!exists.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return exists.get();
    }

    @Test
    public void withTheMirrorOnReportsReachTheFirebaseServer() throws Exception {
        int port;
        // Binding port 0 and closing the socket picks a port that was free a moment ago for the
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server's output goes to a log file under target; node must be on the PATH, and the
        // script path is taken from the working directory.
        Process server = new ProcessBuilder("node", "stubs/firebase-server/server.js", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/firebase-server.log")).start();
        try {
            // Waits up to about 10 s for the port to accept connections; if it never does, the
            // test goes on and fails at the first read.
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(100);
            }
            // The base URL, device id and mirror flag are all static, and are set before the model
            // is stored and the reports are sent.
            Utils.FIREBASE_URL = "http://127.0.0.1:" + port + "/model/";
            AdaptDroidApplication.DEVICE_ID = "test-device";
            Utils.RUNTIME_MODEL_ON_WEBDB = true;
            storeMapsModel();

            report(AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, SHOW, "onResume");
            report(AdaptDroidMonitorR.AD_ACTION_MNTR_SERVICE, TRACK, "onCreate");
            // Both modes pushed by the two reports, keyed by class name with dots as underscores.
            awaitFirebase(port, "com_example_maps_Show|com.example.maps.Show|activity|running",
                    "com_example_maps_Track|com.example.maps.Track|service|running");
            report(AdaptDroidMonitorR.AD_ACTION_MNTR_ACTIVITY, SHOW, "onPause");
            awaitFirebase(port, "com_example_maps_Show|com.example.maps.Show|activity|paused",
                    "com_example_maps_Track|com.example.maps.Track|service|running");

            // A model is found on the server for the stored package, and none for a package never
            // stored.
            assertTrue(appModelExists("com.example.maps"));
            assertFalse(appModelExists("com.example.none"));
        } finally {
            // goOffline closes the Firebase client's connections before the server process is
            // killed, and waitFor makes sure it has exited.
            Firebase.goOffline();
            server.destroy();
            server.waitFor();
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** PlanIS picks the mode from the counts and hands it to ExecuteIS, which is then run. */
    private static int planAndExecute(int navigation, int location) {
        // The counts of running navigation and location components go in as extras on the
        // update-location-mode action.
        Intent plan = new Intent(Utils.ACTION_UPDATE_LOCATION_MODE)
                .putExtra("RUNNING_NAV_COMP", navigation).putExtra("RUNNING_LOC_COMP", location);
        // PlanIS is run directly and must start ExecuteIS, whose started intent carries the chosen
        // mode as LOCATION_MODE.
        AppTests.handle(PlanIS.class, plan);
        return AppTests.runStartedService(ExecuteIS.class).getIntExtra("LOCATION_MODE", -1);
    }

    private static List<String> modeChanges() {
        List<String> changes = new ArrayList<>();
        for (Intent sent : shadowOf(AppTests.app()).getBroadcastIntents()) {
            // Only settings mode-change broadcasts count, each recorded as current>new.
            if ("com.android.settings.location.MODE_CHANGING".equals(sent.getAction())) {
                changes.add(sent.getIntExtra("CURRENT_MODE", -1) + ">" + sent.getIntExtra("NEW_MODE", -1));
            }
        }
        return changes;
    }

    @Test
    public void locationModeFollowsTheRunningComponents() throws Exception {
        // a component that is neither a navigation nor a location one plans nothing; AnalyzeIS, PlanIS and
        // ExecuteIS leave their stop to IntentService, so intents queued behind one still run
        AppTests.handle(AnalyzeIS.class, new Intent().putExtra("component_package", SHOW.getPackageName())
                .putExtra("component_name", SHOW.getClassName()).putExtra("component_state", "running"));
        assertNull(shadowOf(AppTests.app()).getNextStartedService());

        // Counts given as navigation, location: 0,0 gives mode 0; 2,2 gives 3; 1,2 and 0,1 give 2;
        // 3,1 gives 3; the secure setting follows each mode that is set.
        assertEquals(0, planAndExecute(0, 0));
        assertEquals(0, Settings.Secure.getInt(AppTests.app().getContentResolver(), Settings.Secure.LOCATION_MODE));
        assertEquals(3, planAndExecute(2, 2));
        assertEquals(3, Settings.Secure.getInt(AppTests.app().getContentResolver(), Settings.Secure.LOCATION_MODE));
        assertEquals(2, planAndExecute(1, 2));
        assertEquals(2, planAndExecute(0, 1));
        assertEquals(2, Settings.Secure.getInt(AppTests.app().getContentResolver(), Settings.Secure.LOCATION_MODE));
        assertEquals(3, planAndExecute(3, 1));
        List<String> changes = modeChanges();
        // Only the last three changes are checked: the repeat of mode 2 adds no broadcast, leaving
        // 0>3, 3>2, 2>3.
        assertEquals(Arrays.asList("0>3", "3>2", "2>3"), changes.subList(changes.size() - 3, changes.size()));
    }

    /**
     * Device id and mirror flag are static and read when the broadcast is handled, so they are set
     * just before each send.
     */
    private static void battery(String device, boolean mirror, Intent status) {
        AdaptDroidApplication.DEVICE_ID = device;
        Utils.RUNTIME_MODEL_ON_WEBDB = mirror;
        AppTests.broadcast(status);
    }

    @Test
    public void batteryStatusReachesTheWebServiceWhenTheMirrorIsOn() throws Exception {
        // Started on port 8080, where the reports are expected to arrive, and stopped in finally.
        RuntimeModelService ws = new RuntimeModelService(8080);
        ws.start();
        try {
            BatteryManager batteryManager = (BatteryManager) AppTests.app().getSystemService(android.content.Context.BATTERY_SERVICE);
            // Mirror off: no status is expected for mirror-off.
            battery("mirror-off", false, new Intent(Intent.ACTION_BATTERY_LOW));
            // Power-disconnected reports are expected as BATTERY_LOW at capacity 25 and
            // BATTERY_OKAY at 26.
            shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 25);
            battery("unplugged-at-25", true, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            battery("low", true, new Intent(Intent.ACTION_BATTERY_LOW));
            shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 26);
            battery("unplugged-at-26", true, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            // the reports go one after another, so once the last is in, all the others that were sent are too
            for (int i = 0; i < 200 && ws.getBatteryStatus("unplugged-at-26") == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("BATTERY_OKAY", ws.getBatteryStatus("unplugged-at-26"));
            assertEquals("BATTERY_LOW", ws.getBatteryStatus("low"));
            assertNull(ws.getBatteryStatus("mirror-off"));
            assertEquals("BATTERY_LOW", ws.getBatteryStatus("unplugged-at-25"));
        } finally {
            ws.stop();
        }
    }
}
