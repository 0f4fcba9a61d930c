/*
 * Runs once at process start and sets up shared state before the receivers, services and provider
 * use it. It records the app's package name in Utils, tries to make sure the phone-state and
 * storage permissions are held, and chooses a device identifier. It then passes the application
 * context to Utils.setFirebaseRef.
 */
package edu.uci.seal.adaptdroid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AdaptDroidApplication extends Application {

    private static final String TAG = "AdaptDroidApplication";
    /**
     * Holds a fixed default until onCreate replaces it with the telephony device ID or, when that
     * is null, the ANDROID_ID secure setting.
     */
    protected static  String DEVICE_ID = "Nexus5X";
    private PackageManager pm;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because ADPackageR and AdaptDroidMonitorR read Utils.PACKAGE_NAME to
        // recognize or address this app.
        Utils.PACKAGE_NAME = getPackageName();
/* Check permission; if it is denied, grant it directly through the package manager
* */

        pm = getPackageManager();
        Log.i(TAG, "AdaptDroidApplication:onCreate check permission");

        // Only READ_PHONE_STATE is checked. When it is denied, all three permissions are granted
        // through PackageManager.grantRuntimePermission, which the platform allows only for
        // callers that hold the permission to grant runtime permissions.
        if(checkPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            Log.i(TAG, "AdaptDroidApplication:onCreate permission READ_PHONE_STATE has granted");
            pm.grantRuntimePermission(getPackageName(), Manifest.permission.READ_PHONE_STATE, Process.myUserHandle());
            pm.grantRuntimePermission(getPackageName(), Manifest.permission.READ_EXTERNAL_STORAGE, Process.myUserHandle());
            pm.grantRuntimePermission(getPackageName(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myUserHandle());
        }

        TelephonyManager mngr = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, which is why the permission step runs first.
        DEVICE_ID = mngr.getDeviceId();
        Log.i(TAG, "DEVICE_ID: " + DEVICE_ID);
        if(DEVICE_ID == null) {
            DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, "Unique Android ID " + DEVICE_ID);
        }

        Utils.setFirebaseRef(getApplicationContext());

    }



    /**
     * Thin wrapper around Context.checkSelfPermission that returns PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    private int checkPermission(String permissionName) {
        return checkSelfPermission(permissionName);
    }
}
