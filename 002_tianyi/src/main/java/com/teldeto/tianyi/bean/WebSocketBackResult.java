/*
 * Holds the one field read from a reply's info text: the message type.
 */
package com.teldeto.tianyi.bean;

/**
 * The info of a WebSocketBackEnty.
 */
public class WebSocketBackResult {
    private String message_type;

    public String getMessage_type() {
        return message_type;
    }
}
