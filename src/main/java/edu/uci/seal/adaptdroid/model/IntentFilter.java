/*
 * Holds one intent filter's actions, categories, data entries, components, ifcomponents and
 * pathData strings, with plain accessors and a one-line toString. Component.setIntentFilters reads
 * the actions list directly to find an activity's MAIN action. PackageModel.setRunningComponent
 * searches the toString text of a component's filters for the same action.
 */
package edu.uci.seal.adaptdroid.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntentFilter implements Serializable {

    private static final String MAIN_ACTION = "MAIN";
    private static final String LAUNCHER_CATEGORY = "LAUNCHER";
    private static final String DEFAULT_CATEGORY = "DEFAULT";

    public static final String HAS_PATH = "YesPath";
    public static final String NO_PATH = "NoPath";

    /**
     * Component.setIntentFilters iterates this list directly without a null check, so setActions
     * should not be given null.
     */
    ArrayList<String> actions = new ArrayList<>();
    ArrayList<String> categories = new ArrayList<String>();
    List<String> components = new ArrayList<String>();
    ArrayList<Data> data = new ArrayList<>();
    String ifcomponents;

    /**
     * Starts empty rather than null, so toString shows "pathData:" with nothing after it until a
     * value is set.
     */
    String pathData = "";


    /**
     * Builds one line with actions, data, categories, components and pathData, leaving out
     * ifcomponents. Action names appear in this text, and PackageModel.setRunningComponent matches
     * against it.
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("IntentFilter: ");
        builder.append(
            "actions:"+actions+", "+
            "data:"+data+", "+
            "categories:"+categories+", " +
                "components:"+components+", " +
        "pathData:"+pathData

        );
        return builder.toString();
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    public String getIfcomponents() {
        return ifcomponents;
    }

    public void setIfcomponents(String ifcomponents) {
        this.ifcomponents = ifcomponents;
    }

    public void setActions(ArrayList<String> actions) {
        this.actions = actions;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public List<String> getComponents() {
        return components;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public String getPathData() {
        return pathData;
    }

    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    @JsonIgnore
    public List<String> getDataTypes()
    {
        return null;
    }

    @JsonIgnore
    public List<String> getMimeTypes()
    {
        return null;
    }

    @JsonIgnore
    public List<String> getSchemeTypes()
    {
        return null;
    }
}
