/*
 * Launches the app's screens, each with the extra keys its target reads, through the two private
 * start overloads, which add FLAG_ACTIVITY_NEW_TASK when the caller is not an activity. Many
 * public names are aliases that delegate to one builder per screen. Screens that send an answer
 * back are opened with startActivityForResult and fixed request codes (1, 10, 12, 14, 15), so
 * those methods need an Activity and the caller's onActivityResult tells them apart by code.
 * Payments go through pay, which sets up the payment SDK on first use, keeps the set-up instance
 * in a static field and reports success through PaySuccessObservable.
 */
package com.teldeto.tianyi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelrotra.platform.callback.TYPayCallback;
import com.pelrotra.platform.callback.TYPaySDKInitListener;
import com.pelrotra.platform.data.GamePropsInfo;
import com.pelrotra.platform.internal.TYPayPlatformInterface;
import com.pelrotra.platform.standin.TYPayStandIn;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.bean.CourseDetailResult;
import com.teldeto.tianyi.bean.CourseVideoSectionBean;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.ui.AboutActivity;
import com.teldeto.tianyi.ui.AgreementActivity;
import com.teldeto.tianyi.ui.BrowserActivity;
import com.teldeto.tianyi.ui.BuildOrderActivity;
import com.teldeto.tianyi.ui.ChoiceAreaActivity;
import com.teldeto.tianyi.ui.ChoiceGradeActivity;
import com.teldeto.tianyi.ui.ClassifySearchActivity;
import com.teldeto.tianyi.ui.CommentChaptActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.CourseFileDownloadActivity;
import com.teldeto.tianyi.ui.CourseStoreActicity;
import com.teldeto.tianyi.ui.DownloadDetailInfoActivity;
import com.teldeto.tianyi.ui.EditNameActivity;
import com.teldeto.tianyi.ui.IndividualityActivity;
import com.teldeto.tianyi.ui.InterestSelectedActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.MineInfoActivity;
import com.teldeto.tianyi.ui.MyDownloadCenterActivity;
import com.teldeto.tianyi.ui.MyOrderActivity;
import com.teldeto.tianyi.ui.NativePlayerActivity;
import com.teldeto.tianyi.ui.NewMessageActivity;
import com.teldeto.tianyi.ui.NoteEditActivity;
import com.teldeto.tianyi.ui.NoteTipCenterActivity;
import com.teldeto.tianyi.ui.PlayVideoActivity;
import com.teldeto.tianyi.ui.RecentlyPlayActivity;
import com.teldeto.tianyi.ui.SearchActivity;
import com.teldeto.tianyi.ui.SettingActivity;
import com.teldeto.tianyi.ui.TeacherInfoActivity;
import com.teldeto.tianyi.ui.VipCenterActivity;
import com.teldeto.tianyi.ui.VipCourseListActivity;
import com.teldeto.tianyi.ui.VipOrderActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.RegisterActivity;
import com.teldeto.tianyi.ui.mode_login_register.RetrievePwdActivity;
import com.teldeto.tianyi.ui.mode_login_register.SettingPassWordActivity;
import com.teldeto.tianyi.ui.student_class.StudentClassActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens with the extras each of them reads.
 */
public class UIHelper {

