/*
 * Extends Result with one account object: a numeric uid, the token, name, mobile, three image
 * sizes and int flags.
 */
package com.teldeto.tianyi.bean;

/**
 * The answer to a password or SMS login: the user's account data and token. newUser is 1 when the
 * SMS login has just created the account.
 */
public class LoginResult extends Result {
    public ResultBean result;

    public static class ResultBean {
        public int uid;
        public String token;
        public String name;
        public String mobile;
        public String large;
        public String medium;
        public String small;
        public int type;
        public int teacherStatus;
        /**
         * Stays 0 when not set, the same value an existing account has.
         */
        public int newUser;
    }
}
