// Stands in for the Autobahn|Android (de.tavendo.autobahn) WebSocketConnection; hands the work on
// to Java-WebSocket (org.java_websocket.client.WebSocketClient).
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * A client websocket. Its handler's callbacks run on the Android main thread, as in Autobahn.
 * Unless disconnect() was called, a lost or failed connection is tried again after the options'
 * reconnect interval (if any).
 */
public class WebSocketConnection implements WebSocket {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            open();
        }
    };

    private URI uri;
    private ConnectionHandler handler;
    private WebSocketOptions options;
    private WebSocketClient client;
    private boolean disconnected;

    public void connect(String wsUri, ConnectionHandler wsHandler, WebSocketOptions options)
            throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        handler = wsHandler;
        this.options = options;
        disconnected = false;
        mainHandler.removeCallbacks(reconnect);
        open();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /** Sent only while connected; dropped otherwise. */
    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    public void disconnect() {
        disconnected = true;
        mainHandler.removeCallbacks(reconnect);
        if (client != null) {
            client.close();
        }
    }

    private void open() {
        if (client != null) {
            client.close();
        }
        client = new WebSocketClient(uri,
                new Draft_6455(Collections.<IExtension>emptyList(), options.maxFramePayloadSize)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        // Unlike Autobahn, whose codes here are its own (1 normal, 2 could not
                        // connect, 3 connection lost), this passes Java-WebSocket's code.
                        handler.onClose(code, reason);
                        if (!disconnected && options.reconnectInterval > 0) {
                            mainHandler.postDelayed(reconnect, options.reconnectInterval);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and tells the handler.
            }
        };
        client.setDaemon(true);
        client.connect();
    }

    /** Runs r on the main thread unless from's connection has since been replaced. */
    private void post(final WebSocketClient from, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from == client) {
                    r.run();
                }
            }
        });
    }
}
