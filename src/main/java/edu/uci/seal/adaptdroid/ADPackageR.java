/*
 * Reacts to package install and removal broadcasts by starting ModelExtractorS with the affected
 * package name and the original action, and ignores events about this app's own package.
 */
package edu.uci.seal.adaptdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ADPackageR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String  packageName;
        Intent modelExtractorS = new Intent(context, ModelExtractorS.class);
        if(intent.getData() != null) {
            // The data URI has the form package:<name>, so stripping the scheme prefix leaves the
            // bare name; for example, package:com.example.app becomes com.example.app.
            packageName = intent.getData().toString();
            packageName = packageName.replace("package:", "").trim();
            Log.i(Utils.EvalPkgTime, "2. package #" + packageName + "# "+ action);

            // Changes to this app itself are skipped. Utils.PACKAGE_NAME is set in
            // AdaptDroidApplication.onCreate.
            if (!Utils.PACKAGE_NAME.equals(packageName)) {
// pass the changed package to the model extractor
                modelExtractorS.putExtra("PACKAGE_NAME", packageName);
                modelExtractorS.setAction(intent.getAction());
// delegate the work to the service
                 switch (action){
                    case Intent.ACTION_PACKAGE_ADDED:
                    case Intent.ACTION_PACKAGE_REMOVED:
// start the service
                        context.startService(modelExtractorS);
                        break;
                }
            }
        }


    }
}
