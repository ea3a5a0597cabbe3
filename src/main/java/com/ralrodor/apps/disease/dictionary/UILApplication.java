/*
 * Builds the app's ConfigObject once at startup for the saved locale and hands it out through
 * getmConfig.
 */
package com.ralrodor.apps.disease.dictionary;

import android.app.Application;

import com.ralrodor.apps.disease.dictionary.model.ConfigObject;

public class UILApplication extends Application {

    private ConfigObject mConfig;

    public ConfigObject getmConfig() {
        return mConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mConfig = ConfigObject.newIntance(this,Constant.getLocale(this));
    }
}
