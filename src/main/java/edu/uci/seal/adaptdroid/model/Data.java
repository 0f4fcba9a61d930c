package edu.uci.seal.adaptdroid.model;

import java.io.Serializable;

/**
 * Serializable record of one data entry of an intent filter, an element of IntentFilter's data
 * list.
 */
public class Data implements Serializable {
}
