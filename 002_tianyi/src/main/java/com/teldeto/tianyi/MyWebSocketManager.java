/*
 * Keeps one WebSocket connection to a live plan's message server and turns what arrives into an
 * ordered message list plus broadcasts. startConnection opens the socket; on open it sends a "get"
 * request built from the ids seen so far and starts a ten-second heartbeat. Each text frame goes
 * through dispatchPayload, which merges entries into messages, notifies the status listener and
 * broadcasts whether new or older data arrived. loadMore asks for earlier text from the lowest id
 * held, and sendMessage posts chat messages. release tears everything down and drops the
 * singleton, so the next getInstance starts fresh.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.teldeto.tianyi.bean.SendGroupMessageBean;
import com.teldeto.tianyi.bean.WebSocketBackEnty;
import com.teldeto.tianyi.bean.WebSocketBackResult;
import com.teldeto.tianyi.bean.WebSocketEnty;
import com.teldeto.tianyi.bean.WebSocketParamsEnty;
import com.teldeto.tianyi.util.SendBroadcastUtils;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyWebSocketManager {

    /**
     * Highest signal, good and text ids received, and the lowest text id held. They are the start
     * points of the next request, survive a reconnect, and are zeroed only by release.
     */
    private int maxSignalId;
    private int maxGoodId;
    private int maxTextId;
    private int minTextId;

    /**
     * Counts text frames since the last close or release; a value of 1 marks the first reply to
     * the initial request, which dispatchPayload treats as a full snapshot.
     */
    public int fetchStage = 0;//返回的数据流次数

    private final String tag = MyWebSocketManager.class.getCanonicalName();
    /**
     * Held in ascending st order: live text is appended at the end, and older text loaded by
     * loadMore is inserted at the front.
     */
    public List<WebSocketEnty.ResultEntity> messages = new ArrayList<WebSocketEnty.ResultEntity>();

    private WebSocketConnection connection;
    private SwipeRefreshLayout refreshLayout;
    public String planId = "0";
    public boolean running = false;//为true的时候，发送心跳
    private OnWebSocketStatusChanged statusListener;

    private static MyWebSocketManager instance;
    private Context context;

    /**
     * A new executor is made whenever a new instance is, including after release has set instance
     * to null.
     */
    public static synchronized MyWebSocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyWebSocketManager(context);
            executor = Executors.newSingleThreadExecutor(); // one thread: messages go out in the order sent
        }
        return instance;
    }

    private MyWebSocketManager(Context context) {
        super();
        this.context = context;
    }

    private static ExecutorService executor;

    private void connectWebSocket(String paramsPlanId) {
        this.planId = paramsPlanId;
        if (connection == null) {
            connection = new WebSocketConnection();
        }
        WebSocketOptions options = new WebSocketOptions();
        options.setMaxFramePayloadSize(2 * 1024 * 1024);//设置接受的数据容量大小
        options.setReconnectInterval(10000);//设置重连10秒
        // Built before connecting, so the first request carries the ids exactly as they stand at
        // this moment.
        final String params = buildParams("", 0, false);
        try {
            connection.connect(com.teldeto.tianyi.api.ApiHttpClient.getWebSocketUrl(), new WebSocket.ConnectionHandler() {

                @Override
                public void onOpen() {
                    running = true;
                    if (statusListener != null) {
                        statusListener.onConnected();
                    }
                    if (connection != null && params != null) {
                        try {
                            connection.sendTextMessage(params);
                            // The list is cleared only after the request is sent, so the first
                            // reply, counted as stage 1, rebuilds it from scratch.
                            messages.clear();
                            TLog.log(tag, "第一次请求 ： " + params + " \n MAX_START_SIGNAL_ID ： " + maxSignalId + " \n MAX_START_GOOD_ID : " + maxGoodId + " \n MAX_START_TEXT_ID" + maxTextId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            TLog.log(tag, "e.printStackTrace();");
                        }
                    }
                    // Removing any pending tick first keeps a reopen from running two heartbeat
                    // chains at once.
                    heartbeatHandler.removeMessages(heartbeatWhat);
                    heartbeatHandler.sendEmptyMessageDelayed(heartbeatWhat, heartbeatInterval);
                }

                @Override
                public void onClose(int code, String reason) {
                    TLog.log(tag, "掉线 reason = " + reason + "；code = " + code);
                    // Resetting the stage makes the first reply after a reconnect count as a fresh
                    // snapshot again.
                    fetchStage = 0;
                    if (statusListener != null) {
                        statusListener.onDisconnected();
                    }
                }

                @Override
                public void onTextMessage(final String payload) {
                    fetchStage++;
                    TLog.log(tag, payload + " ： payload");
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Handled here on the main thread, in arrival order: the stage just counted is
                    // this payload's, and the list the screen reads changes only on this thread.
                    dispatchPayload(payload);
                }

                @Override
                public void onRawTextMessage(byte[] payload) {

                }

                @Override
                public void onBinaryMessage(byte[] payload) {

                }

            }, options);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private boolean loadingMore = false;
    public int sendCount;
    public int receiveCount;

    private synchronized void dispatchPayload(String payload) {
        // Captured before processing because loadingMore is cleared below, yet the final broadcast
        // must still say which kind of reply this was.
        boolean isLoadMoreMessage = this.loadingMore;
        WebSocketEnty entity = null;
        // Wrapping the payload as the value of a result field lets both reply shapes be parsed as
        // one object.
        String paseJason = "{result :" + payload + "}";

        try {
            // Characters 2 to 4 tell the shapes apart: a payload that begins with a brace, a quote
            // and then key gives "key" and is parsed as WebSocketBackEnty. Anything else,
            // including a two-character "[]" that gives an empty string, is parsed as a message
            // batch. A payload shorter than two characters throws here and leaves entity null.
            String type = payload.substring(2, Math.min(5, payload.length()));//判断字符串开头，是否是一个key的开头 (an empty "[]" too)

            if (type.equals("key")) {
                WebSocketBackEnty userEnty = new Gson().fromJson(paseJason, WebSocketBackEnty.class);
                WebSocketBackResult resul = new Gson().fromJson(userEnty.getResult().getInfo(), WebSocketBackResult.class);

                // This branch never sets entity, so after its broadcast the method returns before
                // touching the list or sending the data broadcasts.
                if (resul.getMessage_type().equals("text")) {
                    Intent intent = new Intent();
                    intent.setAction("PlayVideoGroupChatPressClose");
                    context.sendBroadcast(intent);
                }
            } else {
                entity = new Gson().fromJson(paseJason, WebSocketEnty.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity == null) {
            return;
        }

        List<WebSocketEnty.ResultEntity> results = entity.getResult();
        if (results != null) {
            try {
                if (results.size() > 0) {
                    TLog.log(tag, "isLoadMoreMessage = " + loadingMore + " /n isFristGetConnData = " + fetchStage);
                    if (loadingMore) {
                        // Walks the batch from its end and inserts at index 0 each text older than
                        // minTextId, which keeps the list ascending when the batch is ascending by
                        // st. E.g. with minTextId 100 and batch st values 90, 95, 98: 98, then 95,
                        // then 90 go to the front. minTextId ends at 90 and the list reads 90, 95,
                        // 98, 100. Non-text entries and texts not below the running minimum are
                        // dropped.
                        for (int i = results.size() - 1; i >= 0; i--) {
                            WebSocketEnty.ResultEntity tmpEntity = results.get(i);
                            if (loadingMore) {
                                if (tmpEntity.getMt().equals("text")) {
                                    if (minTextId > tmpEntity.getSt()) {
                                        TLog.log(tag, "加载 MIN_START_TEXT_ID = " + minTextId);
                                        messages.add(0, tmpEntity);
                                        minTextId = tmpEntity.getSt();
                                        trimMessages();
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < results.size(); i++) {
                            WebSocketEnty.ResultEntity tmpEntity = results.get(i);
                            if (tmpEntity != null) {
                                // 首次返回的数据中跳过这些信令
                                if (fetchStage == 1 && tmpEntity.getMt().equals("signal")
                                        && (tmpEntity.getCt() == 6 || tmpEntity.getCt() == 700
                                        || tmpEntity.getCt() == 1008 || tmpEntity.getCt() == 1012 || tmpEntity.getCt() == 1019 || tmpEntity.getCt() == 1016
                                        || tmpEntity.getCt() == 1017 || tmpEntity.getCt() == 1020 || tmpEntity.getCt() == 1022 || tmpEntity.getCt() == 1024
                                        || tmpEntity.getCt() == 1040 || tmpEntity.getCt() == 1041 || tmpEntity.getCt() == 1200 || tmpEntity.getCt() == 1004
                                        || tmpEntity.getCt() == 1002 || tmpEntity.getCt() == 1030 || (tmpEntity.getCt() == 1044 && tmpEntity.getC().equals("over")))) {
                                    continue;
                                }

                                if (tmpEntity.getMt().equals("text")) {
                                    // Stage 1 takes every text, then sorts and reads the id range
                                    // from the two ends of the list.
                                    if (fetchStage == 1) {
                                        messages.add(tmpEntity);
                                        trimMessages();
                                        sortMessages(messages);//确保是按照顺序消息

                                        minTextId = messages.get(0).getSt();
                                        maxTextId = messages.get(messages.size() - 1).getSt();
                                    } else {
                                        // Later stages append only texts newer than maxTextId, so
                                        // repeated or older entries are ignored and the list stays
                                        // ascending without sorting.
                                        if (!loadingMore) {
                                            if (maxTextId < tmpEntity.getSt()) {
                                                TLog.log(tag, "刷新 MAX_START_TEXT_ID = " + maxTextId);
                                                messages.add(tmpEntity);
                                                maxTextId = tmpEntity.getSt();
                                                trimMessages();
                                            }
                                        }
                                    }
                                } else if (tmpEntity.getMt().equals("signal")) {
                                    TLog.log(tag, "刷新 MAX_START_SIGNAL_ID = " + maxSignalId);
                                    // Each signal overwrites the signal id in turn, so the last
                                    // signal in the batch sets the next start point.
                                    maxSignalId = tmpEntity.getSs();

                                    if (statusListener != null) {
                                        statusListener.onSignal(tmpEntity);
                                    }
                                } else if (tmpEntity.getMt().equals("good")) {
                                    maxGoodId = tmpEntity.getSg();
                                }
                                // onMessage runs for every entry that was not skipped, including
                                // texts that were not added to the list.
                                if (statusListener != null) {
                                    statusListener.onMessage(tmpEntity);
                                }
                            }
                        }
                    }
                    results.clear();
                }
                loadingMore = false; // an empty load-more reply ends it too
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // have_loadmore_websocket_data follows a load-more reply and have_new_websocket_data any
        // other reply, including one whose batch was empty or null.
        if (isLoadMoreMessage) {
            SendBroadcastUtils.sendBroadcast(context, "have_loadmore_websocket_data");
        } else {
            SendBroadcastUtils.sendBroadcast(context, "have_new_websocket_data");
        }
    }

    /**
     * Once the list reaches 10000 entries it keeps 9500. E.g. at 10000 while appending live text,
     * entries 500 to 9999 remain; while loading older text, entries 0 to 9499 remain. The result
     * is a subList view of the previous list.
     */
    private void trimMessages() {
        if (messages.size() >= 10000) {
            // Live messages are appended and older ones loaded at the front: drop from the other end.
            messages = loadingMore ? messages.subList(0, 9500) : messages.subList(messages.size() - 9500, messages.size());
        }
    }

    private String buildParams(String message, int contentType, boolean isLoad) {
        WebSocketParamsEnty paramsEnty = new WebSocketParamsEnty();
        paramsEnty.MessageType = "get";
        paramsEnty.UserIdFrom = UserManager.getInstance().getUid();//注册登录后的uid
        if (UserManager.getInstance().isLoggedIn()) {
            // Only the first five characters of the token are sent, so a logged-in user's token
            // must be at least that long; when logged out the flag is left unset.
            paramsEnty.UserFlagFrom = UserManager.getInstance().readUser().token.substring(0, 5);//注册登录后的msg_key
        }
        paramsEnty.PlanId = Integer.parseInt(planId);
        // A load-more request starts from the lowest text id held, any other request from the
        // highest.
        if (isLoad) {
            paramsEnty.StartTextId = minTextId;
        } else {
            paramsEnty.StartTextId = maxTextId;
        }
        paramsEnty.StartSignalId = maxSignalId;
        paramsEnty.StartGoodId = maxGoodId;
        paramsEnty.Content = message;
        paramsEnty.ContentType = contentType;
        paramsEnty.TextLimit = -300;
        return new Gson().toJson(paramsEnty);
    }

    private final int heartbeatWhat = 1000;//发送心跳消息用
    private final int heartbeatInterval = 10000;//心跳间隔
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * manager.
     */
    private Handler heartbeatHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case heartbeatWhat:
                    try {
                        // The next tick is scheduled only after a send made while running and
                        // connected; otherwise the chain stops until the next onOpen starts it
                        // again.
                        if (MyWebSocketManager.this.running) {
                            if (connection != null && connection.isConnected()) {
                                String hearBeat = "{}";
                                connection.sendTextMessage(hearBeat);
                                TLog.log(tag, "长连接");
                                heartbeatHandler.sendEmptyMessageDelayed(heartbeatWhat, heartbeatInterval);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void startConnection(String planId) {
        connectWebSocket(planId);
    }

    /**
     * The layout is kept so the next text frame can stop its spinner; with no connection nothing
     * is sent and loadingMore stays false.
     */
    public void loadMore(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        if (connection != null) {
            loadingMore = true;
            connection.sendTextMessage(buildParams("", 0, true));
        }
    }

    public void sendMessage(String messageType, String message, int type, int user_to_id, String user_to_token) {

        TLog.log(tag, "sendMessage " + messageType + " : " + message);

        if (connection != null && connection.isConnected()) {
            // On the main thread the JSON is built and sent on the executor; other threads send
            // directly. When there is no open connection, only a failure toast is shown.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        connection.sendTextMessage(buildMessageJson(messageType, message, type, user_to_id, user_to_token));
                    }
                });
            } else {
                connection.sendTextMessage(buildMessageJson(messageType, message, type, user_to_id, user_to_token));
            }
        } else {
            ToastUtil.showToast("发送失败");
        }
    }

    private String buildMessageJson(String messageType, String message, int type, int user_to_id, String user_to_token) {
        SendGroupMessageBean messageBean = new SendGroupMessageBean();
        messageBean.content = message;
        messageBean.message_type = messageType;
        if (planId != null)
            messageBean.plan_id = Integer.parseInt(planId);
        messageBean.type = type;
        messageBean.user_to_id = user_to_id;
        messageBean.user_from_id = UserManager.getInstance().getUid();
        // readUser().token is read here without the login check that buildParams makes.
        messageBean.user_from_token = UserManager.getInstance().readUser().token;
        messageBean.user_to_token = user_to_token;

        return new Gson().toJson(messageBean);
    }


    /**
     * Disconnects, zeroes the ids and counters, and drops the instance, so later getInstance calls
     * build a new manager. On this old object, messages and planId are null afterwards.
     */
    public void release() {
        if (connection != null) {
            connection.disconnect();
        }

        maxSignalId = 0;
        maxGoodId = 0;
        maxTextId = 0;
        minTextId = 0;
        fetchStage = 0;
        connection = null;
        messages = null;
        planId = null;
        sendCount = 0;
        receiveCount = 0;
        instance = null;
    }

    /**
     * onConnected and onDisconnected fire on open and close, onSignal for each signal entry, and
     * onMessage for each entry that was not skipped.
     */
    public interface OnWebSocketStatusChanged {

        void onConnected();

        void onDisconnected();

        void onMessage(WebSocketEnty.ResultEntity entity);

        void onSignal(WebSocketEnty.ResultEntity entity);
    }

    public void setStatusListener(OnWebSocketStatusChanged statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Sorts ascending by st; entries with equal st keep their relative order because
     * Collections.sort is stable.
     */
    private void sortMessages(List<WebSocketEnty.ResultEntity> messages) {
        Collections.sort(messages, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                WebSocketEnty.ResultEntity user0 = (WebSocketEnty.ResultEntity) o1;
                WebSocketEnty.ResultEntity user1 = (WebSocketEnty.ResultEntity) o2;

                int flag = 0;
                if (user0.getSt() > user1.getSt()) {
                    flag = 1;
                } else if (user0.getSt() == user1.getSt()) {
                    flag = 0;
                } else {
                    flag = -1;
                }

                return flag;
            }
        });
    }

}
