/*
 * Fetches a play address for the plan, starts the ijk video view on it, seeks to the given start
 * once the player is prepared, and then runs a once-a-second loop that moves the seek bar and the
 * time label. Beside the video, a notes pane and a chat pane take turns on screen. Notes go
 * through two presenters that call back into this activity's view methods; chat messages arrive as
 * broadcasts from the shared websocket manager and are redrawn from its message list. Lifecycle
 * methods decide whether playback pauses, keeps running in the background or is torn down, and
 * they undo each receiver registration.
 */
package com.teldeto.tianyi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.MyWebSocketManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.Settings;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.DownloadUrlResult;
import com.teldeto.tianyi.bean.WebSocketEnty;
import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;
import com.teldeto.tianyi.fragment.PlayVideoGuidFragmen;
import com.teldeto.tianyi.interf.IMediaPlayerListener;
import com.teldeto.tianyi.presenter.mode_note.PlayerNoteEditPresenter;
import com.teldeto.tianyi.presenter.mode_note.PlayerNotePresenter;
import com.teldeto.tianyi.ui.mode_note.IPlayerNoteEditView;
import com.teldeto.tianyi.ui.mode_note.IPlayerNoteView;
import com.teldeto.tianyi.ui.mode_play_video.IPlayVideoView;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.dialog.VideoPlayTrailDialog;
import com.teldeto.tianyi.widget.media.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Online lesson player: streams a plan from the play time it is given, with the user's notes on
 * the lesson and the lesson's group chat beside the video. A trial lesson offers buying when it
 * ends; the first play ever shows a guide over the player. The teacher's "over" signal tells the
 * viewer that the live class has ended; the chat box shows when the chat is disconnected.
 */
