// Stands in for the Autobahn|Android (de.tavendo.autobahn) WebSocketException.
package de.tavendo.autobahn;

/**
 * Thrown by WebSocketConnection.connect when it cannot start connecting.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
