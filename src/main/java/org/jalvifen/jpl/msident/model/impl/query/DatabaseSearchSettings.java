/*
 * Holds the settings of one database search within an MSn run: engine, sequence database,
 * precursor and fragment mass calculators, modification rules and free-form string parameters.
 * Values are filled in through setters and adders, and getUniqueId combines the parent run's name
 * with the search id to identify the search. The modification list exists from construction, while
 * the parameter map is created only when the first parameter is added.
 */
package org.jalvifen.jpl.msident.model.impl.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.polymer.pept.rule.EditionRule;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;

public class DatabaseSearchSettings {

    private int searchId;

    private String searchEngine;
    private String dbName;
    private String dbType;

    // mass stuff
    private MassCalculator precursorMassCalc;

    private MassCalculator fragmentMassCalc;

    // parent run
    private MSnRun parentRun;

    // modifications
    private List<EditionRule> modificationRules;

    // parameters
    private Map<String, String> parameters;

    /**
     * The rule list starts empty; the other fields stay unset until their setters run.
     */
    public DatabaseSearchSettings(MSnRun parentRun){
        this.parentRun = parentRun;
        this.modificationRules = new ArrayList<EditionRule>();
    }

    public MSnRun getParentRun() {
        return parentRun;
    }

    public void setParentRun(MSnRun parentRun) {
        this.parentRun = parentRun;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbType() {
        return dbType;
    }

    /**
     * Name and type are always set together.
     */
    public void setDb(String name, String type){
        this.dbName=name;
        this.dbType=type;
    }

    /**
     * Concatenates run name and id with no separator, so run "runA" with id 12 gives "runA12"; a
     * parent run must be set.
     */
    public String getUniqueId(){
        return parentRun.getName()+searchId;
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public String getSearchEngine() {
        return searchEngine;
    }

    public void setSearchEngine(String searchEngine) {
        this.searchEngine = searchEngine;
    }

    public MassCalculator getPrecursorMassCalc() {
        return precursorMassCalc;
    }

    public void setPrecursorMassCalc(MassCalculator massCalc) {
        this.precursorMassCalc = massCalc;
    }

    public MassCalculator getFragmentMassCalc() {
        return fragmentMassCalc;
    }

    public void setFragmentMassCalc(MassCalculator fragmentMassCalc) {
        this.fragmentMassCalc = fragmentMassCalc;
    }

    /**
     * Returns null until addParameter has been called once, and the live map afterwards.
     */
    public Map<String, String> getParameters() {
        return this.parameters;
    }

    /**
     * Null means either no parameters at all or no entry for this name.
     */
    public String getParameter(String name) {
        if (this.parameters == null) {
            return null;
        }
        return this.parameters.get(name);
    }

    public void addParameter(String key, String value) {
        if (this.parameters == null) {
            this.parameters = new HashMap<String, String>();
        }

        // A repeated key replaces the earlier value.
        this.parameters.put(key, value);
    }

    public void addModificationRule (EditionRule rule){
        this.modificationRules.add(rule);
    }

    /**
     * Returns the internal list, so additions made through it show up in toString.
     */
    public List<EditionRule> getModificationRules(){
        return this.modificationRules;
    }

    /**
     * Multi-line summary with one field per line; an absent parameter map counts as zero
     * parameters.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("id : "+searchId + "\n");
        sb.append("engine : "+searchEngine + "\n");
        sb.append("db filename : "+dbName + "\n");
        sb.append("db type : "+dbType + "\n");
        sb.append("prec mass type : "+precursorMassCalc + "\n");
        sb.append("frag mass type : "+fragmentMassCalc + "\n");
        sb.append("mod# : "+modificationRules.size() + "\n");
        sb.append("=> "+modificationRules + "\n");
        sb.append("param# : "+(parameters == null ? 0 : parameters.size()) + "\n");
        sb.append("=> "+parameters + "\n");
        return sb.toString();
    }
}