public class PlayVideoActivity extends BaseFragmentActivity implements IPlayVideoView, IPlayerNoteView,
        IPlayerNoteEditView, IMediaPlayerListener, MyWebSocketManager.OnWebSocketStatusChanged {

    /**
     * Notes are taken on the recorded video.
     */
    private static final String VIDEO_STATUS = "0";

    private IjkVideoView videoView;
    private TextView tvStatus;
    private TextView tvPlay;
    private TextView tvTime;
    private SeekBar seekBar;
    private View llNote;
    private TextView tvNoteState;
    private EditText etNote;
    private TextView tvWordCount;
    private View llChat;
    private EditText etChat;

    /**
     * Read from the intent in initData and used for the play address, the notes and the chat
     * connection.
     */
    private String planId;
    private String sectionName;
    /**
     * Set from the intent. A trial lesson offers the buy dialog when playback completes.
     */
    private boolean trial;
    /** Where playing starts, in ms. */
    private int startPosition;
    /**
     * True after this screen asked the player to play. The play button, onPause, completion and
     * error keep it in step with the player.
     */
    private boolean playing;
    /**
     * Created in initData. onPause, onStop and onDestroy read it, so they rely on initData having
     * run.
     */
    private Settings settings;

    private PlayerNotePresenter notePresenter;
    private PlayerNoteEditPresenter noteEditPresenter;
    private final List<PlayerNoteListResult.ResultEntity.ItemsEntity> notes = new ArrayList<>();
    private ArrayAdapter<String> noteAdapter;
    /**
     * Set when the notes pane is first opened and not cleared afterwards.
     */
    private boolean notesLoaded;
    /** The note in the editor: null while a new note is written. */
    private PlayerNoteListResult.ResultEntity.ItemsEntity editingNote;
    /**
     * The note last passed to the edit presenter, kept so that setNoteId can store the id the
     * server assigns.
     */
    private PlayerNoteListResult.ResultEntity.ItemsEntity savingNote;

    private MyWebSocketManager chatManager;
    private ArrayAdapter<String> chatAdapter;

    /**
     * Non-null exactly while the guide is on screen and its close receiver is registered;
     * onDestroy uses it to decide whether to unregister.
     */
    private PlayVideoGuidFragmen guideFragment;

    /**
     * Created on the thread that builds the activity, so the progress loop runs where views may be
     * touched.
     */
    private final Handler handler = new Handler();

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            // While the duration is not positive, the bar and label are left as they are and the
            // loop simply tries again a second later.
            if (duration > 0) {
                // Positions are in ms and the bar runs from 0 to 1000, so 30,000 ms into a 120,000
                // ms video gives 250. The 1000L keeps the product in long, because in int a
                // position past 2,147,483 ms, about 35 minutes, would overflow when multiplied by
                // 1000.
                seekBar.setProgress((int) (1000L * position / duration));
                tvTime.setText(StringUtil.formatTime(position) + "/" + StringUtil.formatTime(duration));
            }
            // The loop reschedules itself every second until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private final TextHttpResponseHandler playUrlHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DownloadUrlResult result = StringUtil.jsonToObject(responseString, DownloadUrlResult.class);
            // The first entry's url is played. A reply that fails to parse, is not OK or has no
            // entries shows that the lesson cannot be played.
            if (result != null && result.OK() && result.result != null && !result.result.isEmpty()) {
                videoView.setVideoPath(result.result.get(0).url);
                // start is called right after the path is set; the seek to startPosition waits for
                // onPrepared.
                videoView.start();
                playing = true;
            } else {
                showStatus("无法播放该课时");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showStatus("网络异常，视频加载失败");
        }
    };

    /**
     * Registered only while the guide is shown, and closeGuide removes it.
     */
    private final BroadcastReceiver guideCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeGuide();
        }
    };

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two other actions mean that new or older messages are in the manager's list, and
            // either one redraws the whole chat.
            if ("PlayVideoGroupChatPressClose".equals(intent.getAction())) {
                // The server took the message just sent.
                etChat.setText("");
            } else {
                showChatMessages();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        super.initView();
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        tvTime = (TextView) findViewById(R.id.tv_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar_video);
        llNote = findViewById(R.id.ll_note);
        tvNoteState = (TextView) findViewById(R.id.tv_note_state);
        etNote = (EditText) findViewById(R.id.et_note);
        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        llChat = findViewById(R.id.ll_chat);
        etChat = (EditText) findViewById(R.id.et_chat);
        ListView lvNote = (ListView) findViewById(R.id.lv_note);
        ListView lvChat = (ListView) findViewById(R.id.lv_chat);

        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.tv_note).setOnClickListener(this);
        findViewById(R.id.tv_note_save).setOnClickListener(this);
        findViewById(R.id.tv_chat).setOnClickListener(this);
        findViewById(R.id.tv_chat_send).setOnClickListener(this);
        tvPlay.setOnClickListener(this);

        // This activity is the player's listener for preparation, buffering info, completion and
        // errors.
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        // The bar works in thousandths of the duration instead of ms, so its range stays fixed
        // whatever the video's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger lifts and converts back from thousandths:
                // progress 250 on a 120,000 ms video seeks to 30,000 ms. The long cast keeps
                // progress times duration from overflowing int.
                videoView.seekTo((int) ((long) seekBar.getProgress() * videoView.getDuration() / 1000));
            }
        });

        noteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvNote.setAdapter(noteAdapter);
        lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped note goes into the editor; saving then updates it.
                editingNote = notes.get(position);
                etNote.setText(editingNote.content);
            }
        });
        lvNote.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press asks the presenter to confirm deleting the note. Returning true
                // means the press does not also count as a tap.
                notePresenter.confirmDeleteNote(notes.get(position));
                return true;
            }
        });
        notePresenter = new PlayerNotePresenter(this);
        noteEditPresenter = new PlayerNoteEditPresenter(this);
        // The watcher comes from the edit presenter, so it sees every change typed into the note.
        etNote.addTextChangedListener(noteEditPresenter.getTextWatcher());

        chatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvChat.setAdapter(chatAdapter);
        final SwipeRefreshLayout srlChat = (SwipeRefreshLayout) findViewById(R.id.srl_chat);
        srlChat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the chat down fetches older messages.
                chatManager.loadMore(srlChat);
            }
        });

        // The guide fragment goes over the player only on the first play ever, and its close
        // broadcast is listened for only then.
        if (AppContext.isFirstPlayVideo()) {
            guideFragment = new PlayVideoGuidFragmen();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_guide, guideFragment).commit();
            registerReceiver(guideCloseReceiver, new IntentFilter("PlayVideoGuidClose"));
        }
    }

    @Override
    public void initData() {
        super.initData();
        planId = getIntent().getStringExtra("EXTRA_KEY_PLAN_ID");
        sectionName = getIntent().getStringExtra("EXTRA_KEY_SECTION_NAME");
        trial = getIntent().getBooleanExtra("EXTRA_KEY_TRIAL", false);
        // The play time is seconds; anything else ("false", "error", none) starts at the beginning.
        try {
            // The play time arrives as text in seconds, so "12.5" gives 12,500 ms. A missing extra
            // makes parseDouble throw NullPointerException and ends up in the catch as well.
            startPosition = (int) (Double.parseDouble(getIntent().getStringExtra("EXTRA_KEY_PLAY_TIME")) * 1000);
        } catch (Exception e) {
            startPosition = 0;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(sectionName);

        settings = new Settings(this);
        settings.setPlayer(2);
        // The ijk native libraries are loaded before any path reaches the video view, and
        // loadLibrariesOnce does nothing on later calls.
        IjkMediaPlayer.loadLibrariesOnce(null);
        // The loading text stays until onPrepared hides it or the play-address reply replaces it.
        showStatus(getString(R.string.loading));
        GN100Api.getDownloadUrl(planId, "", playUrlHandler);

        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction("have_new_websocket_data");
        chatFilter.addAction("have_loadmore_websocket_data");
        chatFilter.addAction("PlayVideoGroupChatPressClose");
        // One receiver takes all three chat broadcasts and tells them apart by action.
        registerReceiver(chatReceiver, chatFilter);
        chatManager = MyWebSocketManager.getInstance(this);
        // This screen becomes the manager's status listener, so connect, disconnect and signal
        // callbacks arrive here.
        chatManager.setStatusListener(this);
        chatManager.startConnection(planId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                exitPlayer();
                break;
            case R.id.tv_play:
                // Resuming also hides the status text, such as a buffering or finished message.
                if (playing) {
                    videoView.pause();
                    playing = false;
                    tvPlay.setText("播放");
                } else {
                    tvStatus.setVisibility(View.GONE);
                    videoView.start();
                    playing = true;
                    tvPlay.setText("暂停");
                }
                break;
            case R.id.tv_note:
                toggleNotes();
                break;
            case R.id.tv_note_save:
                saveNote();
                break;
            case R.id.tv_chat:
                llNote.setVisibility(View.GONE);
                // Opening chat always closes notes, and toggleNotes does the reverse, so at most
                // one pane shows.
                llChat.setVisibility(llChat.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_chat_send:
                sendChatMessage();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPlayer, so the player is released and background play is stopped
        // even when background play is on.
        exitPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With background play on, the lesson keeps playing while the screen is away.
        if (!settings.isBackgroundPlayEnabled() && playing) {
            videoView.pause();
            playing = false;
            tvPlay.setText("播放");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a screen that is merely hidden goes to the background. A finishing screen is torn
        // down in exitPlayer or onDestroy instead.
        if (!isFinishing() && settings.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress loop stops first, so it cannot read the video view after playback ends.
        handler.removeCallbacks(progressUpdate);
        // With background play on, playback is left running past destruction; exitPlayer is the
        // path that stops it.
        if (!settings.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
        }
        // closeGuide sets guideFragment to null, so a receiver already removed there is not
        // unregistered a second time, which would throw.
        if (guideFragment != null) {
            unregisterReceiver(guideCloseReceiver);
        }
        unregisterReceiver(chatReceiver);
        chatManager.release();
    }

    private void exitPlayer() {
        // Stopping, releasing and ending background play run in that order before finish, so
        // nothing keeps playing after this screen leaves.
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
        finish();
    }

    private void showStatus(String text) {
        tvStatus.setText(text);
        tvStatus.setVisibility(View.VISIBLE);
    }

    private void closeGuide() {
        // Removes the guide and its receiver together. Clearing the field keeps onDestroy from
        // unregistering again.
        getSupportFragmentManager().beginTransaction().remove(guideFragment).commit();
        unregisterReceiver(guideCloseReceiver);
        guideFragment = null;
    }

    // ------------------------------------------------------------ player callbacks

    @Override
    public void onPrepared(IMediaPlayer mp) {
        tvStatus.setVisibility(View.GONE);
        // A start of 0 plays from the beginning without a seek.
        if (startPosition > 0) {
            videoView.seekTo(startPosition);
        }
        // Removing before posting keeps a single progress loop even if the player prepares again.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering start shows a status line and buffering end hides it, and every info code is
        // reported as handled.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                showStatus("缓冲中...");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                tvStatus.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        playing = false;
        tvPlay.setText("播放");
        showStatus(sectionName + "播放完毕");
        // Only a trial lesson shows the dialog. Its close choice does nothing beyond closing, and
        // its VIP choice opens the VIP screen and leaves the player open.
        if (trial) {
            new VideoPlayTrailDialog.Builder(this)
                    .setBuyListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Back to the course, which offers buying it.
                            exitPlayer();
                        }
                    })
                    .setCloseListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setVipListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIHelper.showVip(PlayVideoActivity.this);
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // With playing false, the next tap on the play button calls start again.
        playing = false;
        showStatus("视频加载失败");
        // Handled here, so the video view shows no dialog of its own.
        return true;
    }

    // ------------------------------------------------------------ notes

    private void toggleNotes() {
        // Notes need a login. Without one the login screen opens and the pane stays as it was.
        if (!UserManager.getInstance().isLoggedIn()) {
            UIHelper.showLoginActivity(this);
            return;
        }
        llChat.setVisibility(View.GONE);
        if (llNote.getVisibility() == View.VISIBLE) {
            llNote.setVisibility(View.GONE);
            return;
        }
        llNote.setVisibility(View.VISIBLE);
        // The first opening calls loadNotes, and every later opening refreshes through
        // loadNoteList with the recorded-video status.
        if (notesLoaded) {
            notePresenter.loadNoteList(planId, VIDEO_STATUS);
        } else {
            notesLoaded = true;
            notePresenter.loadNotes(planId);
        }
    }

    private void saveNote() {
        // With no note in the editor, a new one is built for this plan and stamped with the
        // current play time in whole seconds, so 83,500 ms becomes "83".
        PlayerNoteListResult.ResultEntity.ItemsEntity note = editingNote;
        if (note == null) {
            note = new PlayerNoteListResult.ResultEntity.ItemsEntity();
            note.planId = planId;
            note.videoStatus = VIDEO_STATUS;
            note.playTimeTmp = String.valueOf(videoView.getCurrentPosition() / 1000);
        }
        // An existing note's content is changed in place before the server has answered.
        note.content = etNote.getText().toString();
        savingNote = note;
        // The flag tells the presenter whether it updates an existing note or creates one.
        noteEditPresenter.saveNote(note, editingNote != null);
    }

    private void setNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> items, String state) {
        // notes and the adapter are rebuilt together, so list positions stay equal to indexes into
        // notes; the tap and long press rely on that.
        notes.clear();
        notes.addAll(items);
        noteAdapter.clear();
        for (PlayerNoteListResult.ResultEntity.ItemsEntity note : notes) {
            noteAdapter.add(note.content);
        }
        tvNoteState.setText(state);
        tvNoteState.setVisibility(state == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStartRefreshNotes() {
        tvNoteState.setText(R.string.loading);
        tvNoteState.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshedNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> notes) {
        setNotes(notes, null);
    }

    @Override
    public void showRefreshEmpty() {
        setNotes(new ArrayList<PlayerNoteListResult.ResultEntity.ItemsEntity>(), "暂无笔记");
    }

    @Override
    public void onRefreshNotesFailed() {
        tvNoteState.setText("笔记加载失败");
        tvNoteState.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartLoadNotes() {
        // The first-load callbacks reuse the refresh handling, so both paths show the same states.
        onStartRefreshNotes();
    }

    @Override
    public void showNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> notes) {
        setNotes(notes, null);
    }

    @Override
    public void showNotesEmpty() {
        showRefreshEmpty();
    }

    @Override
    public void onLoadNotesFailed() {
        onRefreshNotesFailed();
    }

    @Override
    public void showWaitDialog(String message) {
        DialogUtil.showWaitDialog(this, message, false);
    }

    @Override
    public void hideWaitDialog() {
        DialogUtil.hideWaitDialog();
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void removeNote(PlayerNoteListResult.ResultEntity.ItemsEntity note) {
        // Deleting the note being edited also empties the editor, so the next save creates a new
        // note instead of updating the removed one.
        if (note == editingNote) {
            editingNote = null;
            etNote.setText("");
        }
        notes.remove(note);
        // A copy is passed because setNotes clears notes before adding the items. Passing notes
        // itself would empty it first and show nothing.
        setNotes(new ArrayList<>(notes), notes.isEmpty() ? "暂无笔记" : null);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PlayVideoActivity getActivity() {
        return this;
    }

    @Override
    public void showSuccessMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void showErrorMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void setNoteId(String noteId) {
        // Puts the id on the note last passed to the edit presenter.
        savingNote.id = noteId;
    }

    @Override
    public void onNoteSaved() {
        // After a save the editor goes back to a new note and the list is reloaded from the
        // server.
        editingNote = null;
        etNote.setText("");
        notePresenter.loadNoteList(planId, VIDEO_STATUS);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.showToast(resId);
    }

    @Override
    public void setWordCount(String count) {
        tvWordCount.setText(count);
    }

    @Override
    public void restoreText(String text) {
        etNote.setText(text);
        etNote.setSelection(text.length());
    }

    // ------------------------------------------------------------ group chat

    private void showChatMessages() {
        chatAdapter.clear();
        // The chat is redrawn in full, walking a copy of the manager's list instead of the list
        // itself.
        for (WebSocketEnty.ResultEntity message : new ArrayList<>(chatManager.messages)) {
            chatAdapter.add(message.getC());
        }
    }

    @Override
    public void onConnected() {
        // A connected chat shows no hint, while a disconnected one says so in the input box.
        etChat.setHint(null);
    }

    @Override
    public void onDisconnected() {
        etChat.setHint("聊天已断开");
    }

    /** Messages show through the broadcasts the manager sends. */
    @Override
    public void onMessage(WebSocketEnty.ResultEntity entity) {
    }

    /** Called on the main thread, where the manager handles what the socket sends. */
    @Override
    public void onSignal(final WebSocketEnty.ResultEntity entity) {
        // Only a signal of type 1044 carrying "over" is acted on; every other signal is ignored.
        if (entity.getCt() == 1044 && "over".equals(entity.getC())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatus("直播已结束");
                }
            });
        }
    }

    private void sendChatMessage() {
        if (!UserManager.getInstance().isLoggedIn()) {
            UIHelper.showLoginActivity(this);
            return;
        }
        String text = etChat.getText().toString().trim();
        // Empty or all-blank text is not sent. The box is cleared only when the
        // PlayVideoGroupChatPressClose broadcast arrives, so a message that never goes through
        // stays in the box.
        if (!text.isEmpty()) {
            chatManager.sendMessage("text", text, 0, 0, "");
        }
    }
}
