/*
 * Receives the two monitor-payload broadcasts and hands each received intent, extras included, to
 * MntrPayloadS in this app, so the receiver itself does no processing.
 */
package edu.uci.seal.adaptdroid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ADMntrPayloadR extends BroadcastReceiver {
    public static final String AD_ACTION_MNTR_ACTIVITY_PAYLOAD = "edu.uci.seal.adaptdroid.action.MNTR_ACTIVITY_PAYLOAD";
    public static final String AD_ACTION_MNTR_SERVICE_PAYLOAD = "edu.uci.seal.adaptdroid.action.MNTR.SERVICE_PAYLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action falls through and nothing is started.
        switch (action){
            case AD_ACTION_MNTR_ACTIVITY_PAYLOAD:
            case AD_ACTION_MNTR_SERVICE_PAYLOAD:
// delegate the work to the service
                ComponentName compName =
                        new ComponentName(context.getPackageName(),
                                MntrPayloadS.class.getName());

                // Clearing the action and naming the component turns the received broadcast into
                // an explicit start of MntrPayloadS, and the original extras travel with it.
                intent.setAction("");
                intent.setComponent(compName);

                context.startService(intent);
                break;
        }
    }
}
