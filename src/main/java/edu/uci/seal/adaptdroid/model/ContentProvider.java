/*
 * Holds the strings for one content-provider call (calledAt, dbMethod, exitOrEntry) and a list of
 * URIs, with plain accessors. PackageModel keeps a set of these under the "contentProviders" key.
 */
package edu.uci.seal.adaptdroid.model;

import java.io.Serializable;
import java.util.List;

public class ContentProvider implements Serializable {
    String calledAt;
    String dbMethod;
    String exitOrEntry;
    List<String> uris;

    public String getCalledAt() {
        return calledAt;
    }

    public void setCalledAt(String calledAt) {
        this.calledAt = calledAt;
    }

    public String getDbMethod() {
        return dbMethod;
    }

    public void setDbMethod(String dbMethod) {
        this.dbMethod = dbMethod;
    }

    public String getExitOrEntry() {
        return exitOrEntry;
    }

    public void setExitOrEntry(String exitOrEntry) {
        this.exitOrEntry = exitOrEntry;
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }

    /**
     * Prints uris first, with the label joined straight to the list's text, then the three strings
     * in angle brackets with no space before exitOrEntry; a null uris list prints as "null".
     */
    public String toString() {
        return "ContentProvider[" + "uris" + uris
                + "\ndbMethod<" + dbMethod + ">"
                + " calledAt<" + calledAt + ">"
                + "exitOrEntry<" + exitOrEntry + ">"
        + "]";
    }
}
