/*
 * Plain outgoing holder: ids as ints, tokens and texts as strings, every field public and null or
 * 0 until set.
 */
package com.teldeto.tianyi.bean;

/**
 * A message to the live class's group, sent as JSON.
 */
public class SendGroupMessageBean {
    public String content;
    public String message_type;
    public int plan_id;
    public int type;
    public int user_to_id;
    public int user_from_id;
    public String user_from_token;
    public String user_to_token;
}
