/*
 * Holds one lesson's id, name, size text, description and file path, and is Serializable so the
 * whole object can travel as one value.
 */
package com.teldeto.tianyi.bean;

import java.io.Serializable;

/**
 * One downloaded lesson of a course, passed to DownloadDetailInfoActivity in an Intent.
 */
public class CourseVideoSectionBean implements Serializable {
    /**
     * This field and sectionName are public and also have accessors; writing either way changes
     * the same value.
     */
    public int sectionId;
    public String sectionName;
    private String sectionSize;
    private String sectionDesc;
    /**
     * Path of the stored file; nothing here checks that the file exists.
     */
    private String downloadPath;

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionSize() {
        return sectionSize;
    }

    public void setSectionSize(String sectionSize) {
        this.sectionSize = sectionSize;
    }

    public String getSectionDesc() {
        return sectionDesc;
    }

    public void setSectionDesc(String sectionDesc) {
        this.sectionDesc = sectionDesc;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
