/*
 * Registers this activity as the click listener of four buttons. One onClick then picks a branch
 * by the clicked view's id: three branches start a screen through an explicit intent, and the
 * fourth hands the activity to Utils.adaptArch.
 */
package edu.uci.seal.adaptdroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Launcher screen: leads to the transactions, ICC rules and system-service rules screens, and
 * loads the rules file.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All four buttons share this activity as listener, so a new button needs both a
        // registration here and a branch in onClick; a clicked id with no branch does nothing.
        findViewById(R.id.payloadsBtn).setOnClickListener(this);
        findViewById(R.id.rulesBtn).setOnClickListener(this);
        findViewById(R.id.serviceRulesBtn).setOnClickListener(this);
        findViewById(R.id.loadRulesBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.payloadsBtn == id) {
            startActivity(new Intent(this, PayloadsActivity.class));
        } else if (R.id.rulesBtn == id) {
            startActivity(new Intent(this, RulesActivity.class));
        } else if (R.id.serviceRulesBtn == id) {
            startActivity(new Intent(this, SystemServicesRulesActivity.class));
        } else if (R.id.loadRulesBtn == id) {
            // Runs on the UI thread with this activity as context; RulesTest expects it to replace
            // the stored rules with those read from the rules file and to show a toast with the
            // rule count.
            Utils.adaptArch(this);
        }
    }
}
