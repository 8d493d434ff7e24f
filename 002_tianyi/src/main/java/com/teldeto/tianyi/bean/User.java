/*
 * Plain holder of the logged-in user's data, with public fields and no behaviour. Counters, levels
 * and ids are ints, while teachingTime and score are strings. Nothing here checks or limits the
 * values, so every rule about them lives in the code that fills and reads this object.
 */
package com.teldeto.tianyi.bean;

/**
 * The logged-in user as UserManager stores and rebuilds it from the config.
 */
public class User {
    public int uid;
    public String name;
    public String realName;
    public String studentName;
    public String mobile;
    public String country;
    public String countryNumber;
    public String large;
    public String medium;
    public String small;
    public String username;
    public String password;
    public String token;
    public int type;
    public int teacherStatus;
    public int day;
    public int ex;
    public int nextEx;
    public int extraEx;
    public int level;
    public String levelName;
    public int levelColor;
    public String nextLevelName;
    public int status;
    public int grow;
    public int courses;
    public int finish;
    public int learningTime;
    public int videoTimes;
    public int students;
    public int teacherCourses;
    public String teachingTime;
    public String score;
}
