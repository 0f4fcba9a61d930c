/*
 * Checks the two kinds of rules the app keeps in its database and exposes through AdaptDroidCP:
 * ICC policies keyed by caller, target and action, and system-service rules that pair a requester
 * package with a service name. Rules are seeded through a DataProcessor that is opened per test
 * and closed after it. They are then observed through the provider URIs, the rules and
 * system-service screens, and the main screen's load of a rules file from the download folder.
 * Expected row ids start at 1 in each test.
 */
package edu.uci.seal.adaptdroid;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import edu.uci.seal.adaptdroid.database.DataProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final String POLICIES = AdaptDroidCP.POLICIES_URI;
    private static final String SERVICES = AdaptDroidCP.RESTRICTING_SERVICES_URI;
    /**
     * Per the test below, a query from package android with this class is matched against the last
     * implicit sender the provider remembered.
     */
    private static final String RESOLVER = "com.android.internal.app.ResolverActivity";

    private DataProcessor db;

    @Before
    public void setUp() throws Exception {
        AppTests.reset();
        // A direct handle on the database, so rules can be seeded without the screens; tearDown
        // closes it.
        db = new DataProcessor(AppTests.app());
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void providerAnswersThePlatformsPolicyQueries() {
        // A null action: this rule names only the caller and the target.
        db.insertPolicy("com.example.chat", "com.example.chat.Main", "com.example.maps", "com.example.maps.Show", null);
        db.insertPolicy("com.example.chat", "com.example.chat.Share", "com.example.mail", "com.example.mail.Send", "android.intent.action.SEND");
        db.insertPolicy("com.example.game", "com.example.game.Main", "com.example.web", "com.example.web.Open", null);

        // explicit target: the caller's rules
        assertEquals(2, AppTests.query(POLICIES, "calling_package=?", "com.example.chat", "com.example.chat.Main",
                "com.example.maps", "com.example.maps.Show", null).size());
        // The answer above held both chat rules, including the one whose target is mail, so
        // explicit queries are filtered by caller package alone; a caller with no rule gets no
        // rows.
        assertEquals(0, AppTests.query(POLICIES, "calling_package=?", "com.example.news", "com.example.news.Main",
                "com.example.maps", "com.example.maps.Show", null).size());

        // implicit intent: the sender is remembered, and the chooser's later query is matched against it
        AppTests.query(POLICIES, "calling_package=?", "com.example.chat", "com.example.chat.Share",
                null, null, "android.intent.action.SEND");
        // The chooser's query is answered with the remembered sender's rule whose target and
        // action match: id 2 of the three.
        assertEquals(Collections.singletonList("2|com.example.chat|com.example.chat.Share|com.example.mail|"
                        + "com.example.mail.Send|android.intent.action.SEND"),
                AppTests.query(POLICIES, "calling_package=?", "android", RESOLVER,
                        "com.example.mail", "com.example.mail.Send", "android.intent.action.SEND"));
        // The same remembered sender, but a target it has no rule for, gives no rows.
        assertEquals(0, AppTests.query(POLICIES, "calling_package=?", "android", RESOLVER,
                "com.example.web", "com.example.web.Open", "android.intent.action.SEND").size());

        // Writes through the provider are refused: insert returns null and the three rows stay.
        ContentValues values = new ContentValues();
        values.put("calling_package", "com.example.evil");
        assertNull(AppTests.app().getContentResolver().insert(Uri.parse(POLICIES), values));
        assertEquals(3, AppTests.query(POLICIES, null).size());
    }

    @Test
    public void rulesScreenListsAndDeletesRules() {
        db.insertPolicy("com.example.chat", "com.example.chat.Main", "com.example.maps", "com.example.maps.Show", null);
        // A rule with no target and only an action; it is listed with its action in the second
        // table row.
        db.insertPolicy("com.example.game", "com.example.game.Main", null, null, "android.intent.action.VIEW");
        RulesActivity screen = Robolectric.setupActivity(RulesActivity.class);
        TextView count = (TextView) screen.findViewById(R.id.rules_textview);
        TableLayout table = (TableLayout) screen.findViewById(R.id.rules_table);
        // The plural form for 2; compare the singular after the delete.
        assertEquals("There are 2 rules in the system", count.getText().toString());
        assertEquals(2, table.getChildCount());
        assertEquals("Action: android.intent.action.VIEW",
                ((TextView) table.getChildAt(1).findViewById(R.id.rule_action)).getText().toString());

        // Clicking the view with id 5001 removes rule 1, as the checks below show.
        screen.findViewById(5000 + 1).performClick();
        // The table is checked only after 400 ms of main-looper time, so work the click posted has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, table.getChildCount());
        assertEquals("There is 1 rule in the system", count.getText().toString());
        assertEquals(Collections.singletonList("2|com.example.game|com.example.game.Main|null|null|android.intent.action.VIEW"),
                AppTests.query(POLICIES, null));
    }

    @Test
    public void systemServiceRulesScreenAddsListsAndDeletes() {
        SystemServicesRulesActivity screen = Robolectric.setupActivity(SystemServicesRulesActivity.class);
        TextView listing = (TextView) screen.findViewById(R.id.resourcesRulesTV);
        // serviceRule fills both fields and clicks the given button; each add rewrites the listing
        // text.
        serviceRule(screen, "com.example.chat", "location", R.id.addServiceRuleBtn);
        serviceRule(screen, "com.example.game", "camera", R.id.addServiceRuleBtn);
        assertTrue(listing.getText().toString().startsWith("Number of ECA-Resources rules is 2\n"));
        // Each entry is id:requester padded to 60 columns, then the service padded to 20.
        assertTrue(listing.getText().toString().contains(String.format("%-60s %-20s", "1:com.example.chat", "location")));
        assertTrue(listing.getText().toString().contains(String.format("%-60s %-20s", "2:com.example.game", "camera")));
        assertEquals(Arrays.asList("1|com.example.chat|location", "2|com.example.game|camera"), AppTests.query(SERVICES, null));

        // Delete matches the requester and service typed into the fields, not a selected row.
        serviceRule(screen, "com.example.chat", "location", R.id.deleteServiceRuleBtn);
        assertFalse(listing.getText().toString().contains("location"));
        // After the last delete the raw resolver query is checked for null, because AppTests.query
        // turns a null cursor and an empty one into the same empty list.
        serviceRule(screen, "com.example.game", "camera", R.id.deleteServiceRuleBtn);
        assertTrue(listing.getText().toString().startsWith("Number of ECA-Resources rules is 0\n"));
        assertFalse(listing.getText().toString().contains("camera"));
        // the platform sees no rule at all
        assertNull(AppTests.app().getContentResolver().query(Uri.parse(SERVICES), null, null, null, null));
    }

    @Test
    public void anEmptyFieldAddsNoServiceRule() {
        SystemServicesRulesActivity screen = Robolectric.setupActivity(SystemServicesRulesActivity.class);
        // Each add leaves one field empty.
        serviceRule(screen, "", "location", R.id.addServiceRuleBtn);
        serviceRule(screen, "com.example.chat", "", R.id.addServiceRuleBtn);
        // query wraps a null cursor as an empty list, so this passes whether the provider returns
        // null or no rows.
        assertEquals(0, AppTests.query(SERVICES, null).size());
    }

    /**
     * Both fields are set before the click, so whichever button is given reads the current pair.
     */
    private static void serviceRule(SystemServicesRulesActivity screen, String requester, String service, int button) {
        ((EditText) screen.findViewById(R.id.etRequester)).setText(requester);
        ((EditText) screen.findViewById(R.id.etService)).setText(service);
        screen.findViewById(button).performClick();
    }

    @Test
    public void mainScreenLoadsTheRulesFile() throws Exception {
        // Old rules of both kinds are seeded so the load can be seen to replace them rather than
        // add to them.
        db.insertPolicy("com.example.old", "com.example.old.Main", null, null, null);
        db.insertRestrictingService("com.example.old", "wifi");
        AdaptDroidApplication.DEVICE_ID = "test-device";
        // The rules file is read from this fixed download path, which under Robolectric is a path
        // on the host file system, so the test writes it there.
        File rules = new File("/storage/emulated/0/Download/rules.txt");
        File top = rules.getParentFile();
        // top ends as the highest missing ancestor of the folder, so cleanup removes only
        // directories the test created.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // made is false when the folder already existed, and cleanup then leaves every directory
        // in place.
        boolean made = rules.getParentFile().mkdirs();
        try {
            // The expected rows show what this file yields: two service rules and two ICC rules,
            // the padded class name trimmed, empty targets read back as null, and the three-field
            // line adding nothing.
            Files.write(rules.toPath(), ("# requester,service\n"
                    + "com.example.chat,location\n"
                    + "\n"
                    + "com.example.game,camera\n"
                    + "# caller package,caller class,target package,target class,action\n"
                    + "com.example.chat, com.example.chat.Main ,com.example.maps,com.example.maps.Show,null\n"
                    + "com.example.game,com.example.game.Main,,,android.intent.action.VIEW\n"
                    + "not,a,rule\n").getBytes("UTF-8"));
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Clicked inside try so the file exists while it is loaded; the load completes before
            // performClick returns, and the cleanup runs before the checks.
            main.findViewById(R.id.loadRulesBtn).performClick();
        } finally {
            rules.delete();
            File dir = rules.getParentFile();
            // Deletes the download folder and then its parents up to top; delete fails on a
            // non-empty directory, which ends the walk early.
            while (made && dir.delete() && !dir.equals(top)) {
                dir = dir.getParentFile();
            }
        }
        // The 4 counts both kinds: two service rules plus two ICC rules.
        assertEquals("The LP architecture adapted successfully with (4) rules.", ShadowToast.getTextOfLatestToast());
        // The old wifi rule is gone, and the new rows take ids 1 and 2.
        assertEquals(Arrays.asList("1|com.example.chat|location", "2|com.example.game|camera"), AppTests.query(SERVICES, null));
        assertEquals(Arrays.asList(
                "1|com.example.chat|com.example.chat.Main|com.example.maps|com.example.maps.Show|null",
                "2|com.example.game|com.example.game.Main|null|null|android.intent.action.VIEW"),
                AppTests.query(POLICIES, null));
    }
}
