/*
 * Shows the signed-in user's messages from ContactProvider in a list and keeps that list current.
 * loadMessages queries on a background thread and posts the Cursor to handler on the main thread,
 * which either shows the empty state or passes the cursor to bindAdapter. A ContentObserver on the
 * provider URI and a user-change broadcast both call loadMessages again, so the deletes and
 * read-status updates made from the list refresh it through the observer. A logout broadcast drops
 * the adapter, and a connectivity broadcast toggles the no-internet banner. The receivers and the
 * observer registered in initData are released in onDestroy.
 */
package com.teldeto.tianyi.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teldeto.tianyi.NewMessageManger;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.provider.ContactProvider;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.MyImageLoader;
import com.teldeto.tianyi.util.ThreadUtils;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

public class NewMessageActivity extends BaseFragmentActivity {

    @Bind(R.id.no_internet)
    LinearLayout noInternet;
    @Bind(R.id.message_list)
    ListView messageList;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;
    @Bind(R.id.go_back)
    RelativeLayout goBack;

    /**
     * Null until the first non-empty query result, and set back to null on logout so the next
     * result builds a new adapter; the click and delete handlers check it before reading the
     * cursor.
     */
    private CursorAdapter adapter;
    private LogOutScussReceiver logOutReceiver;
    private LoginScussReceiver loginReceiver;
    private MyReceiver netWorkReceiver;
    /**
     * The Handler is created while the activity is constructed on the main thread, so onChange
     * callbacks are delivered there.
     */
    private MyObserver observer = new MyObserver(new Handler());

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                // Goes to the main screen with argument 2 before finishing, the same as the
                // hardware back key in onKeyDown.
                UIHelper.showMain(this, 2);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void initView() {
        goBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Starting the polling and registering the manager's receivers are paired with
        // unregisterReceivers in onDestroy.
        NewMessageManger.getInstance(NewMessageActivity.this).startPolling();
        NewMessageManger.getInstance(NewMessageActivity.this).registerReceivers();
        // notifyForDescendants is true, so a change reported for any URI under CONTENT_URI also
        // triggers a reload.
        getContentResolver().registerContentObserver(ContactProvider.CONTENT_URI, true, observer);
        // onDestroy unregisters all three receivers unconditionally, so this registration has to
        // have run first.
        registerReceivers();
        setItemListeners();
        loadMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyImageLoader.getInstance().attachListView(messageList);
        // initData and onStart both load, so the first start queries twice; bindAdapter handles
        // the repeat by requerying the cursor it already holds.
        loadMessages();
    }

