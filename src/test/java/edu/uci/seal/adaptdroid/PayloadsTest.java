/*
 * Drives the ICC payload flow end to end. capture broadcasts a monitor report, AppTests runs the
 * MntrPayloadS it starts, and the payload lands in the static ICCpayloads list in arrival order.
 * The tests then check the stored fields; the PayloadsActivity list with its refresh, open and
 * delete controls; and PayloadDetailsActivity, whose prevent button turns a payload into a policy
 * row that is read back through the AdaptDroidCP policies URI.
 */
package edu.uci.seal.adaptdroid;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import edu.uci.seal.adaptdroid.database.ICCpayload;
import edu.uci.seal.adaptdroid.database.ICCpayloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    private static final String POLICIES = AdaptDroidCP.POLICIES_URI;

    @Before
    public void setUp() throws Exception {
        AppTests.reset();
    }

    /** The platform's report of one ICC, taken in by ADMntrPayloadR and stored by MntrPayloadS. */
    private static void capture(String action, Intent sent, String callerPkg, String callerComp,
                                String type, String method) {
        // The report's action picks the monitor path, and all of its extras are passed whole to
        // ICCpayload.
        Intent report = new Intent(action);
        report.putExtra("p_intent", sent);
        report.putExtra("p_callingPackage", callerPkg);
        report.putExtra("p_callingComponent", callerComp);
        report.putExtra("componentType", type);
        report.putExtra("methodName", method);
        AppTests.broadcast(report);
        // The broadcast alone only starts the service; running it here is what stores the payload,
        // and it must be MntrPayloadS that was started.
        AppTests.runStartedService(MntrPayloadS.class);
    }

    private static Intent explicitIntent() {
        Intent sent = new Intent("com.example.OPEN");
        // The explicit component makes the details screen show a callee package and class, and the
        // one extra gives the extras table a single data row.
        sent.setComponent(new ComponentName("com.example.mail", "com.example.mail.ui.Inbox"));
        sent.putExtra("account", "alice");
        return sent;
    }

    private static void captureTwo() {
        // The order matters: later tests address these payloads by index, 0 for the explicit
        // activity payload and 1 for the implicit one.
        capture(ADMntrPayloadR.AD_ACTION_MNTR_ACTIVITY_PAYLOAD, explicitIntent(),
                "com.example.launcher", "com.example.launcher.Home", "activity", "startActivity");
        // componentType says service here, so the R expected below comes from the method name
        // rather than from the component type.
        capture(ADMntrPayloadR.AD_ACTION_MNTR_SERVICE_PAYLOAD, new Intent("com.example.SYNC"),
                "com.example.mail", "com.example.mail.Sync", "service", "sendBroadcast");
    }

    private static String rowText(TableLayout table, int index) {
        // Each table row is a TableRow whose first child holds the row's whole text.
        return ((TextView) ((TableRow) table.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void payloadBroadcastsAreStored() {
        captureTwo();
        List<ICCpayload> payloads = ICCpayloads.getAllPayloads();
        assertEquals(2, payloads.size());
        assertEquals("com.example.launcher", payloads.get(0).getCallerPkg());
        // A is the abbreviation expected for an activity callee.
        assertEquals("A", payloads.get(0).getCalleeCompTypeAbr());
        assertEquals("com.example.mail.ui.Inbox", payloads.get(0).getSentIntent().getComponent().getClassName());
        // a payload sent with sendBroadcast goes to a receiver
        assertEquals("R", payloads.get(1).getCalleeCompTypeAbr());
        assertEquals("com.example.SYNC", payloads.get(1).getSentIntent().getAction());
    }

    @Test
    public void transactionsScreenListsRefreshesOpensAndDeletes() {
        captureTwo();
        // setupActivity runs the lifecycle through resume, so the table is built from the two
        // payloads captured before.
        PayloadsActivity screen = Robolectric.setupActivity(PayloadsActivity.class);
        TableLayout table = (TableLayout) screen.findViewById(R.id.payloads_table);
        TextView count = (TextView) screen.findViewById(R.id.trans_count_tv);
        assertEquals("List of (2) transactions", count.getText().toString());
        // newest first: the implicit one shows its action, the explicit one its callee
        assertTrue(rowText(table, 0), rowText(table, 0).contains("R Action: com.example.SYNC"));
        // Classes inside the callee or caller package are shown with the package prefix cut to a
        // leading dot, e.g. com.example.mail.ui.Inbox as .ui.Inbox.
        assertTrue(rowText(table, 1), rowText(table, 1).contains("Callee Pkg: com.example.mail\nACTIVITY:.ui.Inbox"));
        assertTrue(rowText(table, 1), rowText(table, 1).contains("Caller Comp: .Home"));

        capture(ADMntrPayloadR.AD_ACTION_MNTR_ACTIVITY_PAYLOAD, new Intent(Intent.ACTION_VIEW),
                "com.example.web", "com.example.web.Main", "activity", "startActivity");
        // The table does not follow the list on its own: a third capture leaves two rows until
        // refresh rebuilds it.
        assertEquals(2, table.getChildCount());
        screen.findViewById(R.id.refresh).performClick();
        assertEquals("List of (3) transactions", count.getText().toString());
        assertEquals(3, table.getChildCount());

        // Rows are newest first, so row 2 of three is the oldest payload, and the details intent
        // carries TRANS_ID 0, its index in ICCpayloads' arrival order.
        table.getChildAt(2).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayloadDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("TRANS_ID", -1));

        // Delete clears every stored payload, not one row, and the screen then shows a zero count
        // and an empty table.
        screen.findViewById(R.id.deleteTrans).performClick();
        assertEquals("List of (0) transactions", count.getText().toString());
        assertEquals(0, table.getChildCount());
    }

    @Test
    public void detailsShowThePayloadAndPreventStoresItsRule() {
        captureTwo();
        // TRANS_ID 0 is the explicit activity payload from captureTwo.
        Intent open = new Intent(AppTests.app(), PayloadDetailsActivity.class).putExtra("TRANS_ID", 0);
        PayloadDetailsActivity screen = Robolectric.buildActivity(PayloadDetailsActivity.class, open).setup().get();
        assertEquals("Caller Pkg: com.example.launcher", text(screen, R.id.calling_package));
        assertEquals("Caller Comp: .Home", text(screen, R.id.calling_component));
        assertEquals("Callee Pkg: com.example.mail", text(screen, R.id.target_pkg));
        assertEquals("ACTIVITY: .ui.Inbox", text(screen, R.id.target_component));
        assertEquals("A Action: com.example.OPEN", text(screen, R.id.si_action));
        TableLayout extras = (TableLayout) screen.findViewById(R.id.sent_intent_extras_table);
        // Two rows for one extra: row 0 comes first and the extra follows in row 1, its key padded
        // to 20 columns and its value to 80.
        assertEquals(2, extras.getChildCount());
        assertEquals(String.format("%-20s %-80s", "account", "alice"), rowText(extras, 1));

        screen.findViewById(R.id.prevent_trans_btn).performClick();
        // The one placeholder is paired with five arguments in the order caller package, caller
        // class, target package, target class, action, the same form RulesTest uses for the
        // platform's policy queries.
        List<String> rules = AppTests.query(POLICIES, "calling_package=?", "com.example.launcher",
                "com.example.launcher.Home", "com.example.mail", "com.example.mail.ui.Inbox", "com.example.OPEN");
        // Row id 1, then the five fields in that same order.
        assertEquals(Arrays.asList("1|com.example.launcher|com.example.launcher.Home|com.example.mail|"
                + "com.example.mail.ui.Inbox|com.example.OPEN"), rules);
    }

    @Test
    public void detailsOfAnImplicitPayloadHideTheTarget() {
        captureTwo();
        // TRANS_ID 1 is the implicit SYNC payload: with no component the target views are hidden,
        // and the stored rule has no target.
        Intent open = new Intent(AppTests.app(), PayloadDetailsActivity.class).putExtra("TRANS_ID", 1);
        PayloadDetailsActivity screen = Robolectric.buildActivity(PayloadDetailsActivity.class, open).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.target_pkg).getVisibility());
        assertEquals("R Action: com.example.SYNC", text(screen, R.id.si_action));
        screen.findViewById(R.id.prevent_trans_btn).performClick();
        // null|null is how AppTests.rows prints the SQL nulls that getString returns for both
        // target columns.
        assertEquals(Arrays.asList("1|com.example.mail|com.example.mail.Sync|null|null|com.example.SYNC"),
                AppTests.query(POLICIES, null));
    }

    private static String text(PayloadDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
