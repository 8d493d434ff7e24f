/*
 * Drives lesson playback, notes, live chat and video downloads through real screens and the test
 * server. playable makes shadow MediaPlayers take their duration from the HLS playlist they are
 * given and records every player. open builds screens and remembers them, so closeScreens tears
 * each one down after the test. network fakes the active connection and broadcasts the change,
 * which the Wi-Fi rule for downloads reacts to. Download tests queue lessons, start
 * DownLoadVideoService and poll DownloadVideoManager with waitForStatus. As the tests use them,
 * status 0 is waiting, 1 downloading, 2 paused, 3 finished and 4 failed.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.service.DownLoadVideoService;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.NativePlayerActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.teldeto.tianyi.service.MediaPlayerService;
import com.teldeto.tianyi.ui.PlayVideoActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;
import com.teldeto.tianyi.util.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.os.Environment;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.ui.MyDownloadCenterActivity;
import com.teldeto.tianyi.ui.DownloadDetailInfoActivity;
import com.teldeto.tianyi.fragment.DownloadingFragment;
import android.widget.GridView;
import com.teldeto.tianyi.bean.NoteCenterBean;
import com.teldeto.tianyi.ui.NoteEditActivity;
import com.teldeto.tianyi.ui.NoteTipCenterActivity;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Playing lessons online and offline, downloads, notes and live-class chat. */
public class PlayJobsTest extends AppTestCase {
    /**
     * The test application, used for starting screens, reading preferences, receiving broadcasts
     * and holding the files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The players made, with what they were given to play. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Controllers of the screens opened through open, newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** MediaPlayer plays what really is an HLS playlist (served or on disk), as long as its segments last. */
    private void playable() {
        // Robolectric asks this provider for media info whenever a player gets a data source.
        // Without it the shadow players would have no duration to play through.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // DataSource keeps its path in a field named dataSource, read here by reflection.
                // The path is either a URL on the test server or a file path on disk.
                String path = ReflectionHelpers.getField(source, "dataSource");
                try (InputStream in = path.startsWith("http") ? new URL(path).openStream()
                        : new java.io.FileInputStream(path)) {
                    // The \A delimiter makes the whole stream one token.
                    String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    int seconds = 0;
                    for (String line : text.split("\n")) {
                        if (line.startsWith("#EXTINF:")) {
                            // "#EXTINF:" is 8 characters, so the substring is the segment length
                            // before the comma. Each length is cut to whole seconds and summed, so
                            // two #EXTINF:10.0, lines give 20 s.
                            seconds += (int) Double.parseDouble(line.substring(8, line.indexOf(',')));
                        }
                    }
                    // Only text starting with #EXTM3U plays, lasting the summed seconds in
                    // milliseconds with no preparation delay. Anything else, or a failed read,
                    // gives null and so no media info.
                    return text.startsWith("#EXTM3U") ? new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0) : null;
                } catch (Exception e) {
                    return null;
                }
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // Players are recorded in order of creation, so the last entry is the newest.
                players.add(shadow);
            }
        });
    }

    private void login() {
        // Logs in with fixed credentials and waits, up to 10000 ms, until UserManager reports a
        // logged-in user.
        new UserLoginHttpAction().login("13800000000", "123456");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        }, 10000);
    }

    private Callable<Boolean> playing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only when the most recently created player is really playing; an older
                // player still playing does not count.
                return !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying();
            }
        };
    }

    private static void advance(long seconds) {
        // Moves the main looper's clock forward, so work timed within that span, such as playback
        // progress, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsTrialLessonFromTimeAfterGuideAndOffersBuyingAtTheEnd() {
        playable();
        // With background play on, stopping the screen must hand playback to MediaPlayerService
        // rather than stop it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_enable_background_play), true).apply();
        UIHelper.showTrialPlan(app, "111", "集合");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The play time extra makes the lesson start at 12 s.
        intent.putExtra("EXTRA_KEY_PLAY_TIME", "12");
        PlayVideoActivity player = open(PlayVideoActivity.class, intent);
        ActivityController<?> controller = opened.get(0);
        click(player, R.id.play_video_guid_ok_btn);
        // Confirming the guide removes its view from the layout, not just hides it.
        assertNull(player.findViewById(R.id.play_video_guid_ok_btn));
        idleUntil(playing(), 10000);
        ShadowMediaPlayer shadow = players.get(players.size() - 1);
        assertTrue(shadow.getCurrentPositionRaw() >= 12000);
        // The served trial playlist sums to 30 s, as playable computes it.
        assertEquals(30000, shadow.getDurationRaw());

        // Pausing and stopping the screen must start MediaPlayerService and keep its player
        // playing.
        controller.pause().stop();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertTrue(MediaPlayerService.getMediaPlayer().isPlaying());
        controller.start().resume();
        // From about 12 s, another 20 s passes the 30 s end, so the trial-over dialog must show
        // its membership section.
        advance(20);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_play_trail_vip_ll).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_play_trail_buy).performClick();
        assertTrue(player.isFinishing());
    }

    private PlayVideoActivity openPlayer(String planId) {
        UIHelper.showPlayer(app, planId, "第" + planId + "课");
        return open(PlayVideoActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Starts a screen, to be closed after the test (the chat manager lives until its player is gone). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume. The controller goes to the
        // front of opened, so screens close newest first.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        // Runs what the screen posted while starting, so its first layout and requests are under
        // way before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each screen is paused, stopped and destroyed in turn, which ends anything it still
            // holds before the next test.
            controller.pause().stop().destroy();
        }
    }

    private static void until(final ListView list, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds exactly count items, for up to 10000 ms.
                return list.getAdapter().getCount() == count;
            }
        }, 10000);
    }

    @Test
    public void takesNotesWhileWatching() {
        playable();
        login();
        PlayVideoActivity player = openPlayer("111");
        click(player, R.id.tv_note);
        ListView notes = (ListView) player.findViewById(R.id.lv_note);
        until(notes, 1);
        EditText editor = (EditText) player.findViewById(R.id.et_note);
        editor.setText("勾股定理");
        // The counter shows 8 of 100 for four characters, so each of these counts as two.
        assertEquals("8/100", ((TextView) player.findViewById(R.id.tv_word_count)).getText().toString());
        // 47 more would make 8 + 94 = 102, past the 100 limit, so the append must be refused and
        // the text left as it was.
        editor.append(new String(new char[47]).replace('\0', '中'));
        assertEquals("勾股定理", editor.getText().toString());
        click(player, R.id.tv_note_save);
        until(notes, 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Tapping a note loads it into the editor, and saving then replaces that note in place
        // instead of adding one.
        notes.performItemClick(null, 1, 1);
        assertEquals("勾股定理", editor.getText().toString());
        editor.setText("勾股定理的逆定理");
        click(player, R.id.tv_note_save);
        final ListView list = notes;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "勾股定理的逆定理".equals(list.getAdapter().getItem(1));
            }
        }, 10000);

        // A long press on the first note asks to delete it; confirming leaves only the edited
        // note.
        notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        until(notes, 1);
        assertEquals("勾股定理的逆定理", notes.getAdapter().getItem(0));
    }

    @Test
    public void chatsInLiveClass() throws Exception {
        playable();
        login();
        // 301 messages more in the lesson than the first batch (300) holds.
        final String token = UserManager.getInstance().readUser().token;
        // Counts the JSON frames the server sends back, one per message, so the wait below ends
        // only once all 301 were handled.
        final CountDownLatch sent = new CountDownLatch(301);
        // A second client on the chat socket address, entry 5 of the server config, posts messages
        // for plan 113 with the logged-in user's token before the player opens.
        WebSocketClient other = new WebSocketClient(new URI(server.serverConfig()[5])) {
            public void onOpen(ServerHandshake h) {
                for (int i = 0; i < 301; i++) {
                    send("{\"message_type\":\"text\",\"content\":\"" + i + "\",\"plan_id\":113,\"user_from_token\":\"" + token + "\"}");
                }
            }
            public void onMessage(String message) {
                // Only frames that start with { are counted, so other text frames cannot release
                // the latch early.
                if (message.startsWith("{")) {
                    sent.countDown();
                }
            }
            public void onClose(int code, String reason, boolean remote) {
            }
            public void onError(Exception ex) {
            }
        };
        other.connectBlocking();
        // Fails unless the server answers all 301 within 10 s.
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        other.closeBlocking();

        PlayVideoActivity player = openPlayer("113");
        click(player, R.id.tv_chat);
        ListView chat = (ListView) player.findViewById(R.id.lv_chat);
        // The first batch holds 300 items. Item 299, the last, is the newest message, whose
        // content is 300.
        until(chat, 300);
        assertEquals("小张：300", chat.getAdapter().getItem(299));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) player.findViewById(R.id.srl_chat);
        // The pull-to-refresh listener is called directly through its mListener field. It loads
        // older messages, so the list reaches 304 with the earliest first.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        until(chat, 304);
        assertEquals("王建国：同学们好，今天我们讲函数的单调性。", chat.getAdapter().getItem(0));
        // Nothing older is left: that empty answer ends the load, and live messages show again.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();

        ((EditText) player.findViewById(R.id.et_chat)).setText("老师讲得好");
        click(player, R.id.tv_chat_send);
        // The sent message is appended as the 305th item and the input is cleared.
        until(chat, 305);
        assertEquals("小张：老师讲得好", chat.getAdapter().getItem(304));
        assertEquals("", ((EditText) player.findViewById(R.id.et_chat)).getText().toString());

        // A signal announcing the end must make the status line say the live class is over.
        MyWebSocketManager.getInstance(player).sendMessage("signal", "over", 1044, 0, "");
        TextView status = (TextView) player.findViewById(R.id.tv_status);
        idleUntil(() -> status.isShown() && "直播已结束".equals(status.getText().toString()), 10000);

        server.stop();
        // Stopping the server drops the chat socket. The new server takes port 0, so it listens
        // elsewhere and the chat cannot reconnect; the input hint must then say the chat is
        // disconnected.
        server = StandInServer.start(0);
        EditText box = (EditText) player.findViewById(R.id.et_chat);
        idleUntil(() -> "聊天已断开".equals(String.valueOf(box.getHint())), 10000);
        ((EditText) player.findViewById(R.id.et_chat)).setText("还在吗");
        click(player, R.id.tv_chat_send);
        // Sending while disconnected fails at once with a toast.
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active, then broadcasts
        // CONNECTIVITY_ACTION so receivers re-check the connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The course screen of a signed user, on its lesson list. */
    private RecyclerView courseLessons(String courseId) {
        // Downloads write to external storage, so the permission is granted before the screen asks
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIHelper.showCourseDetail(app, courseId);
        final CourseDetailActivity course = open(CourseDetailActivity.class, shadowOf(app).getNextStartedActivity());
        // A one-element array lets the anonymous Callable hand back the list it found.
        final RecyclerView[] rows = new RecyclerView[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows[0] = (RecyclerView) course.findViewById(R.id.course_detail_directory_recyclerview);
                // The list may be missing or empty until the course loads. More than two children
                // means lesson rows are laid out.
                return rows[0] != null && rows[0].getChildCount() > 2;
            }
        }, 10000);
        return rows[0];
    }

    private static void waitForStatus(final String planId, final int status) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the stored row for the plan on each poll. A missing row or another status
                // keeps waiting, for up to 15000 ms.
                DownLoadVideoInfo info = DownloadVideoManager.getInstance(RuntimeEnvironment.getApplication()).findVideoInfo(planId);
                return info != null && info.downLoadStatus == status;
            }
        }, 15000);
    }

    @Test
    public void playsAndDownloadsFromCourseDirectory() {
        playable();
        login();
        network(ConnectivityManager.TYPE_WIFI);
        RecyclerView rows = courseLessons("1");
        Activity course = (Activity) rows.getContext();
        // Tapping a lesson that is not downloaded opens the online player.
        rows.getChildAt(0).findViewById(R.id.rl_course_detail_item).performClick();
        Intent play = nextStarted(course, 5000);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("111", play.getStringExtra("EXTRA_KEY_PLAN_ID"));

        // The second lesson's download button queues plan 112 (0). Batch download then queues 111
        // as well.
        rows.getChildAt(1).findViewById(R.id.rl_download_status).performClick();
        waitForStatus("112", 0);
        click(course, R.id.tv_batch_download);
        waitForStatus("111", 0);
        // The service starts (without the looper running, so its first lesson is still on its way): pause, resume.
        ServiceController<DownLoadVideoService> service = Robolectric.buildService(DownLoadVideoService.class);
        service.get().onCreate();
        // onCreate takes the first queued lesson, 112, to status 1.
        assertEquals(1, DownloadVideoManager.getInstance(app).findVideoInfo("112").downLoadStatus);
        rows.getChildAt(1).findViewById(R.id.rl_download_status).performClick();
        // Tapping the button again pauses the download (2), and a third tap resumes it.
        assertEquals(2, DownloadVideoManager.getInstance(app).findVideoInfo("112").downLoadStatus);
        rows.getChildAt(1).findViewById(R.id.rl_download_status).performClick();
        // resumed: waiting again, or already taken up by the service's thread
        int resumed = DownloadVideoManager.getInstance(app).findVideoInfo("112").downLoadStatus;
        assertTrue(resumed == 0 || resumed == 1);
        // Both lessons must finish (3) on the service's thread.
        waitForStatus("112", 3);
        waitForStatus("111", 3);
        rows.getChildAt(1).findViewById(R.id.rl_course_detail_item).performClick();
        // A finished lesson opens the native player, which plays from disk.
        assertEquals(NativePlayerActivity.class.getName(), nextStarted(course, 5000).getComponent().getClassName());
        service.destroy();
    }

    /** A lesson as a finished download leaves it: its playlist on disk and its row done. */
    private void downloaded(int planId) throws Exception {
        // Writes a playlist of two 10 s segments, which playable turns into 20000 ms. The segment
        // files themselves are not written.
        File m3u8 = new File(app.getFilesDir(), planId + ".m3u8");
        Files.write(m3u8.toPath(), ("#EXTM3U\n#EXTINF:10.0,\n" + planId + "_0.ts\n#EXTINF:10.0,\n" + planId
                + "_1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        DownLoadVideoInfo info = new DownLoadVideoInfo();
        info.planId = planId;
        // Status 3 marks the row finished, and its path points at the playlist on disk.
        info.downLoadStatus = 3;
        info.courseId = "3";
        info.courseName = "高一物理力学专题";
        info.sectionName = "第" + planId + "课";
        info.downloadPath = m3u8.getPath();
        DownloadVideoManager.getInstance(app).addVideoInfo(info);
    }

    @Test
    public void playsDownloadedLessonOffline() throws Exception {
        playable();
        downloaded(311);
        UIHelper.showLocalVideo(app, "311", "运动的描述");
        NativePlayerActivity player = open(NativePlayerActivity.class, shadowOf(app).getNextStartedActivity());
        // The first-loading view hides once playback starts.
        idleUntil(playing(), 5000);
        assertEquals(View.GONE, player.findViewById(R.id.view_play_video_first_loading).getVisibility());
        // Tapping play while playing pauses.
        click(player, R.id.iv_play);
        assertFalse(players.get(0).isReallyPlaying());

        // Dragged while paused, it stays paused and the next tap plays on from there.
        SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar_video);
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(seek, "mOnSeekBarChangeListener");
        drag.onStartTrackingTouch(seek);
        // Progress 500 on this 20 s playlist lands at 10000 ms, half way, which is checked within
        // 100 ms. The player must stay paused after the drag.
        drag.onProgressChanged(seek, 500, true);
        drag.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, players.get(0).getCurrentPositionRaw(), 100);
        click(player, R.id.iv_play);
        assertTrue(players.get(0).isReallyPlaying());

        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_bottombar).getVisibility());
        click(player, R.id.iv_lock);
        // With the lock on, the bottom bar hides after about a second. Tapping the video then
        // shows only the lock button, and unlocking brings the bar back.
        advance(1);
        assertEquals(View.GONE, player.findViewById(R.id.rl_bottombar).getVisibility());
        click(player, R.id.rl_play_video);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rl_bottombar).getVisibility());
        click(player, R.id.iv_lock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_bottombar).getVisibility());

        // From about 10 s, another 15 s passes the 20 s end, so the finish view shows.
        advance(15);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_play_video_finish).getVisibility());
        click(player, R.id.ib_finish_replay);
        // Replay builds a second MediaPlayer, so players holds two and the finish view hides.
        idleUntil(playing(), 5000);
        assertEquals(2, players.size());
        assertEquals(View.GONE, player.findViewById(R.id.view_play_video_finish).getVisibility());

        // An error reported by the second player must show the error view.
        players.get(1).invokeErrorListener(1, 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_play_video_error).getVisibility());

        // Back asks first, and only the dialog's positive button finishes the screen.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(player.isFinishing());
    }

    private static void until(final Callable<Boolean> condition) {
        idleUntil(condition, 10000);
    }

    private View popupItem(int id) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = content.findViewById(id);
        // The popup holds two sets of edit and delete items under separate parents. If the
        // requested item's parent is hidden, the item from the other set is used: tv_edit2 for
        // tv_edit, and tv_del2 for any other id.
        return ((View) item.getParent()).getVisibility() == View.VISIBLE ? item
                : content.findViewById(id == R.id.tv_edit ? R.id.tv_edit2 : R.id.tv_del2);
    }

    @Test
    public void browsesEditsAndDeletesNotesOfClass() {
        login();
        RecyclerView rows = courseLessons("1");
        Activity course = (Activity) rows.getContext();
        click(course, R.id.tv_course_detail_noteTip);
        // The notes centre starts through open so it is closed after the test. Its list first
        // shows the class's two notes.
        final NoteTipCenterActivity center = open(NoteTipCenterActivity.class, nextStarted(course, 5000));
        final ListView list = (ListView) center.findViewById(R.id.listview);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("求函数先求定义域", ((NoteCenterBean.ResultEntity.Items) list.getAdapter().getItem(0)).content);

        click(center, R.id.ib_filter);
        GridView lessons = (GridView) center.findViewById(R.id.gv_select);
        // The filter grid has no children until populateItems lays them out from its adapter.
        shadowOf(lessons).populateItems();
        // The fourth lesson has no notes, so the list empties. The second lesson has one.
        lessons.getChildAt(3).findViewById(R.id.btn_section).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        click(center, R.id.ib_filter);
        lessons.getChildAt(1).findViewById(R.id.btn_section).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        shadowOf(list).populateItems();
        // Tapping a note's body opens the player at that note's lesson and time.
        list.getChildAt(0).findViewById(R.id.item_body).performClick();
        Intent play = nextStarted(center, 5000);
        assertEquals("111", play.getStringExtra("EXTRA_KEY_PLAN_ID"));
        assertEquals("300", play.getStringExtra("EXTRA_KEY_PLAY_TIME"));

        list.getChildAt(0).findViewById(R.id.tv_utils).performClick();
        // Opens the row's popup and taps its visible edit item, which starts the editor.
        popupItem(R.id.tv_edit).performClick();
        Intent edit = nextStarted(center, 5000);
        NoteEditActivity editor = open(NoteEditActivity.class, edit);
        ((EditText) editor.findViewById(R.id.et_put_homework)).setText("  ");
        click(editor, R.id.rl_save);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The editor's RESULT_OK is handed to the centre by hand. The centre must then reload to
        // one note reading 重点.
        shadowOf(center).receiveResult(edit, Activity.RESULT_OK, null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1
                        && "重点".equals(((NoteCenterBean.ResultEntity.Items) list.getAdapter().getItem(0)).content);
            }
        });

        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_utils).performClick();
        // Delete asks for confirmation, and the list must then empty.
        popupItem(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void noteCentreAsksForOneNextPageAtATime() throws Exception {
        login();
        // Adds 39 notes to plan 111 through the server's interface, using the stored token, before
        // the centre opens.
        for (int i = 0; i < 39; i++) {
            new URL(server.getBaseUrl() + "interface/note/add?planId=111&content=n" + i + "&token="
                    + AppContext.getInstance().getConfig("user.token")).openStream().close();
        }
        NoteTipCenterActivity center = open(NoteTipCenterActivity.class, new Intent(app, NoteTipCenterActivity.class)
                .putExtra("class_id_key", "11").putExtra("class_course_type", "1"));
        ListView list = (ListView) center.findViewById(R.id.listview);
        // The first page holds 20 notes.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // a fling that ends on the last row changes the scroll state more than once
        list.setSelection(19);
        shadowOf(list).populateItems();
        // FLING and then IDLE both reach the scroll listener while the last row is visible. Only
        // one next-page request may follow, so the count reaches 40.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list.getAdapter().getCount() == 40);
        // Lets any later background requests finish. A second request would raise the count past
        // 40, which the assertion rules out.
        drainBackgroundWork();
        assertEquals(40, list.getAdapter().getCount());
    }

    @Test
    public void downloadsQueuedLessonsOneAtATimeOnWifiUnlessMobileAllowed() {
        login();
        network(ConnectivityManager.TYPE_WIFI);
        final RecyclerView rows = courseLessons("3");
        final Activity course = (Activity) rows.getContext();
        rows.getChildAt(0).findViewById(R.id.rl_download_status).performClick();
        waitForStatus("311", 0);
        network(ConnectivityManager.TYPE_MOBILE);
        // The service starts on a mobile network, so the queued lesson must stay waiting with a
        // note that the network is not Wi-Fi.
        Robolectric.buildService(DownLoadVideoService.class).create();
        idleFor(500);
        DownLoadVideoInfo waiting = DownloadVideoManager.getInstance(app).findVideoInfo("311");
        assertEquals(0, waiting.downLoadStatus);
        assertEquals("当前网络不是WIFI", waiting.filderDesc);

        click(course, R.id.tv_batch_download);
        // Batch download on mobile asks first, and confirming lets the queue download anyway.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        final DownLoadVideoDBManger db = new DownLoadVideoDBManger(app);
        until(new Callable<Boolean>() {
            public Boolean call() {
                int downloading = 0;
                // At every poll, at most one of the rows getVideosByStatus(3) returns may have
                // status 1. The wait ends once the table holds four rows.
                for (DownLoadVideoInfo info : db.getVideosByStatus(3)) {
                    downloading += info.downLoadStatus == 1 ? 1 : 0;
                }
                assertTrue(downloading <= 1);
                return db.queryCount() == 4;
            }
        });
        // A finished lesson lies under external storage at tianyi/video/1/ and its plan id, with
        // the playlist beside a ts folder of three segments.
        File dir = new File(Environment.getExternalStorageDirectory(), "tianyi/video/1/311");
        assertTrue(new File(dir, "311.m3u8").length() > 0);
        assertEquals(3, new File(dir, "ts").list().length);
        ImageView icon = (ImageView) rows.getChildAt(0).findViewById(R.id.iv_status);
        // The lesson row's icon must be built from the download_success drawable.
        assertEquals(R.drawable.download_success, shadowOf(icon.getDrawable()).getCreatedFromResId());

        UIHelper.showDownloadCenter(app);
        MyDownloadCenterActivity center = open(MyDownloadCenterActivity.class, shadowOf(app).getNextStartedActivity());
        // The download centre's first fragment lists finished downloads by course, and course 3
        // shows its four lessons.
        ListView courses = (ListView) center.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_download);
        shadowOf(courses).populateItems();
        assertEquals("4课时", ((TextView) courses.getChildAt(0).findViewById(R.id.tv_section_num_ed)).getText().toString());
    }

    /** Queues a lesson of course 3 for download, with the address and the time it was asked for. */
    private void queue(int planId, String url, long time) {
        DownLoadVideoInfo info = new DownLoadVideoInfo();
        info.planId = planId;
        info.courseId = "3";
        // The uid comes from the logged-in user. videoHost is entry 2 of the server config, the
        // base the addresses are built on.
        info.uid = UserManager.getInstance().getUid() + "";
        info.downLoadUrl = url;
        info.definition = "高清";
        info.videoHost = server.serverConfig()[2];
        // The time the address was asked for. An address three hours old has gone stale, and the
        // service must fetch a new one.
        info.time = time;
        DownloadVideoManager.getInstance(app).addVideoInfo(info);
    }

    @Test
    public void downloadQueueGetsPastPlainAndExpiredAddressesAndAFailure() {
        login();
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String hls = server.serverConfig()[2];
        long now = System.currentTimeMillis();
        // An address without a query; one asked for three hours ago, now gone; one whose first segment an
        // earlier run saved without counting it, so it comes up short and fails.
        queue(311, hls + "311_hd.m3u8", now);
        queue(312, hls + "312_gone.m3u8?t=1", now - 3 * 3600 * 1000);
        queue(313, hls + "313_hd.m3u8?t=1", now);
        queue(314, hls + "314_hd.m3u8?t=1", now);
        app.getSharedPreferences((hls + "313_hd.m3u8").replace("/", "").replace(".", ""), 0).edit().putInt(
                Environment.getExternalStorageDirectory().getPath() + "/tianyi/video/1/313/ts/hd_0.ts.teldeto", 1).commit();
        Robolectric.buildService(DownLoadVideoService.class).create();
        // 314 is queued last, so its finishing means the rest were tried. 311 and 312 must be done
        // (3) and 313 failed (4).
        waitForStatus("314", 3);
        assertEquals(3, DownloadVideoManager.getInstance(app).findVideoInfo("311").downLoadStatus);
        assertEquals(3, DownloadVideoManager.getInstance(app).findVideoInfo("312").downLoadStatus);
        assertEquals(4, DownloadVideoManager.getInstance(app).findVideoInfo("313").downLoadStatus);
    }

    /** Whether the in-progress rows show these tips ("等待下载,下载暂停,"). */
    private static Callable<Boolean> tips(final ListView list, final String tips) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Lays out the rows from the adapter on every poll, so a changed list is read
                // afresh.
                shadowOf(list).populateItems();
                String shown = "";
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Every tip, including the last, is followed by a comma, so five waiting rows
                    // read as 等待下载, five times.
                    shown += ((TextView) list.getChildAt(i).findViewById(R.id.tv_download_tip_ing)).getText() + ",";
                }
                return shown.equals(tips);
            }
        };
    }

    private static String repeat(String s, int times) {
        // A string of NUL characters, each replaced by s, gives s repeated; zero times gives an
        // empty string.
        return new String(new char[times]).replace("\0", s);
    }

    @Test
    public void managesDownloadsInDownloadCentre() {
        login();
        network(ConnectivityManager.TYPE_WIFI);
        // Queues 111 from course 1 and all of course 3 (311 to 314), five lessons. On the mobile
        // network the service started below downloads none of them.
        courseLessons("1").getChildAt(0).findViewById(R.id.rl_download_status).performClick();
        waitForStatus("111", 0);
        click((Activity) courseLessons("3").getContext(), R.id.tv_batch_download);
        waitForStatus("314", 0);
        network(ConnectivityManager.TYPE_MOBILE);
        ServiceController<DownLoadVideoService> service = Robolectric.buildService(DownLoadVideoService.class).create();
        UIHelper.showDownloadCenter(app);
        MyDownloadCenterActivity center = open(MyDownloadCenterActivity.class, shadowOf(app).getNextStartedActivity());
        // Delete-all tapped while nothing is finished yet: it works again once some are (below).
        View done = center.getSupportFragmentManager().getFragments().get(0).getView();
        // Delete-all on the empty finished tab must not break the button, which is checked enabled
        // later once finished rows exist.
        done.findViewById(R.id.btn_delete).performClick();
        click(center, R.id.tv_downloading);
        View downloading = center.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = (ListView) downloading.findViewById(R.id.lv_download);
        until(tips(list, repeat("等待下载,", 5)));
        // Pause-all and start-all move every row between paused and waiting.
        downloading.findViewById(R.id.btn_pause).performClick();
        until(tips(list, repeat("下载暂停,", 5)));
        downloading.findViewById(R.id.btn_start).performClick();
        until(tips(list, repeat("等待下载,", 5)));
        downloading.findViewById(R.id.btn_pause).performClick();
        until(tips(list, repeat("下载暂停,", 5)));

        // On Wi-Fi: start one and pause it while it downloads (held before its segments; its row redrawn as
        // the observer's message does).
        network(ConnectivityManager.TYPE_WIFI);
        // Holding the service's monitor keeps its download thread waiting before it fetches
        // segments. That lets the row be seen starting and then paused before anything is saved.
        synchronized (service.get()) {
            list.performItemClick(null, 0, 0);
            ((DownloadingFragment) center.getSupportFragmentManager().getFragments().get(1)).refreshList();
            shadowOf(list).populateItems();
            // refreshList redraws the row so its progress bar shows. The second tap pauses the
            // download (2).
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pb_download_start).getVisibility());
            list.performItemClick(null, 0, 0);
        }
        assertEquals(2, DownloadVideoManager.getInstance(app).findVideoInfo("111").downLoadStatus);
        // A failed one waits for its retry while another downloads.
        DownLoadVideoInfo failed = DownloadVideoManager.getInstance(app).findVideoInfo("312");
        failed.downLoadStatus = 4;
        // Marks 312 failed straight in the table, so its row shows 下载失败.
        new DownLoadVideoDBManger(app).update(failed);
        until(tips(list, "下载暂停,下载暂停,下载失败,下载暂停,下载暂停,"));
        // Tapping row 3 downloads 313. When it finishes its row leaves the list, leaving four.
        list.performItemClick(null, 3, 3);
        waitForStatus("313", 3);
        until(tips(list, "下载暂停,下载暂停,下载失败,下载暂停,"));
        idleFor(500);
        // Half a second later 312 is still failed, so it is not retried on its own while another
        // downloads.
        assertEquals(4, DownloadVideoManager.getInstance(app).findVideoInfo("312").downLoadStatus);
        // Tapping the failed row retries it, and it finishes.
        list.performItemClick(null, 2, 2);
        waitForStatus("312", 3);
        until(tips(list, "下载暂停,下载暂停,下载暂停,"));
        // The first one finishes while the last row's delete dialog is open: that row is the one deleted.
        list.performItemClick(null, 0, 0);
        shadowOf(list).populateItems();
        list.getChildAt(2).findViewById(R.id.iv_delete_ing).performClick();
        waitForStatus("111", 3);
        until(tips(list, "下载暂停,下载暂停,"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        until(tips(list, "下载暂停,"));
        assertNull(DownloadVideoManager.getInstance(app).findVideoInfo("314"));
        // Start-all downloads the last remaining lesson, 311.
        downloading.findViewById(R.id.btn_start).performClick();
        waitForStatus("311", 3);

        // Finished ones, by course: course 3's lessons, one played and one deleted.
        click(center, R.id.tv_downloaded);
        assertTrue(done.findViewById(R.id.btn_delete).isEnabled());
        final ListView courses = (ListView) done.findViewById(R.id.lv_download);
        shadowOf(courses).populateItems();
        // Row 1 of finished courses is course 3, holding 311, 312 and 313.
        assertEquals("3课时", ((TextView) courses.getChildAt(1).findViewById(R.id.tv_section_num_ed)).getText().toString());
        courses.performItemClick(null, 1, 1);
        Intent open = nextStarted(center, 5000);
        DownloadDetailInfoActivity sections = open(DownloadDetailInfoActivity.class, open);
        ListView lessons = (ListView) sections.findViewById(R.id.list_video_item);
        // Tapping a downloaded lesson opens the native player for it.
        lessons.performItemClick(null, 0, 0);
        Intent play = nextStarted(sections, 5000);
        assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("311", play.getStringExtra("EXTRA_KEY_PLAN_ID"));
        shadowOf(lessons).populateItems();
        lessons.getChildAt(0).findViewById(R.id.iv_delete_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Deleting a lesson removes its row, its stored entry and its folder on disk.
        assertEquals(2, lessons.getAdapter().getCount());
        assertNull(DownloadVideoManager.getInstance(app).findVideoInfo("311"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tianyi/video/1/311").exists());
        sections.onBackPressed();
        // Back finishes the detail screen with a result, which is handed to the centre by hand so
        // it recounts course 3 to two lessons.
        shadowOf(center).receiveResult(open, shadowOf(sections).getResultCode(), shadowOf(sections).getResultIntent());
        shadowOf(courses).populateItems();
        assertEquals("2课时", ((TextView) courses.getChildAt(1).findViewById(R.id.tv_section_num_ed)).getText().toString());

        // Deleting course 3's row removes the course and leaves one.
        courses.getChildAt(1).findViewById(R.id.iv_delete_ed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(1, courses.getAdapter().getCount());
        // Delete-all, once confirmed, must empty the list and the stored downloads.
        done.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return courses.getAdapter().getCount() == 0;
            }
        }, 5000);
        assertEquals(0, DownloadVideoManager.getInstance(app).getVideoCount());
        service.destroy();
    }
}
