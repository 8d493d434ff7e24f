/*
 * The outer class only scopes Params, whose string fields are all public and start null, so a
 * caller sets just the ones to change.
 */
package com.teldeto.tianyi.bean;

/**
 * Holds the parameters of GN100Api.setStudentInfo.
 */
public class SetStudnetParams {

    /**
     * The student fields to change; a field left null is not sent.
     */
    public static class Params {
        public String uid;
        public String sex;
        public String grade;
        public String address;
        public String school;
        public String schoolType;
        public String nickName;
        public String realName;
    }
}
