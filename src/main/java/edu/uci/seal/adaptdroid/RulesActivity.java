/*
 * Shows each stored policy rule from the content provider as an inflated table row with a delete
 * button, and keeps a count label in step. onCreate wires the views and loads the slide-out
 * animation, then calls populateRulesTable, which needs the inflater and the label. Each row and
 * its button get view ids derived from the rule id, so onClick can get the rule id back from the
 * clicked button and find its row again. numberOfRules is set from the cursor count, drops by one
 * after each animated removal, and writeNumberOfRules renders it.
 */
package edu.uci.seal.adaptdroid;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RulesActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AD.RulesActivity";
    /**
     * Row view ids are this base plus the rule id, and button ids use a base five times larger,
     * 5000. A rule with id 7 gets row 1007 and button 5007.
     */
    private static int rowIdStarts = 1000;
    private static int btnIdStarts = rowIdStarts * 5;

    private TableLayout rulesTable;
    private TextView rules_textview;
    private Animation anim;
    private LayoutInflater inflater;
    private int numberOfRules = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        inflater = getLayoutInflater();
        rules_textview = (TextView) findViewById(R.id.rules_textview);
        rulesTable = (TableLayout) findViewById(R.id.rules_table);
        anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        // The same duration also delays the removal of a deleted row in onClick, so the row leaves
        // the table only after the slide-out has played.
        anim.setDuration(400);
        populateRulesTable();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void populateRulesTable(){
        try {
            // Clearing first lets the method be called again to rebuild the table without
            // duplicating rows.
            rulesTable.removeAllViews();
            ContentResolver cr = getContentResolver();
            Uri allTitles = Uri
                    .parse(AdaptDroidCP.POLICIES_URI);
            Cursor cursor = cr.query(allTitles,
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // The count comes from the cursor, not from the rows actually added, and the label
                // is written before any row is built.
                numberOfRules = cursor.getCount();
                writeNumberOfRules();
                while (!cursor.isAfterLast()) {
                    View row = inflater.inflate(R.layout.rowlayout, null, false);
                    Button delete = row.findViewById(R.id.deleteRule);
                    delete.setOnClickListener(this);
                    int ruleID = -1;
                    // Columns 0 to 5 are read by position: rule id, caller package and component,
                    // callee package and component, then action. Column 0 must parse as an
                    // integer, or the exception handler ends the whole load.
                    for (int i = 0; i <= 5; i++) {
                        String value = cursor.getString(i);
                        if (i == 0){
                            ruleID = Integer.valueOf(value);
                            ((TextView) row.findViewById(R.id.rule_id_tv)).setText("Rule ID: " + value);
                        }
                        if (i == 1)
                            ((TextView) row.findViewById(R.id.callerPkg)).setText("Pkg: " + value);
                        if (i == 2)
                            ((TextView) row.findViewById(R.id.callerComp)).setText("Comp: " + value);
                        if (i == 3)
                            ((TextView) row.findViewById(R.id.calleePkg)).setText("Pkg: " + value);
                        if (i == 4)
                            ((TextView) row.findViewById(R.id.calleeComp)).setText("Comp: " + value);
                        if (i == 5)
                            ((TextView) row.findViewById(R.id.rule_action)).setText("Action: " + value);
                    }

                    // set id of the inflated row
                    row.setId(rowIdStarts + ruleID);
                    // This lets onClick subtract btnIdStarts from the clicked view id to recover
                    // the rule id.
                    delete.setId(btnIdStarts + ruleID);

                    rulesTable.addView(row);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void writeNumberOfRules(){
        Log.i(TAG, "number of rules " + numberOfRules);
        if (numberOfRules == 0) {
            rules_textview.setText("Rules repository is empty");
        }
        else if (numberOfRules == 1) {
            rules_textview.setText("There is " + numberOfRules + " rule in the system");
        }
        else {
            rules_textview.setText("There are " + numberOfRules + " rules in the system");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // This reverses the id scheme from populateRulesTable: button 5007 gives rule 7, whose
            // row is then looked up as 1007.
            final int ruleNumber = v.getId() - btnIdStarts;
            Log.i(TAG, "Delete policy number: " + ruleNumber);
            Utils.deletePolicy(this, String.valueOf(ruleNumber));
            final View r = findViewById(rowIdStarts + ruleNumber);
            r.startAnimation(anim);
            // Removal and the count update run on the main thread after the animation duration, so
            // the row, numberOfRules and the label all change only once the row has slid away.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    rulesTable.removeView(r);
                    numberOfRules--;
                    writeNumberOfRules();
                }
            }, anim.getDuration());

            Toast.makeText(this, "Rule number " + ruleNumber + " has removed successfully", Toast.LENGTH_SHORT).show();

        }
        catch (Exception e){
            Log.e(TAG, "ERROR:" + e.getMessage());
            e.printStackTrace();
        }

    }
}
