/*
 * Holds one course's summary row; compareTo lets a list of these rows be sorted.
 */
package com.teldeto.tianyi.bean;

/**
 * One course in the downloaded-videos list: its downloaded lesson count and total size.
 */
public class CourseVideoIndexBean implements Comparable<CourseVideoIndexBean> {
    public String courseId;
    public String courseName;
    public String courseImage;
    public String sectionNum;
    public String sectionSize;
    public int seeStatus;
    public int downLoadStatus;

    /**
     * Courses are listed by course id.
     */
    @Override
    public int compareTo(CourseVideoIndexBean another) {
        // Compares as strings, not as numbers, so "10" sorts before "9"; a null courseId on either
        // side throws NullPointerException.
        return courseId.compareTo(another.courseId);
    }
}
