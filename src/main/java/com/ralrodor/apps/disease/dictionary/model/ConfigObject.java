/*
 * Holds one language's settings from the config.json asset: a database name plus, for each of
 * diseases, drugs and terminology, whether the section exists, its table name, a summary flag and
 * a database link. newIntance reads the whole asset as text through readAsset, parses it as JSON,
 * picks the object keyed by the language code and fills the fields through the setters. Any parse
 * or lookup failure is dropped, so callers get the fields set before the failure and defaults
 * (null strings, false flags) for the rest.
 */
package com.ralrodor.apps.disease.dictionary.model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ConfigObject {
    private String tbDiseases;
    private String tbDrug;
    private String tbTerminology;
    private boolean isDiseasesSummary;
    private boolean isDrugSummary;
    private boolean isTerminologySummary;
    private String dbDiseasesPath;
    private String dbDrugPath;
    private String dbTerminologyPath;
    private boolean hasDiseases;
    private boolean hasDrugs;
    private boolean hasTerminology;

    private String dbName;

    public ConfigObject(){}

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getTbDiseases() {
        return tbDiseases;
    }

    public void setTbDiseases(String tbDiseases) {
        this.tbDiseases = tbDiseases;
    }

    public String getTbDrug() {
        return tbDrug;
    }

    public void setTbDrug(String tbDrug) {
        this.tbDrug = tbDrug;
    }

    public String getTbTerminology() {
        return tbTerminology;
    }

    public void setTbTerminology(String tbTerminology) {
        this.tbTerminology = tbTerminology;
    }

    public boolean isDiseasesSummary() {
        return isDiseasesSummary;
    }

    public void setDiseasesSummary(boolean diseasesSummary) {
        isDiseasesSummary = diseasesSummary;
    }

    public boolean isDrugSummary() {
        return isDrugSummary;
    }

    public void setDrugSummary(boolean drugSummary) {
        isDrugSummary = drugSummary;
    }

    public boolean isTerminologySummary() {
        return isTerminologySummary;
    }

    public void setTerminologySummary(boolean terminologySummary) {
        isTerminologySummary = terminologySummary;
    }

    public String getDbDiseasesPath() {
        return dbDiseasesPath;
    }

    public void setDbDiseasesPath(String dbDiseasesPath) {
        this.dbDiseasesPath = dbDiseasesPath;
    }

    public String getDbDrugPath() {
        return dbDrugPath;
    }

    public void setDbDrugPath(String dbDrugPath) {
        this.dbDrugPath = dbDrugPath;
    }

    public String getDbTerminologyPath() {
        return dbTerminologyPath;
    }

    public void setDbTerminologyPath(String dbTerminologyPath) {
        this.dbTerminologyPath = dbTerminologyPath;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * Reads the asset line by line and rejoins the lines with '\n', so line endings become '\n'
     * and a final trailing newline is lost. On a failure it prints the stack trace and returns the
     * text gathered so far, which is the empty string if the open failed.
     */
    public static String readAsset(AssetManager mgr, String path) {
        String contents = "";
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = mgr.open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            // The first line gets no leading separator. For an empty asset, readLine returns null
            // here and the loop never runs, so the method returns null rather than the empty
            // string.
            contents = reader.readLine();
            String line = null;
            while ((line = reader.readLine()) != null) {
                contents += '\n' + line;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released even after a read failure,
            // and errors while closing are ignored.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return contents;
    }

    /**
     * Builds a config for the top-level key lang. For example, with "en" it reads the "en"
     * object's dbname, then has_diseases and, only when that is true, data.diseases.table, summary
     * and link_db, and the same steps for drugs and terminology. It always returns a new object
     * and never returns null.
     */
    public static ConfigObject newIntance(Context mContext, String lang){

        ConfigObject config = new ConfigObject();

        AssetManager mgr = mContext.getAssets();
        String configString = readAsset(mgr, "config.json");

        JSONObject configJsonObject = null;

        // A missing key, a wrong value type or text that is not JSON throws inside this block, and
        // the catch below swallows it. For example, if has_drugs is absent, the diseases fields
        // are filled but the drugs and terminology fields keep their defaults.
        try {
            configJsonObject = new JSONObject(configString);

            config.setDbName(configJsonObject.getJSONObject(lang).getString("dbname"));

            config.setHasDiseases(configJsonObject.getJSONObject(lang).getBoolean("has_diseases"));
            // The keys under data are read only when the matching has_ flag is true, so a disabled
            // section may leave them out, and its table and link then stay null.
            if (config.isHasDiseases()) {
                config.setTbDiseases(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("diseases").getString("table"));
                config.setDiseasesSummary(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("diseases").getBoolean("summary"));
                config.setDbDiseasesPath(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("diseases").getString("link_db"));
            }
            config.setHasDrugs(configJsonObject.getJSONObject(lang).getBoolean("has_drugs"));
            if (config.isHasDrugs()) {
                config.setTbDrug(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("drugs").getString("table"));
                config.setDrugSummary(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("drugs").getBoolean("summary"));
                config.setDbDrugPath(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("drugs").getString("link_db"));
            }

            config.setHasTerminology(configJsonObject.getJSONObject(lang).getBoolean("has_terminology"));
            if (config.isHasTerminology()){
                config.setTbTerminology(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("terminology").getString("table"));
                config.setTerminologySummary(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("terminology").getBoolean("summary"));
                config.setDbTerminologyPath(configJsonObject.getJSONObject(lang).getJSONObject("data").getJSONObject("terminology").getString("link_db"));
            }

        } catch (Exception e) {
        }

        return config;

    }

    public boolean isHasDiseases() {
        return hasDiseases;
    }

    public void setHasDiseases(boolean hasDiseases) {
        this.hasDiseases = hasDiseases;
    }

    public boolean isHasDrugs() {
        return hasDrugs;
    }

    public void setHasDrugs(boolean hasDrugs) {
        this.hasDrugs = hasDrugs;
    }

    public boolean isHasTerminology() {
        return hasTerminology;
    }

    public void setHasTerminology(boolean hasTerminology) {
        this.hasTerminology = hasTerminology;
    }
}
