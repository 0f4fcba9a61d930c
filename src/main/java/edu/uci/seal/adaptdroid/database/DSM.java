package edu.uci.seal.adaptdroid.database;

import android.util.Log;

import edu.uci.seal.adaptdroid.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the static app and component sets used by knownComps; both stay null until readDsmEcaRules
 * runs.
 */
public class DSM {


    static Set<String> dsmApps;
    static Set<String> dsmComponents ;


    /**
     * Currently resets both sets to empty, so after this call no package counts as a dsm app.
     */
    public static void readDsmEcaRules(){
        // TODO: load all apps and components
        dsmComponents = new HashSet<>(  );
        dsmApps = new HashSet<>(  );
    }


    /*
    Rule #1
    If the transaction is coming from a dsm app and the callerComp is unknown to dsm, stop.
     */
    private static boolean isDsmApp(String appPackageName){
        // dsmApps could be null if it is not loaded yet.
        if( dsmApps == null || Utils.PACKAGE_NAME.equals( appPackageName ) )
            return false;
        // Reached only with a non-null set and a package other than this app's own.
        return dsmApps.contains( appPackageName );
    }
    /**
     * Returns false only when the caller is a dsm app and either the caller or the callee
     * component is absent from dsmComponents; every other case passes.
     */
    public static boolean knownComps(String callerPkg,String callerComp, String calleePkg, String calleeComp, String action){
        // Rule #1
        Log.i(Utils.ADTAG+".DSM",
                callerPkg+" / "+callerComp+" / "+calleePkg+" / "+calleeComp);
        if( isDsmApp(callerPkg) ) {
            if( !dsmComponents.contains(callerComp) ||
                    !dsmComponents.contains(calleeComp) )
                return false;
        }

        return true;
    }
}
