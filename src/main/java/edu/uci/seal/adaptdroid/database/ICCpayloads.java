/*
 * Keeps up to 200 recent transactions in a shared static list. The list grows until it is full;
 * after that, each new payload overwrites slot idx modulo 200, oldest first. Example: the 201st
 * add replaces index 0 and the 202nd replaces index 1. The list stays null until the first add.
 */
package edu.uci.seal.adaptdroid.database;

import java.util.ArrayList;
import java.util.List;

public class ICCpayloads {
    private static List<ICCpayload> allPayloads;

    private static final int maxNumberOfTrans = 200;
    private static int idx = 0;


    public static void add(ICCpayload payload){
        if( payload == null ) {
            return;
        }
        if (allPayloads == null)
            allPayloads = new ArrayList<>();
        if (allPayloads.size() < maxNumberOfTrans )
            allPayloads.add(payload);
        else {
            // circular buffer
            allPayloads.set( idx % maxNumberOfTrans ,payload );
            idx++;
        }
    }

    public static List<ICCpayload> getAllPayloads() {
        return allPayloads;
    }
    public static void removeAllTrans(){

        allPayloads = new ArrayList<>();
        idx = 0;
    }

}