    /**
     * Starts the intent from any context; a context that is not an activity needs a new task.
     */
    private static void start(Context context, Intent intent) {
        // Android refuses to start an activity from a non-activity context, such as the
        // application context, unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shortcut for screens that read no extras.
     */
    private static void start(Context context, Class<?> screen) {
        start(context, new Intent(context, screen));
    }

    // ------------------------------------------------------------ start-up and main

    public static void showHome(Context context, boolean isOne, String courseId, String planId) {
        // showHome, showFirstInstallPage and showInterestSelection all open the same interest
        // screen with the same three extras.
        showInterestSelected(context, isOne, courseId, planId);
    }

    public static void showFirstInstallPage(Context context, boolean isOne, String courseId, String planId) {
        showInterestSelected(context, isOne, courseId, planId);
    }

    public static void showInterestSelection(Context context, boolean isOne, String courseId, String planId) {
        showInterestSelected(context, isOne, courseId, planId);
    }

    public static void showInterestSelected(Context context, boolean isOne, String courseId, String planId) {
        Intent intent = new Intent(context, InterestSelectedActivity.class);
        // The target reads these exact key strings; changing a key here without changing the
        // reader makes the value arrive missing.
        intent.putExtra("IS_ONE", isOne);
        intent.putExtra("EXTRA_COURSE_ID", courseId);
        intent.putExtra("EXTRA_PLAN_ID", planId);
        start(context, intent);
    }

    public static void showLoginHome(Context context, String courseId, String planId) {
        showMainActivity(context, courseId, planId);
    }

    public static void showMainPage(Context context, String courseId, String planId) {
        showMainActivity(context, courseId, planId);
    }

    /**
     * Opens the main screen, closing the screens above it; a non-empty course id is opened from
     * there.
     */
    public static void showMainActivity(Context context, String courseId, String planId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_COURSE_ID", courseId);
        intent.putExtra("EXTRA_PLAN_ID", planId);
        // With CLEAR_TOP, when MainActivity is already in the task, every screen above it is
        // finished, so back from the main screen does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    /**
     * Opens the main screen on a tab (only 2, the Mine tab, is honoured); the main screen is
     * created again so that it reads the tab.
     */
    public static void showMain(Context context, int selected) {
        Intent intent = new Intent(context, MainActivity.class);
        // The tab index travels as an int under "selected".
        intent.putExtra("selected", selected);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void openAdLink(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("browser_url", url);
        // The browser's answer reaches the caller's onActivityResult under the requestCode the
        // caller chose.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showRecommendMore(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("browser_url", url);
        start(context, intent);
    }

    /**
     * The home top-right button opens the address and interest settings that the home feed
     * follows.
     */
    public static void showHomeRightPage(Context context) {
        start(context, IndividualityActivity.class);
    }

    public static void showSearch(Context context) {
        start(context, SearchActivity.class);
    }

    /**
     * Courses of one category; id is "firstId,gradeId[,subjectId]", all prices and course types.
     */
    public static void showCourseList(Context context, String id, String grade, String title) {
        Intent intent = new Intent(context, ClassifySearchActivity.class);
        intent.putExtra("classify_id", id);
        intent.putExtra("classify_name", title);
        intent.putExtra("classify_grade", grade);
        // Price and course type go as strings, not ints, so the list screen must read them with
        // getStringExtra.
        intent.putExtra("classify_price", "0");
        intent.putExtra("classify_course_type", "0");
        start(context, intent);
    }

    /**
     * The try-see and live lessons of the coming days.
     */
    public static void showTrySeeLiveList(Context context) {
        start(context, RecentlyPlayActivity.class);
    }

    // ------------------------------------------------------------ account

    public static void showLoginActivity(Context context) {
        start(context, LoginActivity.class);
    }

    public static void showLogin(Context context) {
        showLoginActivity(context);
    }

    public static void openLogin(Context context) {
        showLoginActivity(context);
    }

    public static void showRegister(Context context) {
        start(context, RegisterActivity.class);
    }

    public static void showRegisterNextStep(Context context, int type, String phone, String smsCode) {
        Intent intent = new Intent(context, SettingPassWordActivity.class);
        // The type is an int extra while phone and code are strings; all three come from the step
        // before.
        intent.putExtra("SETTING_PASS_WORD_TYPE", type);
        intent.putExtra("REGISTER_PHONE", phone);
        intent.putExtra("SMS_CODE", smsCode);
        start(context, intent);
    }

    public static void showUserAgreement(Context context) {
        start(context, AgreementActivity.class);
    }

    public static void showRetrievePassword(Context context, String phone, String title) {
        Intent intent = new Intent(context, RetrievePwdActivity.class);
        intent.putExtra("EXTRA_KEY_PHONE_NUMBER", phone);
        intent.putExtra("SETTING_PASS_WORD_TITLE", title);
        start(context, intent);
    }

    public static void showResetPassword(Context context, String phone, String title) {
        // Alias of showRetrievePassword with the same extras.
        showRetrievePassword(context, phone, title);
    }

    public static void showSettings(Context context) {
        start(context, SettingActivity.class);
    }

    public static void showAboutUs(Context context) {
        start(context, AboutActivity.class);
    }

    public static void clearAppCache(Context context) {
        // Clearing runs on the calling thread, and the toast is raised only after clearAppCache
        // returns.
        AppContext.getInstance().clearAppCache();
        ToastUtil.showToast("缓存清除成功");
    }

    public static void showAvatar(Context context) {
        start(context, MineInfoActivity.class);
    }

    public static void showEditNickName(Activity activity, String nickName) {
        // Nick name and real name share one editor; only title, result key and request code
        // differ, so onActivityResult tells them apart by 10 or 12.
        showNameEditor(activity, "修改昵称", nickName, "nick_name_key", 10);
    }

    public static void showEditRealName(Activity activity, String realName) {
        showNameEditor(activity, "修改姓名", realName, "real_name_key", 12);
    }

    private static void showNameEditor(Activity activity, String title, String name, String resultKey, int requestCode) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("result_key", resultKey);
        // The editor answers the activity that opened it, which is why these take an Activity, not
        // any Context.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * gradeOrType is the stored grade name or the school type; the choice comes back as
     * "selete_grade" for request 14.
     */
    public static void showGradeSelect(Activity activity, String gradeOrType) {
        Intent intent = new Intent(activity, ChoiceGradeActivity.class);
        // The value goes under the key "school_type" whether it is a grade name or a school type.
        intent.putExtra("school_type", gradeOrType);
        activity.startActivityForResult(intent, 14);
    }

    /**
     * address is the stored comma-separated area names; the choice comes back by broadcast.
     */
    public static void showSchoolSelect(Context context, String address) {
        Intent intent = new Intent(context, ChoiceAreaActivity.class);
        // Started without a result request, so the choice cannot come back through
        // onActivityResult.
        intent.putExtra("addressId", address);
        start(context, intent);
    }

    public static void showMessageActivity(Context context) {
        start(context, NewMessageActivity.class);
    }

    /**
     * The message list row already shows the whole message and no message is handed over, so
     * there is no further screen to open.
     */
    public static void showMessageDetail(Activity activity) {
    }

    public static void showOrder(Context context) {
        start(context, MyOrderActivity.class);
    }

    /**
     * 我的申请: the user's sign-ups are the orders.
     */
    public static void showMyApply(Context context) {
        // Uses the same order list as showOrder.
        showOrder(context);
    }

    public static void showVip(Context context) {
        start(context, VipCenterActivity.class);
    }

    public static void showStore(Context context) {
        start(context, CourseStoreActicity.class);
    }

    public static void showSchedule(Context context) {
        start(context, StudentClassActivity.class);
    }

    public static void showDownloadCenter(Context context) {
        start(context, MyDownloadCenterActivity.class);
    }

    public static void showDownloadedSections(Activity activity, List<CourseVideoSectionBean> sections) {
        Intent intent = new Intent(activity, DownloadDetailInfoActivity.class);
        // Intent extras need a Serializable list, and List is not one, so the sections are copied
        // into an ArrayList; its elements must serialise too when the intent is sent. The screen
        // answers with request code 1.
        intent.putExtra("SECTION_INFO", new ArrayList<>(sections));
        activity.startActivityForResult(intent, 1);
    }

    // ------------------------------------------------------------ courses

    public static void showCourseDetail(Context context, String courseId) {
        // An empty plan id rather than null, so the course screen always reads a string and opens
        // without playing a plan.
        showCourse(context, courseId, "");
    }

    /**
     * Opens a course; a non-empty planId is played as soon as the course screen opens.
     */
    public static void showCourse(Context context, String courseId, String planId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("EXTRA_KEY_COURSE_ID", courseId);
        intent.putExtra("EXTRA_KEY_PLAN_ID", planId);
        start(context, intent);
    }

    /**
     * A course play link carries only the course, so the course screen opens, where studying
     * starts.
     */
    public static void showCoursePlay(Context context, String courseId, String planId) {
        // Same extras as showCourse; no separate play screen is opened.
        showCourse(context, courseId, planId);
    }

    public static void showTeacherDetail(int teacherId, String teacherName, Context context) {
        // Same screen as showMemberDetail, with the context moved from the last argument to the
        // first.
        showMemberDetail(context, teacherId, teacherName);
    }

    public static void showMemberDetail(Context context, int teacherId, String teacherName) {
        Intent intent = new Intent(context, TeacherInfoActivity.class);
        intent.putExtra("TEACHER_ID", teacherId);
        intent.putExtra("TEACHER_NAME", teacherName);
        start(context, intent);
    }

    public static void showCourseFiles(String courseId, String classId, Context context) {
        Intent intent = new Intent(context, CourseFileDownloadActivity.class);
        intent.putExtra("course_id_key", courseId);
        intent.putExtra("class_id_key", classId);
        start(context, intent);
    }

    public static void showCourseNotes(String classId, int courseType,
                                       List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> plans, Context context) {
        Intent intent = new Intent(context, NoteTipCenterActivity.class);
        intent.putExtra("class_id_key", classId);
        // The course type goes as a string, e.g. 2 becomes "2", so the notes screen reads it with
        // getStringExtra.
        intent.putExtra("class_course_type", String.valueOf(courseType));
        // The cast succeeds only when the list passed in is itself serializable, such as an
        // ArrayList; any other List throws ClassCastException here.
        intent.putExtra("SECTION_INFO", (Serializable) plans);
        start(context, intent);
    }

    public static void showNoteEdit(Activity activity, String planId, String noteId, String content) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra("plan_id_key", planId);
        intent.putExtra("note_id_key", noteId);
        intent.putExtra("note_content_key", content);
        // Request code 15 lets the caller reload notes when the editor returns.
        activity.startActivityForResult(intent, 15);
    }

    public static void showCommentActivity(Context context, String courseId, int classId, String chapterId) {
        Intent intent = new Intent(context, CommentChaptActivity.class);
        intent.putExtra("EXTRA_KEY_COURSE_ID", courseId);
        // The class id goes as an int while course and chapter ids are strings, so the screen must
        // read each with the matching getter.
        intent.putExtra("EXTRA_KEY_CLASS_ID", classId);
        intent.putExtra("EXTRA_KEY_CHAPTER_ID", chapterId);
        start(context, intent);
    }

    // ------------------------------------------------------------ players

    /**
     * Plays a lesson online from its start.
     */
    public static void showPlayer(Context context, String planId, String sectionName) {
        // "0" asks the player to start at second zero.
        showPlayerFromTime(context, planId, sectionName, "0");
    }

    /**
     * Plays a lesson online from playTime (seconds; anything else starts from the beginning).
     */
    public static void showPlayerFromTime(Context context, String planId, String sectionName, String playTime) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("EXTRA_KEY_PLAN_ID", planId);
        intent.putExtra("EXTRA_KEY_SECTION_NAME", sectionName);
        // The play time stays a string, e.g. "95" for 95 seconds in.
        intent.putExtra("EXTRA_KEY_PLAY_TIME", playTime);
        start(context, intent);
    }

    public static void showNotePlayer(Context context, String planId, String sectionName, String playTime) {
        showPlayerFromTime(context, planId, sectionName, playTime);
    }

    public static void showPlan(Context context, String planId, String sectionName) {
        showPlayer(context, planId, sectionName);
    }

    public static void showCoursePlan(Context context, String planId, String sectionName) {
        showPlayer(context, planId, sectionName);
    }

    /**
     * Plays a trial lesson; when it ends the player offers buying the course.
     */
    public static void showTrialPlan(Context context, String planId, String sectionName) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("EXTRA_KEY_PLAN_ID", planId);
        intent.putExtra("EXTRA_KEY_SECTION_NAME", sectionName);
        // Only the trial entry sets this flag; the other player entries leave it unset.
        intent.putExtra("EXTRA_KEY_TRIAL", true);
        start(context, intent);
    }