    //注销监听
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(logOutReceiver);
        unregisterReceiver(netWorkReceiver);
        NewMessageManger.getInstance(NewMessageActivity.this).unregisterReceivers();
    }

    //讀取消息的方法
    private void loadMessages() {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Rows are filtered on userFromId equal to the current uid as a string, and a null
                // projection returns every column; the open cursor is handed to handler, which
                // either closes it or keeps it.
                Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI, null,
                        "userFromId=?", new String[]{UserManager.getInstance().readUser().uid + ""}, null);

                // Only obj is set, so handleMessage does not check what.
                Message message = Message.obtain();
                message.obj = cursor;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created on the activity's thread, so handleMessage runs on the main thread and may update
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Cursor cursor = (Cursor) msg.obj;
            // A null cursor or one with zero rows shows the no-data state; an empty cursor is
            // closed here because nothing else will hold it.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                empty.setNoDataContent("您还没有消息！");
                empty.setErrorType(EmptyLayout.NO_DATA);
            } else {
                // Hides the empty layout before the list is bound or refreshed.
                clearEmptyState();
                bindAdapter(cursor);
            }
        }

    };

    /**
     * The first non-empty result builds the adapter around that cursor. Later calls requery the
     * cursor the adapter already holds instead of swapping in the new one, which is closed.
     */
    private void bindAdapter(final Cursor cursor) {
        if (adapter != null) {
            // requery runs the held cursor's original query again with the same user filter. For
            // example, after a delete the new 4-row cursor is closed and the held cursor refreshes
            // from 5 rows to 4.
            adapter.getCursor().requery();
            cursor.close();
        } else {
            adapter = new CursorAdapter(this, cursor) {

                @Override
                public void bindView(View view, Context context, Cursor cursor) {

                }

                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    return null;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // getView is overridden directly, so each row is built here and its ViewHolder
                    // is cached in the view tag; the bindView and newView overrides are not
                    // reached on this path.
                    ViewHolder vh;
                    if (convertView == null) {
                        convertView = View.inflate(NewMessageActivity.this,
                                R.layout.list_item_message, null);
                        vh = new ViewHolder(convertView);
                        convertView.setTag(vh);
                    } else {
                        vh = (ViewHolder) convertView.getTag();
                    }

                    // cursor is the captured bindAdapter argument, the same object the adapter
                    // holds, so a later requery changes what these reads return.
                    cursor.moveToPosition(position);
                    String name = cursor.getString(cursor.getColumnIndex("userFromName"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    // status is written as 1 by the item click listener; any other value takes the
                    // else branch.
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    // read messages are shown in gray
                    if (status == 1) {
                        vh.message_body.setTextColor(getResources().getColor(R.color.main_gray));
                        vh.message_nick.setTextColor(getResources().getColor(R.color.main_gray));
                        vh.message_time.setTextColor(getResources().getColor(R.color.main_gray));

                    } else {
                        vh.message_body.setTextColor(getResources().getColor(R.color.text_5c6273));
                        vh.message_nick.setTextColor(getResources().getColor(R.color.text_5c6273));
                        vh.message_time.setTextColor(getResources().getColor(R.color.text_5c6273));
                    }
                    vh.message_body.setText(content);
                    vh.message_nick.setText(name);
                    // DateTimeUtil picks the display pattern from the timestamp itself and then
                    // formats the timestamp with it.
                    vh.message_time.setText(DateTimeUtil.formatTime(time, DateTimeUtil.getTimeFormat(time)));
                    return convertView;
                }

            };
            messageList.setAdapter(adapter);
        }
    }

    /**
     * Holds the three TextViews of one inflated row; ButterKnife.bind in the constructor fills
     * them, and getView keeps the holder in the row's tag for reuse.
     */
    static class ViewHolder {
        @Bind(R.id.message_nick)
        public TextView message_nick;
        @Bind(R.id.message_body)
        public TextView message_body;
        @Bind(R.id.message_time)
        public TextView message_time;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Reads the row's maxid and then asks for confirmation, running the delete only on the
     * positive button. The row leaves the list through the ContentObserver reload, not through any
     * change made here.
     */
    private void confirmDelete(final int position) {
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            cursor.moveToPosition(position);
            // maxid is read while the dialog is built, so a requery that moves the cursor before
            // the user confirms does not change which row is deleted.
            final String maxid = cursor.getString(cursor.getColumnIndex("maxid"));
            DialogUtil.showConfirmDialog(true, NewMessageActivity.this, null,
                    "确定删除该条信息", getString(R.string.make_sure),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete matches both the current user's uid and the row's maxid.
                            getContentResolver().delete(ContactProvider.CONTENT_URI,
                                    "userFromId=? and maxid=?",
                                    new String[]{UserManager.getInstance()
                                            .readUser().uid + "", maxid});
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * On logout the list loses its adapter and the field is nulled, so the next load builds a new
     * adapter instead of requerying the old cursor.
     */
    public class LogOutScussReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            messageList.setAdapter(null);
            adapter = null;
        }

    }

    /**
     * Reloads the list for the user now signed in when the user-change broadcast arrives.
     */
    public class LoginScussReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }

    }

    /**
     * Keeps each receiver in a field so onDestroy can unregister it.
     */
    private void registerReceivers() {
        logOutReceiver = new LogOutScussReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gn100.action.LOGOUT");
        registerReceiver(logOutReceiver, intentFilter);

        loginReceiver = new LoginScussReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.gn100.action.USER_CHANGE");
        registerReceiver(loginReceiver, intentFilter);

        netWorkReceiver = new MyReceiver();
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, intentFilter);

    }

    /**
     * Hides the banner only when the active network is Wi-Fi and shows it when no network is
     * active; any other active network type leaves it as it was.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null) { // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    noInternet.setVisibility(View.GONE);
                }
            } else {
                noInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setItemListeners() {
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The detail screen opens before the update; the update then fires the
                    // ContentObserver, which reloads the list so the row is drawn in gray.
                    UIHelper.showMessageDetail(NewMessageActivity.this);
                    Cursor cursor = adapter.getCursor();
                    cursor.moveToPosition(position);
                    if (cursor == null && cursor.getCount() == 0) {
                        return;
                    }
                    String maxid = cursor.getString(cursor.getColumnIndex("maxid"));
                    ContentValues values = new ContentValues();
                    values.put("status", 1);
                    getContentResolver().update(ContactProvider.CONTENT_URI, values,
                            "userFromId=? and maxid=?",
                            new String[]{UserManager.getInstance().getUid() + "", maxid});
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }


    public void clearEmptyState() {
        empty.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes to the main screen like the go_back button, and the event is still passed to
            // super afterwards.
            UIHelper.showMain(NewMessageActivity.this, 2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Both onChange overloads reload, so every change notification under the provider URI
     * refreshes the list, including those from this activity's own update and delete.
     */
    private class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            loadMessages();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            loadMessages();
        }

    }
}
