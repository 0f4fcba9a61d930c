/*
 * Receives reports of lifecycle callbacks for components and records each one as a state change.
 * onHandleIntent maps the reported method name to a state and a component type and stores the
 * component and state in the local database. It then dispatches to a per-callback handler that
 * pushes the same update through the Firebase reference. For components that Utils classes as
 * navigation or location components, resume and stop reports are also forwarded to AnalyzeIS. The
 * context and Firebase reference are static and are refreshed on every intent before any handler
 * uses them.
 */
package edu.uci.seal.adaptdroid;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.firebase.client.Firebase;

public class SystemTransHandlerIS extends IntentService {

    private static final String TAG = "AD.SysTransHndlrIS";
    private static Context mContext;
    private static Firebase mFirebaseRef;

    public SystemTransHandlerIS() {
        super("SystemTransHandlerIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When the global flag is set, the intent is only logged and no state is stored.
        if (Utils.disable_adaptdroid) {
            Log.i(TAG, this.getClass().getName() + " ArchitectureManager is disabled");
        }
        else {
            mContext = getApplicationContext();
            mFirebaseRef = Utils.getFirebaseRef(mContext);

            String methodName = intent.getStringExtra("methodName");
            // Permission grant and revoke reports give an empty mode and an empty type. These are
            // still stored and logged, and the switch below then does nothing for them.
            String mode = getMode(methodName);
            ComponentName componentName = intent.getParcelableExtra("componentName");

            // add component name and mode to the DB
            Utils.updateComponentDB(mContext,componentName,mode);
            Log.i(Utils.EvalCompTime, "3. component pkg #"+componentName.getPackageName() +
                    "# class #" + componentName.getClassName() +
                    "# type #" + getType(methodName) +
                    "# state #" + mode +
                    "# stored in the DB.");

            switch (methodName) {
                case "onPause":
                    onPauseActivity(intent, componentName, mode);
                    break;
                case "onStop":
                    onStopActivity(intent, componentName, mode);
                    break;
                case "onResume":
                    onResumeActivity(intent, componentName, mode);
                    break;
                case "onCreate":
                    onServiceCreated(intent,componentName,mode);
                    break;
                case "onDestroy":
                    onServiceDestroyed(intent,componentName,mode);
                    break;
                case "onUnbind":
                    onServiceUnbind(intent,componentName,mode);
                    break;
                case "grantRuntimePermission":
                    break;
                case "revokeRuntimePermission":
                    break;
            }
        }
    }

    /**
     * onCreate and onResume both mean running, and onStop and onDestroy both mean stopped, so an
     * activity stop and a service destroy store the same state. Only onPause and onUnbind have
     * states of their own.
     */
    private String getMode(String methodName){
            String mode = "";
            switch (methodName) {
                case "onResume":
                    mode = Utils.RUNNING_STATE;
                    break;
                case "onCreate":
                    mode = Utils.RUNNING_STATE;
                    break;
                case "onPause":
                    mode = Utils.PAUSE_STATE;
                    break;
                case "onStop":
                    mode = Utils.STOP_STATE;
                    break;
                case "onDestroy":
                    mode = Utils.STOP_STATE;
                    break;
                case "onUnbind":
                    mode = Utils.UNBINDED_STATE;
                    break;
            }
            return mode;
    }

    /**
     * The type comes from the callback name alone: onResume, onPause and onStop are treated as
     * activity callbacks, and onCreate, onDestroy and onUnbind as service callbacks.
     */
    private String getType(String methodName){
        String type = "";
        switch (methodName) {
            case "onResume":
                type = Utils.ACTIVITY_TYPE;
                break;
            case "onPause":
                type = Utils.ACTIVITY_TYPE;
                break;
            case "onStop":
                type = Utils.ACTIVITY_TYPE;
                break;
            case "onCreate":
                type = Utils.SERVICE_TYPE;
                break;
            case "onDestroy":
                type = Utils.SERVICE_TYPE;
                break;
            case "onUnbind":
                type = Utils.SERVICE_TYPE;
                break;
        }
        return type;
    }

    /**
     * AnalyzeIS is started with the package, class and new state only when either Utils check
     * matches. Other components cause no extra work.
     */
    private void updateLocationMode(ComponentName componentName, String compMode){
        if (Utils.isNavigationComp (componentName.getPackageName(), componentName.getClassName()) ||
                Utils.isLocComp(componentName.getPackageName(),componentName.getClassName())) {
            Intent in = new Intent(this, AnalyzeIS.class);
            in.putExtra(Utils.COMP_PACKAGE, componentName.getPackageName());
            in.putExtra(Utils.COMP_NAME, componentName.getClassName());
            in.putExtra(Utils.COMP_STATE, compMode);
            startService(in);
        }
    }


    /**
     * All three service handlers make the same update with SERVICE_TYPE and differ only in the
     * compMode they pass on.
     */
    private void onServiceUnbind(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(), mFirebaseRef, componentName, compMode, Utils.SERVICE_TYPE);
    }

    private void onServiceCreated(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(), mFirebaseRef, componentName, compMode, Utils.SERVICE_TYPE);
    }

    private void onServiceDestroyed(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(), mFirebaseRef, componentName, compMode, Utils.SERVICE_TYPE);
    }

    /**
     * Only resume and stop notify AnalyzeIS. A pause updates the component record alone.
     */
    private void onResumeActivity(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(), mFirebaseRef, componentName, compMode, Utils.ACTIVITY_TYPE);
        updateLocationMode(componentName,compMode);
    }

    private void onPauseActivity(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(),mFirebaseRef, componentName, compMode, Utils.ACTIVITY_TYPE);
    }

    private void onStopActivity(Intent intent, ComponentName componentName, String compMode) {
        Utils.updateComponent(getApplicationContext(), mFirebaseRef, componentName, compMode, Utils.ACTIVITY_TYPE);
        updateLocationMode(componentName, compMode);
    }



}
