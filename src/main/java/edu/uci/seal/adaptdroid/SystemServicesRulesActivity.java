/*
 * Lists the rules that tie a requesting component to a system service, and lets the user add or
 * delete one from two text fields. showECAResources queries the provider and renders all rows as
 * one fixed-width text block. onCreate calls it once, and onClick calls it again only when an
 * insert or delete reports at least one affected row, so the listing stays in step with the
 * repository.
 */
package edu.uci.seal.adaptdroid;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SystemServicesRulesActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView resourcesRulesTV;
    private EditText etRequester, etService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_services_rules);
        Button addServiceRuleBtn = (Button) findViewById(R.id.addServiceRuleBtn);
        addServiceRuleBtn.setOnClickListener(this);
        Button deleteServiceRuleBtn = (Button) findViewById(R.id.deleteServiceRuleBtn);
        deleteServiceRuleBtn.setOnClickListener(this);
        etRequester = (EditText) findViewById(R.id.etRequester);
        etService = (EditText) findViewById(R.id.etService);
        resourcesRulesTV = (TextView) findViewById(R.id.resourcesRulesTV);
        showECAResources();
    }

    private void showECAResources(){
        ContentResolver cr = getContentResolver();
        Uri allTitles = Uri
                .parse(AdaptDroidCP.RESTRICTING_SERVICES_URI);
        Cursor cursor = cr.query(allTitles, null, // projection
                null, null, null);
        // The provider answers null when there is no rule, which is listed as an empty table.
        StringBuilder sb = new StringBuilder();
        int numberOfRules = cursor == null ? 0 : cursor.getCount();
        sb.append("Number of ECA-Resources rules is " + numberOfRules + "\n");
        // The requester is padded to 60 characters and the service to 20, so the columns line up
        // in a monospace font. Each row's requester is columns 0 and 1 joined by a colon, such as
        // pkg:Comp, and the service is column 2.
        sb.append(String.format("%-60s %-20s\n","Requester","SystemService"));
        sb.append("-------------------------------------------------------\n");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sb.append(String.format("%-60s %-20s\n",cursor.getString(0) + ":" + cursor.getString(1),cursor.getString(2)));
                cursor.moveToNext();
            }
        }
        resourcesRulesTV.setText(sb);
        if (cursor != null){
            cursor.close();
        }
    }



    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so the same requester and service strings feed
        // either button. An empty field passes through as an empty string.
        String requester = etRequester.getText().toString();
        String service = etService.getText().toString();
        switch (v.getId()){
            case R.id.addServiceRuleBtn:
                if (requester != null && service != null){
                    // A positive return counts as success. On zero or less, the listing is not
                    // refreshed and no toast appears.
                    if (Utils.insertRestrictingServiceRule(this,requester,service) > 0) {
                        showECAResources();
                        Toast.makeText(this, "New ECA-Resource rule added to the repository", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.deleteServiceRuleBtn:
                if (requester != null && service != null){
                    int d = Utils.deleteRestrictingServiceRule(this,requester,service);
                    if (d > 0){
                        showECAResources();
                        Toast.makeText(this, "ECA-Resource rule deleted from the repository", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

}
