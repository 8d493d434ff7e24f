// Stands in for the Umeng push SDK's (com.umeng.message) UMessage.
package com.umeng.message.entity;

/**
 * A push message; custom is the payload the app's click handler navigates by.
 */
public class UMessage {
    public String custom;
}
