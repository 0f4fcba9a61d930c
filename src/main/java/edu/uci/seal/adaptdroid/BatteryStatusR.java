/*
 * Turns battery and power broadcasts into a short status string and stores it through
 * Utils.updateDeviceBatteryStatus. On power disconnection it reads the current charge level and
 * records BATTERY_OKAY above 25 percent and BATTERY_LOW otherwise. Every other action is recorded
 * by its name with the common prefixes removed.
 */
package edu.uci.seal.adaptdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryStatusR extends BroadcastReceiver {
    private static final String TAG = "AD.BatteryStatusR";

    int low_battery = 15;

    @Override
    public void onReceive(Context context, Intent intent) {
        String batteryStatus = intent.getAction();

        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
// check battery level
            BatteryManager mBatteryManager =
                    (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            int batLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Log.i(TAG, "BATTERY_PROPERTY_CAPACITY = " + batLevel );

            // For example, a reading of 26 gives BATTERY_OKAY, while 25 gives BATTERY_LOW.
            if(batLevel > 25){
                batteryStatus = "BATTERY_OKAY";
            } else {
                batteryStatus = "BATTERY_LOW";
            }
            Utils.updateDeviceBatteryStatus(context, batteryStatus);
        }
        else {
            // For example, android.intent.action.BATTERY_LOW becomes BATTERY_LOW, and
            // android.intent.action.ACTION_POWER_CONNECTED becomes POWER_CONNECTED.
            batteryStatus= batteryStatus.replace("android.intent.action.", "").replace("ACTION_", "");
            Log.i(TAG, "battery status updated to " + batteryStatus);
            Utils.updateDeviceBatteryStatus(context, batteryStatus);
        }

    }
}
