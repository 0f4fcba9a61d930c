/*
 * Implements the activity manager listener interface so that every callback writes an info line to
 * the log under one tag, and onStartActivity also shows a long toast naming the intent. The only
 * state is the context given to the constructor. That context is used for the toast and, when the
 * object is finalized, to send a broadcast with a fixed action. Receivers filtering for that
 * action can learn that the listener has been collected. The two callbacks that return an int
 * always return 0.
 */
package edu.uci.seal.adaptdroid;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.edu.uci.seal.model.ActivityManagerListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Implementation of ActivityManagerListener that logs the activity manager events it is notified of
 * (activities, services, receivers etc...).
 */
public class MyActivityManagerListener implements ActivityManagerListener{

   /**
    * Shared by every log call in this class, so filtering logcat on this tag shows all of the
    * listener's activity.
    */
   private static final String TAG = "(MH)MyAcMgr";

   /**
    * Set once by the constructor and never replaced; it must still be usable when onStartActivity
    * shows its toast and when finalize sends its broadcast.
    */
   private Context context;

   public MyActivityManagerListener(Context context) {
      this.context = context;
      Log.i(TAG , "MyActivityManagerListener object has created .....");
   }

   /**
    * Logs on every call, so any string concatenation or logging of this object also adds a line
    * under the tag.
    */
   @Override
   public String toString() {
      Log.i(TAG , "MyActivityManagerListener toString ");
      return "Local ActivityManagerListener ....";
   }

   /**
    * The only callback that gives visible feedback: it logs the intent and shows it in a long
    * toast through the stored context.
    */
   public void onStartActivity(String callingPackage, Intent intent, String resolvedType,
                               IBinder resultTo, String resultWho, int requestCode, int flags,
                               Bundle options) {
      Log.i(TAG , "MyActivityManagerListener onStartActivity " + intent);
      Toast.makeText(context, "onStartActivity " + intent, Toast.LENGTH_LONG).show();
   }

   /**
    * This and the remaining callbacks log the same fixed text without their arguments, so the log
    * shows that a callback ran but not which one or with what data.
    */
   public void onStartActivityAsUser(String callingPackage, Intent intent, String resolvedType,
                                    IBinder resultTo, String resultWho,  int requestCode, int flags,
                                    Bundle options, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
    public void onStartActivityAsCaller(String callingPackage, Intent intent, String resolvedType,
                                        IBinder resultTo, String resultWho,  int requestCode, int flags,
                                        Bundle options, boolean ignoreTargetSecurity, int userId){
        Log.i(TAG , "MyActivityManagerListener ");
    }
   public void onStartActivityAndWait(String callingPackage, Intent intent, String resolvedType,
                                      IBinder resultTo, String resultWho,  int requestCode, int flags,
                                      Bundle options, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onStartActivityWithConfig(String callingPackage, Intent intent, String resolvedType,
                                         IBinder resultTo, String resultWho, int requestCode, int flags,
                                         Configuration config, Bundle options, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onStartActivityIntentSender(IntentSender intent, Intent fillInIntent, String resolvedType,
                                           IBinder resultTo, String resultWho, int requestCode,
                                           int flagsMask, int flagsValues, Bundle options) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onStartVoiceActivity(String callingPackage, int callingPid, int callingUid, Intent intent,
                                    String resolvedType, int flags, Bundle options, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onRegisterReceiver(String callerPackage, IntentFilter filter, String permission, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onUnregisterReceiver() {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   /**
    * Returns 0 whatever the arguments are; the broadcast's data is neither read nor changed here.
    */
   public int onBroadcastIntent(Intent intent, String resolvedType, int resultCode, String resultData,
                                Bundle resultExtras, String[] requiredPermissions, int appOp,
                                Bundle options, boolean serialized, boolean sticky, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
      return 0;
   }

   public void onUnbroadcastIntent(Intent intent, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onFinishReceiver(String who, Bundle extras, boolean abortBroadcast, int flags) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onActivityIdle(IBinder token, Configuration config, boolean stopProfiling) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onActivityResumed(IBinder token) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onActivityPaused(IBinder token) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onActivityStopped(IBinder token, Bundle icicle, PersistableBundle persistentState,
                                 CharSequence description) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onActivitySlept(IBinder token) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onActivityDestroyed(IBinder token) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onAddAppTask(IBinder activityToken, Intent intent, ActivityManager.TaskDescription description,
                            Bitmap thumbnail) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onStartService(ComponentName className, Intent service, String resolvedType,
                              String callingPackage, int callingUserId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onStopService(Intent service, String resolvedType, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onStopServiceToken(ComponentName className, IBinder token, int startId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onSetServiceForeground(ComponentName className, IBinder token, int id,
                                      Notification notification, boolean removeNotification) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   /**
    * Like onBroadcastIntent, returns a constant 0 and only logs.
    */
   public int onBindService(IBinder token, Intent service, String resolvedType, int processState,
                            String callingPackage, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
      return 0;
   }
   public void onPublishService(IBinder token, Intent intent, IBinder service) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onUnbindFinished(Intent intent, boolean doRebind) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   /**
    * The process-kill and crash callbacks from here down only log; no pid, package or reason is
    * recorded.
    */
   public void onKillPids(int[] pids, String reason, boolean secure) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onKillBackgroundProcesses(String packageName, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onForceStopPackage(String packageName, int userId) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onKillApplicationWithAppId(String pkg, int appId, String reason) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onKillApplicationProcess(String processName, int uid) {
      Log.i(TAG , "MyActivityManagerListener ");
   }
   public void onCrashApplication(int uid, int initialPid, String packageName, String message) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   public void onKillUid(int appId, int userId, String reason) {
      Log.i(TAG , "MyActivityManagerListener ");
   }

   /**
    * Runs only when the garbage collector finalizes the object, so there is no fixed time for it.
    * The superclass's finalize runs first, then the log line, then the broadcast.
    */
   @Override
   public void finalize() throws Throwable {
      super.finalize();
      Log.i(TAG , "MyActivityManagerListener killed .....");

      Intent receiver = new Intent();
      // The intent has an action and no component, so it reaches any receiver registered for this
      // action; a receiver's filter must match this string exactly.
      receiver.setAction("edu.uci.seal.adaptdroid.ActivityMgrListenerKilled");
      context.sendBroadcast(receiver);
   }
}
