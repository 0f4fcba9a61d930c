/*
 * Lists every recorded transaction from ICCpayloads.getAllPayloads() as clickable table rows,
 * highest index first. Tapping a row opens PayloadDetailsActivity for that entry.
 * populatePayloadTable rebuilds the whole table from the shared list; it runs from onCreate, from
 * the Refresh button, and after the Delete button clears the store. Each row's view id is its list
 * index plus 1000, and onClick subtracts 1000 to get back the index it sends as "TRANS_ID".
 */
package edu.uci.seal.adaptdroid;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import edu.uci.seal.adaptdroid.database.ICCpayload;
import edu.uci.seal.adaptdroid.database.ICCpayloads;

import java.util.Date;
import java.util.List;

public class PayloadsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PayloadsActivity";
    private TableLayout payloadsTable;
    private Button refresh;
    private TextView transCount;
    private Button deleteTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payloads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        payloadsTable = (TableLayout) findViewById(R.id.payloads_table);
        refresh = (Button) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);

        transCount = (TextView) findViewById(R.id.trans_count_tv);

        deleteTrans = (Button) findViewById(R.id.deleteTrans);
        deleteTrans.setOnClickListener(this);

        populatePayloadTable();
    }


    /**
     * Adds five references to the same test payload; nothing calls it.
     */
    private void dummyData() {
        Intent dummyIntent = new Intent("testAction");
        String pkg = getPackageName();
        ComponentName componentName = new ComponentName(pkg, MainActivity.class.getSimpleName());
        dummyIntent.setComponent(componentName);

        Bundle callingInfo = new Bundle();
        callingInfo.putString("p_callingPackage", "android.com.launcher3");
        callingInfo.putString("p_callingComponent", "Launcher");
        callingInfo.putString("componentType", Utils.ACTIVITY_TYPE);

        ICCpayload dummyPayload = new ICCpayload(dummyIntent, callingInfo);

        for (int i = 0; i < 5; i++) {
            ICCpayloads.add(dummyPayload);
        }
    }

    /**
     * If the list is null nothing is changed: the old rows and count text stay on screen.
     */
    private void populatePayloadTable() {
        List<ICCpayload> list = ICCpayloads.getAllPayloads();

        // populate table on the screen
        if (list != null) {
            // Counts the rows drawn so far, used only for striping; it is separate from j, which
            // walks the list backwards.
            int i = 0;

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);
            /* get resource for coloring */
            Resources resources = getResources();

            // Clears the previous rows first, so refreshing several times does not duplicate them.
            payloadsTable.removeAllViews();
            transCount.setText("List of (" + list.size() + ") transactions");

            // Walks from the last index down to 0, so the newest entry is at the top; with three
            // payloads the rows read (2), (1), (0). For example, the entry at index 4 gets view id
            // 1004.
            for ( int j = list.size() - 1; j >= 0 ;j-- ) {

                try {
                    TableRow tr = new TableRow(this);
                    tr.setPadding(2, 2, 2, 2);
                    tr.setLayoutParams(params);
                    tr.setId(j + 1000); // row id is the list index offset by 1000
                    tr.setOnClickListener(this);

                    TextView tv = new TextView(this);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(layoutParams);
                    tv.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    tv.setSingleLine(false);

                    ICCpayload payload = list.get(j);
                    Date date = payload.getTransDate();

                    // highlight even table rows
                    if (i++ % 2 == 0) {
                        tr.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                        tv.setTextColor(resources.getColor(R.color.white));
                    } else {
                        tr.setBackgroundColor(resources.getColor(R.color.lightBlue));
                        tv.setTextColor(resources.getColor(R.color.black));
                    }

                    String callerPkg = payload.getCallerPkg();
                    String callerComp = payload.getCallerComp();
                    String componentType = payload.getComponentType();

                    String text = null;
                    ComponentName componentName = payload.getSentIntent().getComponent();
                    if (componentName != null) {
                        // Explicit intents show the callee package and component; with no callerPkg
                        // the whole callerComp is shown.
                        text = "(" + j + ")Date: " + date.toString() + "\nCaller Pkg: " + (callerPkg == null ? "" : callerPkg) +
                                "\nCaller Comp: " +
                                (callerComp == null ? "" : callerPkg == null ? callerComp : callerComp.replace(callerPkg, "")) +
                                "\nCallee Pkg: " + componentName.getPackageName() +
                                "\n" + (componentType == null ? "Callee Comp:" : componentType.toUpperCase()) + ":" +
                                componentName.getShortClassName() + "\n";
                    } else {
                        // An implicit intent has no callee package or class to show, so its action
                        // is shown instead.
                        text = "(" + j + ")Date: " + date.toString() + "\nCaller Pkg: " + (callerPkg == null ? "" : callerPkg) +
                                "\nCaller Comp: " +
                                (callerComp == null ? "" : callerPkg == null ? callerComp : callerComp.replace(callerPkg, "")) +
                                "\n" + payload.getCalleeCompTypeAbr() + " Action: " + payload.getSentIntent().getAction() +
                                "\n";
                    }
                    tv.setText(text);
                    tr.addView(tv);
                    payloadsTable.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                } catch (Exception e) {
                    Log.i(TAG, "ERROR: " + e.getMessage());
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Any id other than the two buttons is taken to be a row.
        if( R.id.refresh == id ) {
            populatePayloadTable();
        } else if( R.id.deleteTrans == id ) {
            ICCpayloads.removeAllTrans();
            populatePayloadTable();
        } else {
            // row ids are the list index offset by 1000
            int payLoadId = id - 1000;
            ICCpayload cpayload = ICCpayloads.getAllPayloads().get(payLoadId);
            // start payloadDetailsActivity
            Intent payloadDetails = new Intent(this, PayloadDetailsActivity.class);
            // Only the index is passed; the details screen looks the entry up again in the same
            // shared list.
            payloadDetails.putExtra("TRANS_ID", payLoadId);
            startActivity(payloadDetails);
        }

    }
}
