/*
 * Handles component state changes on a worker thread. It reads a component's package, class and
 * state from the intent extras and adjusts the running count of navigation or location components
 * kept by Utils. When the component belongs to either group, it sends the counts to PlanIS with
 * the location-mode update action. Only the count for the matched group is filled in; the other
 * extra stays 0.
 */
package edu.uci.seal.adaptdroid;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public class AnalyzeIS extends IntentService {
    private static final String TAG = "AD.Analyze";

    public AnalyzeIS() {
        super("AnalyzeIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.i(TAG, "received intent " + intent);

            //load the component state from the intent
            String componentPackageName = intent.getStringExtra(Utils.COMP_PACKAGE);
            String componentClassName = intent.getStringExtra(Utils.COMP_NAME);
            String componentState = intent.getStringExtra(Utils.COMP_STATE);

            // Any state other than RUNNING_STATE counts as a stop; for example, a PAUSE_STATE
            // change lowers the count by 1.
            int change = Utils.RUNNING_STATE.equals(componentState) ? 1 : -1;

            boolean isKnown  = false;
            // record the change
            int n =0 , l =0;
            // Navigation is checked first, so a component that matches both groups only changes
            // the navigation count.
            if(Utils.isNavigationComp(componentPackageName, componentClassName)){
                isKnown =true;
                n = Utils.updateNumberOfRunningNavComp(change);
            } else if (Utils.isLocComp(componentPackageName, componentClassName)) {
                isKnown =true;
                l = Utils.updateNumberOfRunningLocComp(change);
            }

            Log.i(TAG, "nav || loc " + isKnown + " n=" +n + " l=" + l);
            // Components in neither group are logged and ignored.
            if (isKnown) {
// delegate plan responsibility to plan service
                final Intent planIntent = new Intent(Utils.ACTION_UPDATE_LOCATION_MODE);
                planIntent.putExtra("RUNNING_NAV_COMP", n);
                planIntent.putExtra("RUNNING_LOC_COMP", l);
                planIntent.setComponent(new ComponentName(getPackageName(), PlanIS.class.getName()));

                Log.i(TAG, "send plan " + planIntent);
                this.startService(planIntent);

            }
        }
    }
}
