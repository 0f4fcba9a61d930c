package edu.uci.seal.adaptdroid;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import edu.uci.seal.adaptdroid.database.ICCpayload;
import edu.uci.seal.adaptdroid.database.ICCpayloads;

/**
 * Stores each ICC payload that ADMntrPayloadR hands over: the sent intent (p_intent) with the
 * calling details read from the report's extras.
 */
public class MntrPayloadS extends IntentService {

    private static final String TAG = "AD.MntrPayloadS";

    public MntrPayloadS() {
        super("MntrPayloadS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped, so nothing is stored for it.
        if (intent != null) {
            Intent sentIntent = intent.getParcelableExtra("p_intent");
            Log.i(TAG, "payload received " + sentIntent);
            // The whole extras bundle is kept with the payload, so the caller's package and
            // component, the component type and the method name travel with p_intent.
            ICCpayloads.add(new ICCpayload(sentIntent, intent.getExtras()));
        }
    }
}
