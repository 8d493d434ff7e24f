/*
 * Polls the server for new messages every five seconds while a user is logged in, and writes each
 * returned message into the ContactProvider table keyed by its maxid. startPolling sends one
 * request at once and arms a delayed Handler message. handleMessage repeats the request and
 * re-arms itself for as long as polling is true and UserManager reports a login. Each response is
 * parsed off the calling thread, and the last entry's maxid is saved per user as the cursor for
 * the next request. Broadcast receivers restart polling on a user change and empty the cached list
 * on logout; unregisterReceivers also stops the loop.
 */
package com.teldeto.tianyi;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.ReceiveMessagBean;
import com.teldeto.tianyi.provider.ContactProvider;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ThreadUtils;

import java.text.ParseException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewMessageManger {

    private final String TAG = NewMessageManger.class.getCanonicalName();
    /**
     * Lazily created singleton; getInstance keeps the first context it is given for its whole life
     * and ignores later ones.
     */
    private static NewMessageManger instance;
    private Context context;
    /**
     * The what-code of the delayed message that drives the polling loop; removeMessages with it
     * cancels any pending tick.
     */
    private final int MESSAGE_WHAT = 100;
    /**
     * Set by startPolling and cleared only by unregisterReceivers; handleMessage checks it before
     * each request.
     */
    private boolean polling = false;
    /**
     * Result list of the last successful response; the logout receiver empties it.
     */
    private List<ReceiveMessagBean.ResultEntity> messages;
    private List<ReceiveMessagBean.ResultEntity> pendingMessages;

    private LogOutScussReceiver logOutReceiver;
    private LogInScussReceiver logInReceiver;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance, and every tick runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A tick re-arms itself only when both checks pass, so a logout (which clears the
            // login flag) ends the chain at the next tick without an explicit cancel.
            if(polling && isLoggedIn()){
                TLog.log(TAG, "handleMessage()");
                // The second argument is the last saved maxid for this user, or 0 before any
                // message has been stored.
                GN100Api.getNewMessages(UserManager.getInstance().getUid() + "", AppContext.readInt(UserManager.getInstance().readUser().uid+"", 0), responseHandler);
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT, 5000);
            }
        }
    };

    public static NewMessageManger getInstance(Context context){
        if(instance == null){
            instance = new NewMessageManger(context);
        }
        return instance;
    }

    private NewMessageManger(Context applicationContext){
        this.context = applicationContext;
    }

    public void startPolling(){
        if(isLoggedIn()){
            TLog.log(TAG, "getConnMessage()");
            GN100Api.getNewMessages(UserManager.getInstance().getUid() + "", AppContext.readInt(UserManager.getInstance().readUser().uid+"", 0), responseHandler);
            polling = true;
            // Dropping any queued tick first keeps repeated calls, such as several USER_CHANGE
            // broadcasts, from starting parallel chains.
            handler.removeMessages(MESSAGE_WHAT);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT, 5000);
        }
    }

    private boolean isLoggedIn(){
        return UserManager.getInstance().isLoggedIn();
    }


    private final JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            TLog.log(TAG, response.toString());
            // Parsing and the provider writes run on a worker thread, so the database work stays
            // off the HTTP callback thread.
            ThreadUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReceiveMessagBean messagBean = new Gson().fromJson(response.toString(), ReceiveMessagBean.class);
                        if(messagBean.OK()){
                            messages = messagBean.getResult();
                            // The last entry's maxid becomes the cursor: for results with maxids
                            // 41, 42 and 43, the value 43 is saved under the uid key and sent on
                            // the next poll.
                            int maxid = messages.get(messages.size() - 1).getMaxId();
                            AppContext.saveInt(UserManager.getInstance().readUser().uid + "", maxid);
                            saveMessages(messagBean);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        onFailure(statusCode, headers, response.toString(), e);

                    }
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            TLog.log(TAG, "获取数据失败");
        }
    };

    private void saveMessages(ReceiveMessagBean messagBean) {
        pendingMessages  = messagBean.getResult();
        for(int i = 0; i < pendingMessages.size(); i++){
            saveMessage(pendingMessages.get(i));
        }
    }

    /**
     * Update-or-insert for one message: the update matches rows whose maxid equals the message's,
     * and a new row is inserted only when no row changed, so a message received twice stays a
     * single row.
     */
    private void saveMessage(ReceiveMessagBean.ResultEntity pendingMessage) {
        ContentValues values = new ContentValues();
        long insertTime = 0;
        try {
            // The pattern is fixed; if the timestamp fails to parse, "time" is left unset and
            // "new_time" is stored as 0.
            insertTime = DateTimeUtil.parseToMillis(pendingMessage.getInsertTime(), "yyyy-MM-dd HH:mm:ss");
            values.put("time", insertTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        values.put("maxid", pendingMessage.getMaxId());
        values.put("userFromId", pendingMessage.getUserToId());
        values.put("userToId", pendingMessage.getUserFromId());
        values.put("userFromName", pendingMessage.getUserFromName());
        values.put("userFromImage", pendingMessage.getUserFromImage());
        values.put("new_time", insertTime);
        // Every stored or refreshed row is written with status 0.
        values.put("status", 0);
        values.put("content", pendingMessage.getContent());
        int count = context.getContentResolver().update(ContactProvider.CONTENT_URI, values, "maxid=?", new String[]{pendingMessage.getMaxId() + ""});
        if(count < 1){
            context.getContentResolver().insert(ContactProvider.CONTENT_URI, values);
        }
    }

    /**
     * Each call creates and registers new receiver objects, replacing the references that
     * unregisterReceivers later passes to unregisterReceiver.
     */
    public void registerReceivers(){
        logOutReceiver = new LogOutScussReceiver();
        IntentFilter logOutFilter = new IntentFilter();
        logOutFilter.addAction("com.gn100.action.LOGOUT");
        context.registerReceiver(logOutReceiver, logOutFilter);

        logInReceiver = new LogInScussReceiver();
        IntentFilter logInFilter = new IntentFilter();
        logInFilter.addAction("com.gn100.action.USER_CHANGE");
        context.registerReceiver(logInReceiver, logInFilter);
    }

    public void unregisterReceivers(){
        context.unregisterReceiver(logOutReceiver);
        context.unregisterReceiver(logInReceiver);
        polling = false;
        handler.removeMessages(MESSAGE_WHAT );
    }

    public class LogInScussReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startPolling();
        }
    }
    public class LogOutScussReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null != messages){
                messages.clear();
            }
        }
    }
}
