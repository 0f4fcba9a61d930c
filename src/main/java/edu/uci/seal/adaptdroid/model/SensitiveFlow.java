/*
 * Describes one flow from a source to a sink, each with the place it is called at and a domain
 * string, through plain accessors. Component and Intent each hold a list of these.
 */
package edu.uci.seal.adaptdroid.model;

import java.io.Serializable;

public class SensitiveFlow implements Serializable {
    /**
     * These domain labels are private and unused, so domains are plain strings
     * set from outside.
     */
    private static final String IPC_DOMAIN = "IPC";
    private static final String UNDEFINED_DOMAIN = "UNDEFINED";
    /**
     * All six fields start null, and nothing here checks them.
     */
    String sink;
    String sinkCalledAt;
    String sinkDomain;
    String source;
    String sourceCalledAt;
    String sourceDomain;

    public String getSink() {
        return sink;
    }

    public void setSink(String sink) {
        this.sink = sink;
    }

    public String getSinkCalledAt() {
        return sinkCalledAt;
    }

    public void setSinkCalledAt(String sinkCalledAt) {
        this.sinkCalledAt = sinkCalledAt;
    }

    public String getSinkDomain() {
        return sinkDomain;
    }

    public void setSinkDomain(String sinkDomain) {
        this.sinkDomain = sinkDomain;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceCalledAt() {
        return sourceCalledAt;
    }

    public void setSourceCalledAt(String sourceCalledAt) {
        this.sourceCalledAt = sourceCalledAt;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public void setSourceDomain(String sourceDomain) {
        this.sourceDomain = sourceDomain;
    }

    /**
     * Prints only call sites and domains, not the source or sink values. sourceCalledAt "m1",
     * sourceDomain "D1", sinkCalledAt "m2" and sinkDomain "D2" give "m1(D1)-->m2(D2)", and unset
     * fields show as null.
     */
    public String toString() {
        return sourceCalledAt + "(" + sourceDomain + ")" + "-->" + sinkCalledAt + "(" + sinkDomain + ")";
    }
}
