package com.teldeto.tianyi.bean;

/**
 * The answer to posting a lesson comment.
 */
public class UserLevelResult extends Result {
}
