/*
 * Gathers one app's analysis results: package name, display name, APK file, category, version,
 * mode, components, intents, content providers, several permission sets, energy APIs, the
 * dexClassLoaderUsage string and app-defined permissions. Components arrive as a set through
 * setComponents, which Jackson ignores. setComponentMap() then copies them into a map keyed by
 * Utils.processFirebasePath of each name, and Jackson writes that map under "components". Callers
 * must run setComponents before setComponentMap(), or the map stays empty.
 */
package edu.uci.seal.adaptdroid.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import edu.uci.seal.adaptdroid.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Jackson writes the listed properties first, in this order; unlisted ones such as category and
 * versionCode come after them.
 */
@JsonPropertyOrder({"package", "name","apkFile", "mode", "components", "intents", "contentProviders",
        "usesPermissions", "actuallyUsesPermissions", "requiredPermissions", "EnergyAPIs"
})
public class PackageModel implements Serializable {
    private static final String TAG = "AD.PackageModel";
    private String packageName;
    private String category;
    private String apkFile;
    private String versionCode;
    private String versionName;
    private String name;
    // Starts at Utils.STOP_STATE like each Component's mode; only setMode changes it here.
    private String mode = Utils.STOP_STATE;

    // Kept out of JSON; the same components reach the output through componentMap under the
    // "components" key.
    @JsonIgnore
    private Set<Component> components;

    // Starts as an empty map and is filled only by setComponentMap(). Entries are never removed,
    // so a second call after a new setComponents keeps the old components and overwrites any with
    // the same processed name.
    @JsonProperty("components")
    private Map<String, Component> componentMap = new HashMap<>();

    @JsonProperty("intents")
    private Set<Intent> intents;

    @JsonProperty("contentProviders")
    private Set<ContentProvider> ContentProviders;
    // Like intents, content providers and energy APIs, the permission sets stay null until set, so
    // their getters can return null.
    private Set<String> appUsesPermissions;

    private Set<String> appActuallyUsesPermissions;


    private Set<String> appRequiredPermissions;

    private Set<EnergyAPI> EnergyAPIs;

    private String dexClassLoaderUsage;
    private Set<String> appDefnedPermissions;



    public Set<String> getAppDefnedPermissions() {
        return appDefnedPermissions;
    }

    public void setAppDefnedPermissions(Set<String> appDefnedPermissions) {
        this.appDefnedPermissions = appDefnedPermissions;
    }

    public String getDexClassLoaderUsage() {
        return dexClassLoaderUsage;
    }

    public void setDexClassLoaderUsage(String dexClassLoaderUsage) {
        this.dexClassLoaderUsage = dexClassLoaderUsage;
    }

    public static String getTAG() {
        return TAG;
    }

    public Set<String> getAppUsesPermissions() {
        return appUsesPermissions;
    }

    public void setAppUsesPermissions(Set<String> appUsesPermissions) {
        this.appUsesPermissions = appUsesPermissions;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Map<String, Component> getComponentMap() {
        return componentMap;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setComponentMap(Map<String, Component> componentMap) {
    }

    // Puts each non-null component under Utils.processFirebasePath of its name. When two
    // components give the same key, the one iterated later replaces the earlier, so the map can
    // hold fewer entries than the set. A null components set leaves the map unchanged.
    public void setComponentMap() {
        Log.i("SetComponent", "adding comonents Map...");
        if(this.components!=null) {
            for (Component c : this.components) {
                if (c != null) {
                    Log.i("SetComponent", "component " + c.getName());
                    this.componentMap.put(Utils.processFirebasePath(c.getName()), c);
                }
            }
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Set<Intent> getIntents() {
        return intents;
    }

    public void setIntents(Set<Intent> intents) {
        this.intents = intents;
    }

    public Set<Component> getComponents() {
        return components;
    }

    public void setComponents(Set<Component> components) {
        this.components = components;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }


    public String getApkFile() {
        return apkFile;
    }

    public void setApkFile(String apkFile) {
        this.apkFile = apkFile;
    }

    public Set<ContentProvider> getContentProviders() {
        return ContentProviders;
    }

    public void setContentProviders(Set<ContentProvider> contentProviders) {
        ContentProviders = contentProviders;
    }

    public Set<String> getAppActuallyUsesPermissions() {
        return appActuallyUsesPermissions;
    }

    public void setAppActuallyUsesPermissions(Set<String> appActuallyUsesPermissions) {
        this.appActuallyUsesPermissions = appActuallyUsesPermissions;
    }


    public Set<EnergyAPI> getEnergyAPIs() {
        return EnergyAPIs;
    }

    public void setEnergyAPIs(Set<EnergyAPI> energyAPIs) {
        EnergyAPIs = energyAPIs;
    }


    public Set<String> getAppRequiredPermissions() {
        return appRequiredPermissions;
    }

    public void setAppRequiredPermissions(Set<String> appRequiredPermissions) {
        this.appRequiredPermissions = appRequiredPermissions;
    }

    // Prints both components and componentMap, so each mapped component appears twice; category,
    // version fields, mode, dexClassLoaderUsage and appDefnedPermissions are left out.
    public String toString() {
        return "<packageName>" + packageName
                + "\n<apkFile>" + apkFile
                + "\n<name>" + name
                + "\n<components>" + components
                + "\n<intents>" + intents
                + "\n<ContentProviders>" + ContentProviders
                + "\n<usesPermissions>" + appUsesPermissions
                + "\n<actuallyUsesPermissions>" + appActuallyUsesPermissions
                + "\n<requiredPermissions>" + appRequiredPermissions
                + "\n<EnergyAPIs>" + EnergyAPIs
                + "\n<componentMap>"+componentMap
        ;
    }

    // Marks the first activity whose filters' text contains Intent.ACTION_MAIN as running, then
    // stops, so at most one component changes. Unlike Component.setIntentFilters, it matches the
    // action string anywhere in the filters' toString output, not only among actions.
    private void setRunningComponent(){
        if(this.components!=null) {
            for (Component c : this.components) {
                if(c!=null){
                    if(Utils.ACTIVITY_TYPE.equals(c.getType())){
                        if(c.IntentFilters!=null && c.IntentFilters.toString().contains(android.content.Intent.ACTION_MAIN)){
                            c.setMode(Utils.RUNNING_STATE);
                            break;
                        }
                    }
                }
            }
        }
    }

}