    public static void showPlanVideo(Context context, String planId, String sectionName) {
        showPlayer(context, planId, sectionName);
    }

    /**
     * Plays a downloaded lesson.
     */
    public static void showLocalVideo(Context context, String planId, String sectionName) {
        // Downloaded lessons open in NativePlayerActivity, not PlayVideoActivity, and get no play
        // time, so they always start from the beginning.
        Intent intent = new Intent(context, NativePlayerActivity.class);
        intent.putExtra("EXTRA_KEY_PLAN_ID", planId);
        intent.putExtra("EXTRA_KEY_SECTION_NAME", sectionName);
        start(context, intent);
    }

    public static void showDownloadedPlayer(Context context, String planId, String sectionName) {
        showLocalVideo(context, planId, sectionName);
    }

    public static void playLocalVideo(Context context, String planId, String sectionName) {
        showLocalVideo(context, planId, sectionName);
    }

    // ------------------------------------------------------------ memberships and orders

    public static void showMemberList(Context context, int memberId, String memberName) {
        Intent intent = new Intent(context, VipCourseListActivity.class);
        // In this list the member id is an int, while showVipPurchase passes it as a string.
        intent.putExtra("memberId", memberId);
        intent.putExtra("memberName", memberName);
        start(context, intent);
    }

    public static void showVipPurchase(Context context, String memberId, int memberDay, int objectType) {
        Intent intent = new Intent(context, VipOrderActivity.class);
        intent.putExtra("memberId", memberId);
        intent.putExtra("memberDay", memberDay);
        // The day count and object type go as ints next to the string member id.
        intent.putExtra("objectType", objectType);
        start(context, intent);
    }

