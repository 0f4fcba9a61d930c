/*
 * Handles package-added and package-removed intents one at a time on the IntentService worker
 * thread. The package name comes from the PACKAGE_NAME extra, not from the intent's data. For an
 * added package that is not yet stored, extractModel reads its activities, services, receivers and
 * providers from the PackageManager, and addComponents turns each into a Component tagged with its
 * kind; Utils.insertAppModel then stores the whole model. A removed package goes to
 * Utils.deleteApp.
 */
package edu.uci.seal.adaptdroid;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import edu.uci.seal.adaptdroid.model.Component;
import edu.uci.seal.adaptdroid.model.PackageModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the app models in step with the installed packages: an added package gets its model (the
 * app and its components) stored once, a removed one is deleted with its components.
 */
public class ModelExtractorS extends IntentService {

    private static final String TAG = "AD.ModelExtractorS";

    public ModelExtractorS() {
        super("ModelExtractorS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String packageName = intent.getStringExtra("PACKAGE_NAME");
            String action = intent.getAction();
            Log.i(Utils.EvalPkgTime, "3. package #" + packageName + "# " + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The existence check makes a repeated added intent for a stored package store
                // nothing; RuntimeModelTest sends the broadcast twice and expects one app row.
                if (!Utils.appExists(this, packageName)) {
                    PackageModel model = extractModel(packageName);
                    // Null means the package was not found, for example because it was removed
                    // before this intent was handled; nothing is stored then.
                    if (model != null) {
                        Utils.insertAppModel(this, model);
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Utils.deleteApp(this, packageName);
            }
        }
    }

    private PackageModel extractModel(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Without these four GET_ flags the component arrays in PackageInfo are left null.
            // Even with them, a package with no component of a kind still yields null, which
            // addComponents skips.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            PackageModel model = new PackageModel();
            model.setPackageName(packageName);
            model.setName(String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
            Set<Component> components = new HashSet<>();
            addComponents(components, info.activities, Utils.ACTIVITY_TYPE);
            addComponents(components, info.services, Utils.SERVICE_TYPE);
            addComponents(components, info.receivers, Utils.RECEIVER_TYPE);
            addComponents(components, info.providers, Utils.PROVIDER_TYPE);
            model.setComponents(components);
            return model;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "package " + packageName + " is not installed");
            return null;
        }
    }

    /**
     * Sets only name and type, with no intent filters; RuntimeModelTest expects components stored
     * this way to read as mode stopped.
     */
    private static void addComponents(Set<Component> components, ComponentInfo[] infos, String type) {
        if (infos != null) {
            for (ComponentInfo info : infos) {
                Component component = new Component();
                component.setName(info.name);
                component.setType(type);
                components.add(component);
            }
        }
    }
}
