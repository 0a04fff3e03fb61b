/*
 * Holds values shared across the app's components: the JSON of the current drawing, which the
 * wallpaper service reads before falling back to preferences, a spacing that defaults to 75, and a
 * premium flag that defaults to true.
 */
package com.jalbeza.app.firedrawing;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

public class WallpainterApplication extends Application {

    private Integer spacing = 75;
    private String json;
    private boolean premium = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed in attachBaseContext so that secondary dex files are loaded before
        // any other class runs.
        MultiDex.install(this);
    }

    public String getJson() {
        return json;
    }

    public Integer getSpacing() {
        return spacing;
    }

    public boolean isPremium() {
        return premium;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The VM policy is built with no detections or penalties, so no VM checks are active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setSpacing(Integer spacing) {
        this.spacing = spacing;
    }
}
