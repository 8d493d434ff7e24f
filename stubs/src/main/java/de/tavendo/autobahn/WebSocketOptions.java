// Stands in for the Autobahn|Android (de.tavendo.autobahn) WebSocketOptions.
package de.tavendo.autobahn;

/**
 * Settings of a WebSocketConnection (defaults as in Autobahn).
 */
public class WebSocketOptions {

    int maxFramePayloadSize = 128 * 1024;
    int reconnectInterval = 0;

    /** Largest frame payload accepted, in bytes. */
    public void setMaxFramePayloadSize(int size) {
        // Any size is taken; Autobahn ignores 0 or less.
        maxFramePayloadSize = size;
    }

    /** Milliseconds to wait before reconnecting after the connection is lost; 0: never. */
    public void setReconnectInterval(int interval) {
        reconnectInterval = interval;
    }
}
