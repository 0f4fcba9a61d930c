/*
 * Receives lifecycle notifications about activities and services, sent with the two monitor
 * actions and carrying a component and a lifecycle method name. Each notification that names a
 * component is forwarded to SystemTransHandlerIS in this app. getMode turns the method name into
 * one of the Utils state constants, which here only feeds the timing log line.
 */
package edu.uci.seal.adaptdroid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdaptDroidMonitorR extends BroadcastReceiver {
    private static final String TAG = "AD.AdaptDroidMonitorR";
    public static final String AD_ACTION_MNTR_ACTIVITY = "edu.uci.seal.adaptdroid.action.MNTR_ACTIVITY";
    public static final String AD_ACTION_MNTR_SERVICE = "edu.uci.seal.adaptdroid.action.MNTR_SERVICE";


    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName compName;
        String action = intent.getAction();
        Log.i(TAG, "Received " + intent);

        switch (action) {
            case AD_ACTION_MNTR_SERVICE:
            case AD_ACTION_MNTR_ACTIVITY:

                // The sender supplies the component as the parcelable extra componentName and the
                // lifecycle method as methodName; a notification without a component is dropped.
                ComponentName component = intent.getParcelableExtra("componentName");
                String methodName = intent.getStringExtra("methodName");
                String mode = getMode(methodName);
// send this information to monitor service

                if(component != null) {
                    String packageName = component.getPackageName();
                    String className = component.getClassName();
                    Log.i(Utils.EvalCompTime, "2. component state change received. package #" + packageName + "# class #" + className + "# mode #" + mode + "#");

// delegate the work to the service
                    compName =
                            new ComponentName(Utils.PACKAGE_NAME,
                                    SystemTransHandlerIS.class.getName());

                    // Clearing the action and naming the component makes the same intent, with its
                    // extras, an explicit start of SystemTransHandlerIS.
                    intent.setAction("");
                    intent.setComponent(compName);

                    context.startService(intent);
                }
                break;
        }
    }

    /**
     * onCreate and onResume both map to RUNNING_STATE, and onDestroy and onStop both map to
     * STOP_STATE. Any other name, such as onStart or onBind, yields the empty string.
     */
    private String getMode(String methodName){

        String mode = "";

        switch (methodName){
            case "onCreate":
            case "onResume":
                mode = Utils.RUNNING_STATE;
                break;

            case "onPause":
                mode = Utils.PAUSE_STATE;
                break;

            case "onDestroy":
                mode = Utils.STOP_STATE;
                break;

            case "onUnbind":
                mode = Utils.UNBINDED_STATE;
                break;

            case "onStop":
                mode = Utils.STOP_STATE;
                break;
        }

        return mode;
    }
}