    /**
     * Order review for one class of a course.
     */
    public static void showPayment(Context context, int classId, int courseId) {
        Intent intent = new Intent(context, BuildOrderActivity.class);
        // Both ids are ints here, unlike the string ids of the course screens.
        intent.putExtra("key_class_id", classId);
        intent.putExtra("key_course_id", courseId);
        start(context, intent);
    }

    /**
     * Pays an unpaid order from the order list.
     */
    public static void showPayment(Context context, int objectType, String subject, String body, String price,
                                   String orderNumber, String orderTime, String outTradeId, String courseId,
                                   String orderId) {
        // All three payment entry points pass the same four values to pay, so they pay the same
        // way.
        pay(context, objectType, subject, price, orderId);
    }

    /**
     * Pays a course order just created.
     */
    public static void showPayActivity(Context context, int objectType, String subject, String body, String price,
                                       String orderNumber, String orderTime, String outTradeId, String courseId,
                                       String orderId) {
        pay(context, objectType, subject, price, orderId);
    }

    /**
     * Pays a membership order just created.
     */
    public static void showOrderPayment(Context context, int objectType, String subject, String body, String price,
                                        String orderNumber, String orderTime, String outTradeId, String orderId) {
        pay(context, objectType, subject, price, orderId);
    }

    /** The payment SDK instance set up already (init once per instance). */
    private static TYPayPlatformInterface initialisedPayPlatform;

