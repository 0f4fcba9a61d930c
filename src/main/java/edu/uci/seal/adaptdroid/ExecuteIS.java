/*
 * Applies a planned location mode on a worker thread. Given the update-location-mode action and a
 * LOCATION_MODE extra, it compares the requested mode with the current secure setting. Only if
 * they differ does it broadcast a mode-changing notice and then write the new value.
 */
package edu.uci.seal.adaptdroid;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class ExecuteIS extends IntentService {

    private final static String TAG = "AD.Execute";
    private static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    private static final String NEW_MODE_KEY = "NEW_MODE";
    private static final String MODE_CHANGING_ACTION = "com.android.settings.location.MODE_CHANGING";

    public ExecuteIS() {
        super("ExecuteIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();

            switch (action) {
                case Utils.ACTION_UPDATE_LOCATION_MODE:
                    // Integer.MIN_VALUE marks a missing extra, because valid location modes are
                    // small non-negative constants; a request without the extra does nothing.
                    final int locationMode = intent.getIntExtra("LOCATION_MODE", Integer.MIN_VALUE);
                    if (locationMode != Integer.MIN_VALUE){
                        // An unset value is read as LOCATION_MODE_OFF.
                        final int currentMode = Settings.Secure.getInt(getContentResolver(),
                                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

                        // Equal modes skip the broadcast and the write; for example, current 3 and
                        // requested 3 only reach the log.
                        if (currentMode != locationMode){
                            // notify that the location mode is changing
                            final Intent modeChangingIntent = new Intent(MODE_CHANGING_ACTION);
                            modeChangingIntent.putExtra(CURRENT_MODE_KEY, currentMode);
                            modeChangingIntent.putExtra(NEW_MODE_KEY, locationMode);
                            // The notice goes out before the write, only to receivers holding
                            // WRITE_SECURE_SETTINGS, and carries the old and new modes. Writing
                            // the secure setting itself also needs that permission.
                            sendBroadcast(modeChangingIntent, Manifest.permission.WRITE_SECURE_SETTINGS);

                            // write the new mode
                            Settings.Secure.putInt(getContentResolver(),
                                    Settings.Secure.LOCATION_MODE, locationMode);
                        }
                        // Logged whether or not the mode actually changed.
                        Log.i(TAG, "location has changes from " +currentMode  + " to " + locationMode);
                    }
                    break;
            }
        }
    }
}
