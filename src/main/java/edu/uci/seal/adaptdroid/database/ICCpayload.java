/*
 * Captures one inter-component transaction: the sent intent plus caller details read from an
 * extras bundle, stamped with the time the object was built. The constructor derives a one-letter
 * callee type code from the component type. toString flattens the caller, the callee, the intent
 * fields and every intent extra into a single semicolon-separated line.
 */
package edu.uci.seal.adaptdroid.database;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import edu.uci.seal.adaptdroid.Utils;

import java.util.Date;
import java.util.Set;

public class ICCpayload {

    private Intent sentIntent;
    private Date transDate;
    private String callerPkg;
    private String callerComp;
    private String componentType;
    private String methodName;
    private String calleeCompTypeAbr;

    /**
     * Reads the caller and call details from fixed extras keys, and a sendBroadcast method forces
     * the receiver type regardless of componentType. Example: ACTIVITY_TYPE gives A and
     * SERVICE_TYPE gives S, while any other non-null value leaves calleeCompTypeAbr null.
     */
    public ICCpayload(Intent intent, Bundle extras){

        callerPkg = extras.getString("p_callingPackage");
        callerComp = extras.getString("p_callingComponent");
        componentType = extras.getString("componentType");
        methodName = extras.getString("methodName");

        if("sendBroadcast".equals(methodName)){
            componentType = Utils.RECEIVER_TYPE;
        }

        switch ( componentType ){
            case Utils.ACTIVITY_TYPE:
                calleeCompTypeAbr = "A";
                break;
            case Utils.SERVICE_TYPE:
                calleeCompTypeAbr = "S";
                break;
            case Utils.RECEIVER_TYPE:
                calleeCompTypeAbr = "R";
                break;

        }
        this.transDate = new Date();
        this.sentIntent = intent;
    }

    public String getMethodName() {

        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getCalleeCompTypeAbr() {
        return calleeCompTypeAbr;
    }

    public void setCalleeCompTypeAbr(String calleeCompTypeAbr) {
        this.calleeCompTypeAbr = calleeCompTypeAbr;
    }

    public Intent getSentIntent() {

        return sentIntent;
    }

    public Date getTransDate() {
        return transDate;
    }

    public String getComponentType() {
        return componentType;
    }

    public String getCallerComp() {
        return callerComp;
    }

    public String getCallerPkg() {
        return callerPkg;
    }

    @Override
    public String toString(){
        // Fields appear in this order: caller package, caller component, type, callee package,
        // callee class, action, categories and data, followed by the key:value extras. Without an
        // explicit component, the callee part becomes two empty fields, so the field count stays
        // the same.
        String sep = ";";
        StringBuilder sb = new StringBuilder();
        Bundle bundle = sentIntent.getExtras();
        if(bundle != null) {
            // If reading the extras throws, the catch keeps whatever pairs were appended before
            // the failure.
            try {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    // a null extra value is written as "null"
                    sb.append(key + ":" + bundle.get(key) + sep);
                }
            }catch (Exception e){}
        }
        ComponentName componentName = sentIntent.getComponent();
        String callee = ""+sep;
        if(componentName != null) {
             callee =  componentName.getPackageName() + sep +
                    componentName.getClassName();
        }
        return callerPkg + sep +
                callerComp + sep +
                componentType + sep +
                callee +  sep +
                sentIntent.getAction() + sep +
                ( sentIntent.getCategories() != null ? sentIntent.getCategories().toString() : null )
                + sep +
                sentIntent.getDataString() + sep +
                sb;
    }
}
