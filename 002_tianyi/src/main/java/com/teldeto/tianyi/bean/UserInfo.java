/*
 * Holds the student's profile in public fields filled from JSON. Every value is a string, ids
 * included, so a numeric id must be parsed by the code that reads it.
 */
package com.teldeto.tianyi.bean;

/**
 * The student's profile as shown on MineInfoActivity.
 */
public class UserInfo {
    public ResultBean result;

    public static class ResultBean {
        public String addressId;
        public String nickName;
        public String school;
        public String schoolId;
        public String schoolType;
        public String grade;
        public String gradeId;
        public String realName;
        public String sex;
        public String mobile;
        public String image;
    }
}
