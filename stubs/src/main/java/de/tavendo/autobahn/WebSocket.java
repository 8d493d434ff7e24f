// Stands in for the Autobahn|Android (de.tavendo.autobahn) WebSocket interface.
package de.tavendo.autobahn;

/**
 * A websocket connection; its ConnectionHandler hears about it on the main thread.
 */
public interface WebSocket {

    interface ConnectionHandler {
        void onOpen();

        /** code is Java-WebSocket's close code (-1: could not connect). */
        void onClose(int code, String reason);

        void onTextMessage(String payload);

        /** Never called: text arrives through onTextMessage. */
        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
