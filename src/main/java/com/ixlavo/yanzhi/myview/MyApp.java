/*
 * Application subclass that holds three JSON objects so screens can share them. Each field stays
 * null until its setter runs, and each getter returns the same reference that was last stored.
 */
package com.ixlavo.yanzhi.myview;

import android.app.Application;

import org.json.JSONObject;

public class MyApp extends Application {
    private JSONObject detectJson;
    private JSONObject starInfo;
    private JSONObject starFaces;

    public JSONObject getDetectJson() {
        return detectJson;
    }

    public void setDetectJson(JSONObject detectJson) {
        this.detectJson = detectJson;
    }

    public JSONObject getStarInfo() {
        return starInfo;
    }

    public void setStarInfo(JSONObject starInfo) {
        this.starInfo = starInfo;
    }

    public JSONObject getStarFaces() {
        return starFaces;
    }

    public void setStarFaces(JSONObject starFaces) {
        this.starFaces = starFaces;
    }
}
