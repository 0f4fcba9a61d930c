package edu.uci.seal.adaptdroid.model;

import java.io.Serializable;

/**
 * Serializable record of an energy-relevant API used by an app, an element of PackageModel's
 * EnergyAPIs set.
 */
public class EnergyAPI implements Serializable {
}
