/*
 * Holds the result of an app update check: an update flag, a package URL, info text, a Version,
 * and two lists of update files and name/value data. The add methods append to whichever lists are
 * current. The setters replace the lists outright. The getters hand back the live lists, so
 * callers share them and can change them.
 */
package com.lorvobex.bean;

import com.lorvobex.common.Version;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * apk的版本信息
 */
public class VersionInfo {
    public int needUpdate = 0;
    public String packageUrl;
    public String info;
    private ArrayList<UpdateFile> updateFiles = new ArrayList<UpdateFile>();
    private ArrayList<BasicNameValuePair> updateData = new ArrayList<BasicNameValuePair>();
    public Version version;

    public void addUpdateFile(String fileName, String contentUrl) {
        updateFiles.add(new UpdateFile(fileName, contentUrl));
    }

    public void addUpdateData(String dataName, String data) {
        updateData.add(new BasicNameValuePair(dataName, data));
    }

    public ArrayList<UpdateFile> getUpdateFiles() {
        return updateFiles;
    }

    public void setUpdateFiles(
            ArrayList<UpdateFile> updateFiles) {
        // Passing null here makes later addUpdateFile calls throw NullPointerException.
        this.updateFiles = updateFiles;
    }

    public ArrayList<BasicNameValuePair> getUpdateData() {
        return updateData;
    }

    public void setUpdateData(
            ArrayList<BasicNameValuePair> updateData) {
        this.updateData = updateData;
    }

}
