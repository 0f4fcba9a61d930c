/*
 * Holds one app component's data: its name, package, type, exported flag, read and write
 * permissions and intent filters, plus analysis results such as permissions found in code,
 * propagated permissions and sensitive flows. It also holds a mode string that starts at
 * Utils.STOP_STATE. setIntentFilters switches that mode to Utils.RUNNING_STATE when an activity's
 * filters declare the MAIN action, so it depends on type having been set first. PackageModel keeps
 * these in a set and indexes them by processed name. Jackson maps the class through its getters
 * and setters.
 */
package edu.uci.seal.adaptdroid.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import edu.uci.seal.adaptdroid.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Component implements Serializable {
    /**
     * Log tag used by setIntentFilters when it reports activities, filters and actions.
     */
    private static final String TAG = "AD.Component";
    String name;
    String packageName;
    String type;
    boolean exported;
    String readPrm;
    String writePrm;
    /**
     * Kept apart from requiredPrms below: getRequiredPermissions, setRequiredPermissions and
     * setPermissions all read or replace this list, while requiredPrms has its own accessors and
     * is not printed by toString.
     */
    private ArrayList<String> requiredPermissions = new ArrayList<String>();
    private Set<String> actuallyUsedPermissions = new HashSet<>();
    private Set<String> requiredPrms = new HashSet<>();
    ArrayList<IntentFilter> IntentFilters = new ArrayList<IntentFilter>();
    List<SensitiveFlow> sensitiveFlows;
    List<String> sourceCodePrms = new ArrayList<String>();
    Set<String> PropagatedPermissions = new HashSet<String>(); //direct and indirect permissions
    String simpleName;
    /**
     * Every component starts stopped; only setIntentFilters and setMode change this.
     */
    String mode = Utils.STOP_STATE;

    /**
     * The getters hand back the field itself, so a caller that adds to the returned set or list
     * changes this component.
     */
    public Set<String> getActuallyUsedPermissions() {
        return actuallyUsedPermissions;
    }

    public Set<String> getRequiredPrms() {
        return requiredPrms;
    }

    public void setRequiredPrms(Set<String> requiredPrms) {
        this.requiredPrms = requiredPrms;
    }

    public void setActuallyUsedPermissions(Set<String> actuallyUsedPermissions) {
        this.actuallyUsedPermissions = actuallyUsedPermissions;
    }
    public void setRequiredPermissions(ArrayList<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
    }

    public ArrayList<IntentFilter> getIntentFilters() {
        return IntentFilters;
    }

    /**
     * Replaces the filter list and, for activities only, marks the component running if any filter
     * lists Intent.ACTION_MAIN among its actions. type must already be set, because a null or
     * non-activity type skips the scan. A list with no MAIN action leaves mode as it was rather
     * than resetting it. For activities the list and each filter's actions must be non-null, since
     * both are iterated without checks.
     */
    public void setIntentFilters(ArrayList<IntentFilter> intentFilters) {
        IntentFilters = intentFilters;
        if(Utils.ACTIVITY_TYPE.equals(type)){
            Log.i(TAG, "activity component");
            // The label lets the first MAIN match end both loops; for filters [[VIEW],[MAIN,X]]
            // the scan reads VIEW, then MAIN, and stops before X.
            outerloop:
            for(IntentFilter filter: intentFilters){
                Log.i(TAG, "intent-filter ");
                for(String action: filter.actions){
                    Log.i(TAG, "action "+action);
                    if(android.content.Intent.ACTION_MAIN.equals(action)){
                        Log.i(TAG, "main component is running " + this.name);
                        this.mode=Utils.RUNNING_STATE;
                        break outerloop;
                    }
                }
            }
        }
    }
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<String> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * Replaces the same list as setRequiredPermissions.
     */
    public void setPermissions(ArrayList<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
    }

    public Set<String> getPropagatedPermissions() {
        return PropagatedPermissions;
    }

    public void setPropagatedPermissions(Set<String> propagatedRequiredPrms) {
        this.PropagatedPermissions = propagatedRequiredPrms;
    }


    public String getReadPrm() {
        return readPrm;
    }

    public void setReadPrm(String readPrm) {
        this.readPrm = readPrm;
    }

    public List<SensitiveFlow> getSensitiveFlows() {
        return sensitiveFlows;
    }

    public void setSensitiveFlows(List<SensitiveFlow> sensitiveFlows) {
        this.sensitiveFlows = sensitiveFlows;
    }

    public List<String> getSourceCodePrms() {
        return sourceCodePrms;
    }

    public void setSourceCodePrms(List<String> sourceCodePrms) {
        this.sourceCodePrms = sourceCodePrms;
    }

    public String getWritePrm() {
        return writePrm;
    }

    public void setWritePrm(String writePrm) {
        this.writePrm = writePrm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * Leaves out packageName, simpleName, mode, actuallyUsedPermissions and requiredPrms; the
     * "requiredPrms" label prints the requiredPermissions list.
     */
    public String toString() {
        return "Component ["
                + "name:" + name + ",type:"
                + type + ",exported:"
                + exported + ",readPrm:"
                + readPrm + ",writePrm:"
                + writePrm + "\nrequiredPrms:"
                + requiredPermissions + "\nintentFilters:"
                + IntentFilters + "\nsourceCodePrms:"
                + sourceCodePrms + "\npropagatedRequiredPrms:"
                + PropagatedPermissions + "\nsensitiveFlows:"
                + sensitiveFlows +
        "]";
    }

    @JsonIgnore
    public String getPermissionsStr()
    {
        return null;
    }

    @JsonIgnore
    public Set<String> getDirectAndIndirectPermissions()
    {
        return null;
    }

    @JsonIgnore
    public boolean isExportedComponent(){
        return true;
    }
}