    /**
     * Pays through the payment SDK, set up on first use: courses (objectType 1) with invokePay,
     * memberships with monthlyPay. Only a paid answer tells the screens that watch payments;
     * otherwise the user is told and the order stays unpaid. price is the amount in yuan, e.g.
     * "12.50".
     */
    private static void pay(Context context, final int objectType, String subject, String price, String orderId) {
        // The application context outlives the calling screen, which may finish while the payment
        // is still running.
        final Context appContext = context.getApplicationContext();
        final TYPayPlatformInterface payPlatform = TYPayStandIn.getInstance();
        // The SDK takes the amount in fen: "12.50" moves two places to 1250; "12.345" gives 1234.5
        // and longValue cuts it to 1234. A null price throws NullPointerException and a
        // non-numeric one NumberFormatException, before the SDK is reached.
        final GamePropsInfo props = new GamePropsInfo(orderId, subject,
                new BigDecimal(price).movePointRight(2).longValue());
        final TYPayCallback callback = new TYPayCallback() {
            @Override
            public void onResult(int statusCode, String orderId, long payPrice, int payType, Object payParam) {
                // Only PAY_SUCCESS counts as paid; every other status code, cancel included,
                // leaves the order unpaid.
                if (statusCode == TYPayStandIn.PAY_SUCCESS) {
                    ToastUtil.showToast("支付成功");
                    // Screens watching PaySuccessObservable refresh here; nothing is sent to them
                    // on failure.
                    PaySuccessObservable.getInstance().notifyObservers();
                } else {
                    ToastUtil.showToast("支付未完成，订单未支付");
                }
            }
        };
        TYPaySDKInitListener initListener = new TYPaySDKInitListener() {
            @Override
            public void onCompleted(boolean success) {
                // A failed init leaves initialisedPayPlatform unchanged, so the next pay call
                // tries init again.
                if (!success) {
                    ToastUtil.showToast("支付初始化失败");
                    return;
                }
                // Stored before paying, so later payments with the same instance skip init.
                initialisedPayPlatform = payPlatform;
                // Course orders use invokePay; every other object type, e.g. 2 for a membership,
                // uses monthlyPay.
                if (objectType == 1) {
                    payPlatform.invokePay(appContext, props, callback);
                } else {
                    payPlatform.monthlyPay(appContext, props, callback);
                }
            }
        };
        // Compares by identity: when getInstance returns the object already stored, the listener
        // runs at once on this thread, and init is not called again.
        if (initialisedPayPlatform == payPlatform) {
            initListener.onCompleted(true);
        } else {
            // The SDK calls initListener when init ends, and that call starts the payment.
            payPlatform.init(appContext, appContext.getPackageName(), "", initListener);
        }
    }
}
