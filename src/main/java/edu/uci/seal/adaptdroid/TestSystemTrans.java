/*
 * Builds and sends a sample broadcast that carries a startActivity call's parameters as extras,
 * and can log such a broadcast back out. execStartActivityExample fills fixed keys such as
 * methodName, p_intent and p_callingPackage. printIntentPayload reads the same keys, so the two
 * must agree on the names.
 */
package edu.uci.seal.adaptdroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Set;

public class TestSystemTrans {

    private static final String TAG = "AD.TestSystemTrans";

    public static void execStartActivityExample(Context who,
                                        IBinder contextThread, IBinder token, Activity target,
                                        Intent intent, int requestCode, Bundle options) {

        int startFlags = 5;

        int result = 0;
        Intent adaptDroidIntent = new Intent("android.edu.uci.seal.adaptdroid.MONITOR");
        adaptDroidIntent.putExtra("methodName", "startActivity");
        adaptDroidIntent.putExtra("method_result", result);
        adaptDroidIntent.putExtra("p_intent", intent);
        adaptDroidIntent.putExtra("p_callingPackage", "com.android.launcher");
        // Adds the target intent's MIME type, resolved through the sender's content resolver.
        adaptDroidIntent.putExtra("p_resolvedType", intent.resolveTypeIfNeeded(who.getContentResolver()));
        adaptDroidIntent.putExtra("p_requestCode", requestCode);
        adaptDroidIntent.putExtra("p_startFlags", startFlags);
        // The keys of the options bundle are merged into the top-level extras rather than nested,
        // so they sit beside the fixed keys.
        adaptDroidIntent.putExtras(options);
        Log.i(TAG, "send broadcast " + adaptDroidIntent);
        who.sendBroadcast(adaptDroidIntent);

    }


    private static void printIntentPayload(Intent intent) {
        Log.i(TAG, "Received: " + intent.toString());
        String callingPackage = intent.getStringExtra("p_callingPackage");
        int result = intent.getIntExtra("method_result",0);
        Intent sentIntent = intent.getParcelableExtra("p_intent");
        // The p_intent extra must be present, since its categories and component are read
        // directly.
        Set<String> categories = sentIntent.getCategories();
        ComponentName i_componentName = sentIntent.getComponent();

        Log.i(TAG, "callingPackage:" + callingPackage + "\nresult:" + result + "\nsentIntent:" + sentIntent +
        "\ncategories:" + categories + "\nComponentName:" + i_componentName);

        Bundle options = intent.getExtras();
        Log.i(TAG,"PRINT OPTIONS <key value valueType>");
        // This walks every top-level extra, including both the fixed keys and any merged options,
        // and logs each one with its class name. Null values are shown as asterisks.
        for (String key : options.keySet()) {
            Object value = options.get(key);
            Log.d(TAG, String.format("%s %s (%s)", key,
                    value == null ? "****" : value.toString(),
                    value == null ? "*****" : value.getClass().getName()));
        }
        Log.i(TAG,"---------------------------------------------");
    }
}
