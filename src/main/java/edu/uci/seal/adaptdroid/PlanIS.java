/*
 * Handles intents as an IntentService. For the location-mode update action it picks a mode from
 * two counts in the extras and forwards the same intent to ExecuteIS with that mode added; other
 * actions are ignored.
 */
package edu.uci.seal.adaptdroid;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

public class PlanIS extends IntentService {

    private static final String TAG = "AD.Plan";

    public PlanIS() {
        super("PlanIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if( intent != null ) {
            String action = intent.getAction();

            switch( action ) {
                case Utils.ACTION_UPDATE_LOCATION_MODE:

                    int navigation = intent.getIntExtra("RUNNING_NAV_COMP", 0);
                    int location = intent.getIntExtra("RUNNING_LOC_COMP", 0);
                    int mode = Integer.MIN_VALUE;

                    // pick the location mode from the running navigation and location component counts
                    if( navigation == 0 && location == 0 ) {
                        mode = 0;
                    } else {
                        if( navigation >= location ) {
                            mode = 3;
                        } else {
                            mode = 2;
                        }
                    }
                    if( mode != Integer.MIN_VALUE ) {
                        // delegate to ExecuteIS with the chosen location mode
                        intent.setComponent(new ComponentName(getPackageName(), ExecuteIS.class.getName()));
                        intent.putExtra("LOCATION_MODE", mode);
                        startService(intent);
                    }
                    break;

            }
        }
    }
}
