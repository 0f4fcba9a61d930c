/*
 * Stand-in for the modified platform's android.edu.uci.seal.model.ActivityManagerListener, which the
 * device's activity manager calls: only the callbacks that the README example calls.
 */
package android.edu.uci.seal.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public interface ActivityManagerListener {
    void onStartActivity(String callingPackage, Intent intent, String resolvedType,
                         IBinder resultTo, String resultWho, int requestCode, int flags,
                         Bundle options);

    int onBroadcastIntent(Intent intent, String resolvedType, int resultCode, String resultData,
                          Bundle resultExtras, String[] requiredPermissions, int appOp,
                          Bundle options, boolean serialized, boolean sticky, int userId);
}
