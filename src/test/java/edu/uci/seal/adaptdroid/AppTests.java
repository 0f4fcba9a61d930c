package edu.uci.seal.adaptdroid;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import edu.uci.seal.adaptdroid.database.ICCpayloads;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: each test gets a fresh app, so the process-wide state that one test leaves in the
 * shared sandbox is cleared first; broadcasts and started services run as the platform runs them.
 */
public final class AppTests {

    private AppTests() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        // These statics in Utils outlive a test, so they are cleared here. The next use then
        // builds them for this test's application rather than the previous one.
        Field dataProcessor = Utils.class.getDeclaredField("dataProcessor");
        dataProcessor.setAccessible(true);
        dataProcessor.set(null, null);
        Field firebaseRef = Utils.class.getDeclaredField("myFirebaseRef");
        firebaseRef.setAccessible(true);
        firebaseRef.set(null, null);
        // The payload list is process-wide, and tests count payloads and index them from zero.
        ICCpayloads.removeAllTrans();
        // Flags go back to their defaults, so a test that turned the mirror on or AdaptDroid off
        // does not carry that into the next test.
        Utils.RUNTIME_MODEL_ON_WEBDB = false;
        Utils.disable_adaptdroid = false;
    }

    /** Sends the broadcast and lets the manifest's receivers take it. */
    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling it makes the receivers run
        // before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the app started last, which must be of the given class. */
    public static Intent runStartedService(Class<? extends IntentService> service) {
        // Each call takes one intent off the started-services queue, so a second call sees the
        // next one.
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        handle(service, started);
        // Runs whatever the service posted to the main looper, such as toasts and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /**
     * Handles one intent as the service's worker does. IntentService stops the service once its
     * queue is empty; a service that stops itself sooner drops the intents queued behind this one.
     */
    public static void handle(Class<? extends IntentService> service, Intent intent) {
        // Calls onHandleIntent directly on the test thread.
        IntentService running = Robolectric.buildIntentService(service, intent).create().handleIntent().get();
        assertFalse(service.getSimpleName() + " stopped itself", shadowOf(running).isStoppedBySelf());
    }

    /** Rows of the provider's answer, each as its columns' text joined by '|'; none for a null cursor. */
    public static List<String> query(String uri, String selection, String... args) {
        // No arguments are passed as null selectionArgs rather than an empty array.
        return rows(app().getContentResolver().query(Uri.parse(uri), null, selection,
                args.length == 0 ? null : args, null));
    }

    /** Reads and closes the cursor: each row as its columns' text joined by '|'; none for null. */
    public static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A null column is appended as the text "null". A row with no target therefore
                    // reads "...|null|null|...".
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
            // The cursor is closed here, so callers must not read it again.
            c.close();
        }
        return rows;
    }
}
