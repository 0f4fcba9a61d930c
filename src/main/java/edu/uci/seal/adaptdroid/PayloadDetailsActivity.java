/*
 * Shows one recorded inter-component transaction and turns it into an IntentPolicy that the
 * prevent button can insert. onCreate binds the views and reads the "TRANS_ID" extra, an index
 * into ICCpayloads.getAllPayloads(); it calls populateWidgets only when that index is not
 * negative. populateWidgets fills the caller, callee, action, categories and data views and adds
 * one table row per intent extra. In the same pass it copies the caller, the action and, for
 * explicit intents, the target package and class into the policy. onClick uses the policy field
 * that this pass leaves behind.
 */
package edu.uci.seal.adaptdroid;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.edu.uci.seal.security.IntentPolicy;
import android.edu.uci.seal.security.PolicyKey;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import edu.uci.seal.adaptdroid.database.ICCpayload;
import edu.uci.seal.adaptdroid.database.ICCpayloads;

/**
 * Registered only as the prevent button's click listener.
 */
public class PayloadDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AD.PayloadDtlsActivity";

    /**
     * The recorded intent being displayed; set from the payload in populateWidgets.
     */
    private Intent sentIntent;
    private TextView transId;
    private TextView trans_date;
    private TextView calling_package;
    private TextView calling_component;
    private TextView target_pkg;
    private TextView target_component;
    private TextView si_action;
    private TextView si_categories;
    private TextView si_data;
    private TableLayout siExtrasTable;
    private Button preventTrans;
    /**
     * Null until populateWidgets has built it and set back to null if that method fails, which is
     * what onClick tests before inserting.
     */
    private IntentPolicy policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payload_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if( intent != null ) {
            /**
             * initialize widgets.
             */

            preventTrans = (Button) findViewById(R.id.prevent_trans_btn);
            preventTrans.setOnClickListener(this);

            transId = (TextView) findViewById(R.id.trans_id);
            trans_date = (TextView) findViewById(R.id.trans_date);
            calling_package = (TextView) findViewById(R.id.calling_package);
            calling_component = (TextView) findViewById(R.id.calling_component);
            target_pkg = (TextView) findViewById(R.id.target_pkg);
            target_component = (TextView) findViewById(R.id.target_component);
            si_action = (TextView) findViewById(R.id.si_action);
            si_categories = (TextView) findViewById(R.id.si_categories);
            si_data = (TextView) findViewById(R.id.si_data);
            siExtrasTable = (TableLayout) findViewById(R.id.sent_intent_extras_table);

            // A missing extra gives -1, so no view is filled, policy stays null and the button
            // only shows the "could not be read" toast.
            int id = intent.getIntExtra("TRANS_ID", -1);
            if( id >= 0 ) {
                populateWidgets(id);
            }
        }
    }

    /**
     * Any exception, such as an index out of range, is only logged, which can leave the screen
     * half filled; policy is then null, so no rule is made from it.
     */
    private void populateWidgets(int id) {
        try {
            // Looks the payload up by list position; an index outside the list throws, which the
            // catch below logs.
            ICCpayload payload = ICCpayloads.getAllPayloads().get(id);
            sentIntent = payload.getSentIntent();

            /**
             * set up our IntentPolicy object which we will use when creating an ICC-ECA Policy rule.
             */
            policy = new IntentPolicy();

            transId.setText("Trans ID: " + id);
            trans_date.setText("Date: " + payload.getTransDate().toString());

            String callerPkg = payload.getCallerPkg();
            String callerComp = payload.getCallerComp();

            Log.i("AD.PayloadDetails", "callerComp:" + callerComp);
            calling_package.setText("Caller Pkg: " + callerPkg);
            // Removes the package prefix so only the component part is shown.
            calling_component.setText("Caller Comp: " + (callerComp == null || callerPkg == null ? callerComp : callerComp.replace(callerPkg, "")));

            // getComponent() is null for an implicit intent; then the callee rows are hidden and
            // no target keys go into the policy, leaving only caller and action keys.
            ComponentName componentName = sentIntent.getComponent();
            if( componentName != null ) {
                target_pkg.setVisibility(View.VISIBLE);
                target_component.setVisibility(View.VISIBLE);
                target_pkg.setText("Callee Pkg: " + componentName.getPackageName());
                // The label shows the short class name, while the policy below stores the full
                // class name from getClassName().
                target_component.setText(payload.getComponentType().toUpperCase() + ": " + componentName.getShortClassName());

                policy.setPolicyKeyValue(PolicyKey.TARGET_PACKAGE_NAME, componentName.getPackageName());
                policy.setPolicyKeyValue(PolicyKey.TARGET_COMPONENT_NAME, componentName.getClassName());
            } else {
                target_pkg.setVisibility(View.GONE);
                target_component.setVisibility(View.GONE);

            }
            si_action.setText(payload.getCalleeCompTypeAbr() + " Action: " + sentIntent.getAction());
            // String concatenation turns a null result into "null", so an intent with no
            // categories or data shows "Categories: null" or "Data: null".
            si_categories.setText("Categories: " + sentIntent.getCategories());
            si_data.setText("Data: " + sentIntent.getData());

            // These keys are set for every payload, even when the values are null.
            policy.setPolicyKeyValue(PolicyKey.CALLING_PACKAGE_NAME, callerPkg);
            policy.setPolicyKeyValue(PolicyKey.CALLING_COMPONENT_NAME, callerComp);
            policy.setPolicyKeyValue(PolicyKey.ACTION, sentIntent.getAction());


            /*** populate extras **/
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);
            /* get resource for coloring */
            Resources resources = getResources();

            Bundle extras = sentIntent.getExtras();

            // create header for table
            int rowIndex = 1;
            // Header row; it is added before the extras check, so a bundle with no extras still
            // shows the header.
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(params);
            TextView tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
            tv.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            tv.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            tv.setSingleLine(false);

            // Left-justifies the key in 20 columns and the value in 80; longer text is not cut, it
            // only pushes the value column right.
            String value = String.format("%-20s %-80s", "Key", "Value");
            tv.setText(value);
            tr.setBackgroundColor(resources.getColor(R.color.colorPrimary));
            tv.setTextColor(resources.getColor(R.color.white));
            tr.addView(tv);
            siExtrasTable.addView(tr, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            if (extras != null) {
                // One row per key, in the order the bundle's key set returns them.
                for (String tmpKey : extras.keySet()) {
                    Object tmpObj = extras.get(tmpKey);

                    tr = new TableRow(this);
                    tr.setLayoutParams(params);

                    tv = new TextView(this);
                    tv.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    tv.setSingleLine(false);
                    tv.setMaxLines(3);

                    // rowIndex starts at 1, so the first extra gets 1 % 2 = 1 (light blue, black
                    // text) and the second gets 0 (primary color, white text), alternating from
                    // there.
                    int remainder = rowIndex++ % 2;
                    if (remainder == 0) {
                        tr.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                        tv.setTextColor(resources.getColor(R.color.white));
                    } else {

                        tr.setBackgroundColor(resources.getColor(R.color.lightBlue));
                        tv.setTextColor(resources.getColor(R.color.black));
                    }

                    tv.setTextSize(12);
                    // A key whose value is null is shown with "---" in place of a value.
                    String strValue = tmpObj == null ? "---" : tmpObj.toString();
                    String strTableRow = String.format("%-20s %-80s", tmpKey, strValue);
                    tv.setText(strTableRow);
                    tr.addView(tv);
                    siExtrasTable.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
            policy = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.prevent_trans_btn:
                // Inserts the policy populateWidgets built; if it never ran or failed, policy is null.
                if (policy == null) {
                    Toast.makeText(this, "No ICC-ECA rule added: the transaction could not be read", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Utils.insertPolicy receives the policy built for this transaction; the toast
                // confirms the call.
                Utils.insertPolicy(this, policy);
                Toast.makeText(this, "New ICC-ECA rule added to the system", Toast.LENGTH_SHORT).show();
                break;

        }
    }
}
