// Stand-in for the app's backend (part of the stand-in server): the live-class websocket
// (ws://127.0.0.1:PORT/msg/ws) with the protocol of the app's MyWebSocketManager. A "get" request
// ({"MessageType":"get","PlanId":..,"StartTextId":..,"StartSignalId":..,"StartGoodId":..,
// "TextLimit":-300}) is answered with a JSON array of entries {"mt","st","ss","sg","ct","c"}: with
// StartTextId 0 the latest texts, else the texts older than StartTextId. A message
// ({"message_type","content","type","plan_id","user_from_token",...}) from a logged-in user is
// acknowledged to the sender as {"key":..,"info":"{\"message_type\":..}"} and sent as a one-entry
// array to everyone in the lesson. Text entries carry "<name>：<text>" in c.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Holds every lesson's text, signal and good entries in one list. Their ids come from a single
 * counter shared by all lessons, and the constructor seeds the list from the model's chats.
 * onMessage is synchronized, so entries and the counter change under this object's lock. A "get"
 * stores the lesson id as the connection's attachment and answers from history: at most limit
 * texts (300 when limit is 0), plus newer signals and goods on the first fetch only. send looks up
 * the user through Backend, adds the entry, acknowledges it with its id and broadcasts it to
 * connections attached to that lesson.
 */
class LiveSocket extends WebSocketServer {

    private static class Entry {
        int planId, id, ct;
        String mt, c;
    }

    private final Backend backend;
    private final Gson gson = new Gson();
    private final List<Entry> entries = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int lastId;

    LiveSocket(Backend backend) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.backend = backend;
        setReuseAddr(true);
        for (Model.Chat chat : backend.data.chats) {
            add(chat.planId, "text", 0, chat.name + "：" + chat.content);
        }
    }

    void startAndWait() {
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            e.printStackTrace();
            started.countDown();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (m.has("MessageType") && "get".equals(m.get("MessageType").getAsString())) {
            int planId = m.get("PlanId").getAsInt();
            conn.setAttachment(planId);
            conn.send(gson.toJson(history(planId, intOf(m, "StartTextId"), intOf(m, "StartSignalId"),
                    intOf(m, "StartGoodId"), Math.abs(intOf(m, "TextLimit")))));
        } else if (m.has("message_type")) {
            send(conn, m);
        }
    }

    private static int intOf(JsonObject m, String key) {
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsInt() : 0;
    }

    private Entry add(int planId, String mt, int ct, String c) {
        Entry e = new Entry();
        e.planId = planId;
        e.id = ++lastId;
        e.mt = mt;
        e.ct = ct;
        e.c = c;
        entries.add(e);
        return e;
    }

    private static Map<String, Object> json(Entry e) {
        return Backend.obj("mt", e.mt, "st", "text".equals(e.mt) ? e.id : 0, "ss", "signal".equals(e.mt) ? e.id : 0,
                "sg", "good".equals(e.mt) ? e.id : 0, "ct", e.ct, "c", e.c);
    }

    private List<Object> history(int planId, int startText, int startSignal, int startGood, int limit) {
        List<Entry> texts = new ArrayList<>();
        List<Object> answer = new ArrayList<>();
        for (Entry e : entries) {
            if (e.planId != planId) {
                continue;
            }
            if ("text".equals(e.mt) && (startText == 0 || e.id < startText)) {
                texts.add(e);
            } else if (startText == 0 && (("signal".equals(e.mt) && e.id > startSignal) || ("good".equals(e.mt) && e.id > startGood))) {
                answer.add(json(e));
            }
        }
        for (Entry e : texts.subList(Math.max(0, texts.size() - (limit == 0 ? 300 : limit)), texts.size())) {
            answer.add(json(e));
        }
        return answer;
    }

    private void send(WebSocket conn, JsonObject m) {
        Model.User user = backend.userByToken(m.has("user_from_token") ? m.get("user_from_token").getAsString() : null);
        String type = m.get("message_type").getAsString();
        int planId = intOf(m, "plan_id");
        if (user == null || planId == 0) {
            conn.send(gson.toJson(Backend.obj("key", "error", "info",
                    gson.toJson(Backend.obj("message_type", "error", "errMsg", "请先登录")))));
            return;
        }
        String content = m.has("content") && !m.get("content").isJsonNull() ? m.get("content").getAsString() : "";
        Entry e = add(planId, type, intOf(m, "type"), "text".equals(type) ? user.nickName + "：" + content : content);
        conn.send(gson.toJson(Backend.obj("key", String.valueOf(e.id), "info",
                gson.toJson(Backend.obj("message_type", type, "id", e.id)))));
        String frame = gson.toJson(java.util.Collections.singletonList(json(e)));
        for (WebSocket other : getConnections()) {
            if (Integer.valueOf(planId).equals(other.getAttachment())) {
                other.send(frame);
            }
        }
    }
}
