/*
 * OK() is true only when code is 0 and ignores errMsg, e.g. code 1 gives false.
 */
package com.teldeto.tianyi.bean;

/**
 * The envelope every API answer shares: {"code":int,"errMsg":String,...}. code 0 means success.
 */
public class Result {
    public int code;
    public String errMsg;

    public boolean OK() {
        return code == 0;
    }
}
