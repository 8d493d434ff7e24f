/*
 * Reads one timetable lesson. The getters hand back the parsed values, and the meaning of
 * courseType, status and price is applied by callers.
 */
package com.teldeto.tianyi.bean.studentClass;

/**
 * One lesson on a day of the student's timetable. courseType 3 is an offline class; status 1 not
 * started, 2 live now, 3 playable; price "0" is free.
 */
public class DataClassBean {
    private int courseId;
    private String courseName;
    private String courseImg;
    private String stime;
    private String sectionName;
    /**
     * This is text, so a free lesson is found by comparing the string with "0", not by comparing
     * numbers.
     */
    private String price;
    private int courseType;
    private int status;
    /**
     * trys and isSign are int flags, kept exactly as the server sends them.
     */
    private int trys;
    private int isSign;
    /**
     * planId is text, while courseId is an int.
     */
    private String planId;
    private String address;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public String getStime() {
        return stime;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPrice() {
        return price;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getStatus() {
        return status;
    }

    public int getTrys() {
        return trys;
    }

    public int getIsSign() {
        return isSign;
    }

    public String getPlanId() {
        return planId;
    }

    public String getAddress() {
        return address;
    }
}
