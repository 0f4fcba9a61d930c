/*
 * Records one intent found by analysis: where it is called, its sender, target component, action,
 * data type, scheme, categories, extra data, any sensitive flows it carries, plus consumerMethod,
 * generatedBy and id. The class has only plain getters and setters with no checks, and Jackson
 * maps it through them. PackageModel keeps a set of these under the "intents" key.
 */
package edu.uci.seal.adaptdroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Intent implements Serializable {
    /**
     * calledAt, sender, component, action, dataType and scheme start empty rather than null, so
     * toString prints blanks for unset values; generatedBy, consumerMethod and id start null.
     */
    String calledAt = "";
    String generatedBy;
    String sender = "";
    String component = "";
    String action = "";
    String dataType="";
    String scheme="";
    /**
     * Both flags stay false until set.
     */
    boolean extra = false;
    boolean sensitiveData = false;
    List<String> categories = new ArrayList<String>();
    List<String> extraData = new ArrayList<String>();
    /**
     * Unlike the two lists above, this starts null until setSensitiveFlows is called, so callers
     * must check it before iterating.
     */
    List<SensitiveFlow> sensitiveFlows;
    String consumerMethod;
    String id;

    public String getGeneratedBy() {
        return generatedBy;
    }

    public void setGeneratedBy(String generatedBy) {
        this.generatedBy = generatedBy;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCalledAt() {
        return calledAt;
    }

    public void setCalledAt(String calledAt) {
        this.calledAt = calledAt;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getConsumerMethod() {
        return consumerMethod;
    }

    public void setConsumerMethod(String consumerMethod) {
        this.consumerMethod = consumerMethod;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    public List<String> getExtraData() {
        return extraData;
    }

    public void setExtraData(List<String> extraData) {
        this.extraData = extraData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(boolean sensitiveData) {
        this.sensitiveData = sensitiveData;
    }

    public List<SensitiveFlow> getSensitiveFlows() {
        return sensitiveFlows;
    }

    public void setSensitiveFlows(List<SensitiveFlow> sensitiveFlows) {
        this.sensitiveFlows = sensitiveFlows;
    }


    /**
     * Prints the fields comma-separated in declaration order, omitting generatedBy, with a line
     * break before categories, extraData, sensitiveFlows and consumerMethod. For an intent with
     * only action "A" set, the result is "<,,,A,,,false,false,\n[],\n[],\nnull,\nnull,null>".
     */
    public String toString() {
        return "<" + calledAt
                + "," + sender
                + "," + component
                + "," + action
                + ","+ dataType
                + ","+ scheme
                + "," + extra
                + "," + sensitiveData
                + ",\n" + categories
                + ",\n" + extraData
                + ",\n" + sensitiveFlows
                + ",\n" + consumerMethod
                + "," + id +
        ">";
    }
}
