/*
 * Turns each server operation into one request and hands it to ApiHttpClient, which adds the API
 * base and sends it on the shared async client; responses go unparsed to the caller's handler.
 * Every method starts from params(), so uid and token are read at call time. A request made right
 * after login or logout carries whatever UserManager and AppContext hold at that moment. Most
 * reads use GET, while account, order, comment and note changes use POST. The head upload and the
 * timetable request are the two that leave the shared route.
 */
package com.teldeto.tianyi.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.bean.SetStudnetParams;
import com.teldeto.tianyi.ui.student_class.http_action.StudentAsycHttpClient;

/**
 * The app's server API. Every request is sent to {@code interface/<area>/<verb>} under the API
 * base of {@link ApiHttpClient} and carries the logged-in user's uid and token.
 */
public class GN100Api {

    /**
     * Builds a fresh RequestParams on every call, so parameters added for one request never reach
     * another. Methods that put uid again replace this value, since RequestParams keeps one value
     * per key.
     */
    private static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(UserManager.getInstance().getUid()));
        params.put("token", AppContext.getInstance().getConfig("user.token"));
        return params;
    }

    // ---------------------------------------------------------------- app

    public static void fetchSplash(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("interface/app/splash", params(), handler);
    }

    public static void getLatestVersion(AsyncHttpResponseHandler handler) {
        // Only uid and token are sent. The installed version is not passed, so comparing it with
        // the answer is left to the handler.
        ApiHttpClient.get("interface/app/version", params(), handler);
    }

    // ---------------------------------------------------------------- home, interest, address

    public static void getHomeNavigation(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("interface/home/navigation", params(), handler);
    }

    /** ids: "addressId,stageId,gradeId". */
    public static void getHomepageCourseList(String ids, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        // The three ids travel as one string, so the caller must keep their order: for example,
        // "11,2,7" means address 11, stage 2, grade 7.
        params.put("ids", ids);
        ApiHttpClient.get("interface/home/courselist", params, handler);
    }

    public static void getInterestClass(AsyncHttpResponseHandler handler) {
        // No id or page is sent, so the whole tree is asked for in a single call.
        ApiHttpClient.get("interface/interest/tree", params(), handler);
    }

    public static void getAddress(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("interface/address/locate", params(), handler);
    }

    public static void getAddressList(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("interface/address/list", params(), handler);
    }

    /** addressId: comma-joined region ids. */
    public static void getSchoolList(String addressId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        // For example, "11,1102" asks for the schools of both regions.
        params.put("addressId", addressId);
        ApiHttpClient.get("interface/school/list", params, handler);
    }

    // ---------------------------------------------------------------- account

    public static void login(String mobile, String password, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("password", password);
        // Sent with POST, so mobile and password travel in the form body rather than the URL. The
        // uid and token from params() go along with whatever values they hold before login.
        ApiHttpClient.post("interface/user/login", params, handler);
    }

    public static void smsLogin(String mobile, String code, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("code", code);
        // Same route as login, but the number is proved with an SMS code instead of a password.
        ApiHttpClient.post("interface/user/smslogin", params, handler);
    }

    public static void register(String mobile, String code, String password, String name,
                                AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("name", name);
        // The code sent here pairs with a requestVerifyCode call of type "1" for the same mobile.
        ApiHttpClient.post("interface/user/register", params, handler);
    }

    public static void logout(AsyncHttpResponseHandler handler) {
        // Only uid and token identify the session to end.
        ApiHttpClient.post("interface/user/logout", params(), handler);
    }

    /** type: "1" register, "2" reset password, "4" SMS login. */
    public static void requestVerifyCode(String mobile, String type, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("type", type);
        // The same mobile must be used when the code is later checked or spent, since every call
        // that takes a code also sends the mobile.
        ApiHttpClient.post("interface/user/sendcode", params, handler);
    }

    public static void checkVerifyCode(String mobile, String code, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("code", code);
        ApiHttpClient.post("interface/user/checkcode", params, handler);
    }

    public static void resetPassword(String mobile, String code, String password, String rePassword,
                                     String type, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        // The repeated password goes under the all-lowercase key "repassword".
        params.put("repassword", rePassword);
        params.put("type", type);
        ApiHttpClient.post("interface/user/resetpwd", params, handler);
    }

    public static void getUserInfo(int uid, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        // The int uid replaces the logged-in uid from params(), so the profile of any user id can
        // be asked for.
        params.put("uid", uid);
        ApiHttpClient.get("interface/user/info", params, handler);
    }

    /** Only the fields that are set are sent. */
    public static void setStudentInfo(SetStudnetParams.Params info, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        // info.uid overrides the uid of params(). The other keys map one to one onto the fields of
        // SetStudnetParams.Params.
        params.put("uid", info.uid);
        params.put("sex", info.sex);
        params.put("grade", info.grade);
        params.put("address", info.address);
        params.put("school", info.school);
        params.put("schoolType", info.schoolType);
        params.put("nickName", info.nickName);
        params.put("realName", info.realName);
        ApiHttpClient.post("interface/user/setinfo", params, handler);
    }

    /** image: the picture as base64 text; goes to the upload URL of the server setting. */
    public static void uploadUserHead(String uid, String image, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        // The explicit uid replaces the logged-in one, so the request names whoever the caller
        // passes.
        params.put("uid", uid);
        params.put("image", image);
        ApiHttpClient.upload(params, handler);
    }

    public static void getMineCenter(int uid, int page, int pageSize, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        // Paging is left to the caller: page and pageSize pass through unchecked, as in every list
        // request below.
        params.put("page", page);
        params.put("pageSize", pageSize);
        ApiHttpClient.get("interface/user/mycourses", params, handler);
    }

    // ---------------------------------------------------------------- messages

    public static void getNewMessageNum(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("interface/message/unread", params(), handler);
    }

    /** Messages to uid with an id above maxId, oldest first. */
    public static void getNewMessages(String uid, int maxId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        // Supports polling: a caller already holding messages up to id 120 passes 120 and gets
        // only newer ones.
        params.put("maxId", maxId);
        ApiHttpClient.get("interface/message/list", params, handler);
    }

    // ---------------------------------------------------------------- courses

    public static void getCourseDetail(String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        // courseId is a String here, while getCommentInfo and getOrderInfo take int ids. Either
        // way the value is sent as text.
        ApiHttpClient.get("interface/course/detail", params, handler);
    }

    public static void joinCourse(String courseId, String classId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        params.put("classId", classId);
        // classId picks the class within the course that is joined.
        ApiHttpClient.post("interface/course/join", params, handler);
    }

    public static void storeCourse(String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        // Favourites sit under the user area even though they take a course id. delfav below
        // undoes this with the same key.
        ApiHttpClient.post("interface/user/addfav", params, handler);
    }

    public static void cancelStoreCourse(String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        ApiHttpClient.post("interface/user/delfav", params, handler);
    }

    public static void getStoreCourses(String uid, int page, int pageSize, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        // uid here is a String; it still replaces the uid of params().
        ApiHttpClient.get("interface/user/favorites", params, handler);
    }

    public static void searchCourse(int page, int pageSize, String keyword, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("keyword", keyword);
        ApiHttpClient.get("interface/course/search", params, handler);
    }

    /**
     * classify: "firstId,gradeId,subjectId" (subject 0 = all); priceSort: "price,sort" with price
     * 0 all, 1000 free, 2000 paid and sort 3000 hot, 4000 newest, 5000 oldest, 6000 fewest
     * sign-ups; type: 0 all, 1 live, 2 recorded, 3 offline.
     */
    public static void searchClassifyCourses(int page, int pageSize, String classify, String priceSort,
                                             int type, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("classify", classify);
        // For example, classify "5,12,0" with priceSort "1000,4000" and type 1 asks for free live
        // courses of first category 5 and grade 12, across all subjects, newest first.
        params.put("priceSort", priceSort);
        params.put("type", type);
        ApiHttpClient.get("interface/course/classify", params, handler);
    }

    public static void getCourseFiles(String uid, String courseId, String classId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("courseId", courseId);
        params.put("classId", classId);
        ApiHttpClient.get("interface/course/files", params, handler);
    }

    /** One plan (planId) or, with planId empty, every plan of the user's class in courseId. */
    public static void getDownloadUrl(String planId, String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        params.put("courseId", courseId);
        ApiHttpClient.get("interface/video/downurl", params, handler);
    }

    public static void requestDownloadUrl(String planId, String courseId, AsyncHttpResponseHandler handler) {
        // Same request as getDownloadUrl under another name.
        getDownloadUrl(planId, courseId, handler);
    }

    // ---------------------------------------------------------------- comments

    public static void getCourseComments(int page, int pageSize, String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("courseId", courseId);
        ApiHttpClient.get("interface/comment/list", params, handler);
    }

    public static void getCourseDetailComment(int page, int pageSize, String courseId,
                                              AsyncHttpResponseHandler handler) {
        // Same request as getCourseComments.
        getCourseComments(page, pageSize, courseId, handler);
    }

    public static void deleteCourseComment(String courseId, String planId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        params.put("planId", planId);
        // A comment is picked by course and plan, not by a comment id.
        ApiHttpClient.post("interface/comment/del", params, handler);
    }

    /** The plans of a class the user may rate. */
    public static void getCommentInfo(int uid, int courseId, int classId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("courseId", courseId);
        params.put("classId", classId);
        // All three ids are ints here, unlike the String ids of most course calls.
        ApiHttpClient.get("interface/comment/plans", params, handler);
    }

    public static void submitComment(int uid, int planId, String content, String score, String score2,
                                     String score3, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("planId", planId);
        params.put("content", content);
        params.put("score", score);
        params.put("score2", score2);
        params.put("score3", score3);
        // The three scores are sent as strings next to the text; nothing here checks their range.
        ApiHttpClient.post("interface/comment/add", params, handler);
    }

    // ---------------------------------------------------------------- teachers

    /** Likes the teacher, or takes a like back. */
    public static void likeTeacher(int teacherId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("teacherId", teacherId);
        ApiHttpClient.post("interface/teacher/fav", params, handler);
    }

    public static void getTeacherCourses(int page, int teacherId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("teacherId", teacherId);
        // No pageSize is sent, so the page length is whatever the server uses. getTeacherEvaluates
        // below does the same.
        ApiHttpClient.get("interface/teacher/courses", params, handler);
    }

    public static void getTeacherEvaluates(int page, int teacherId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("teacherId", teacherId);
        ApiHttpClient.get("interface/teacher/comments", params, handler);
    }

    // ---------------------------------------------------------------- orders

    public static void getOrderInfo(int uid, int objectType, int classId, int courseId,
                                    AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("objectType", objectType);
        params.put("classId", classId);
        params.put("courseId", courseId);
        // Ints here, while createOrder takes the same ids as Strings.
        ApiHttpClient.get("interface/order/info", params, handler);
    }

    public static void createOrder(String courseId, String classId, String uid, String objectType, String code,
                                   String disCodeId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("courseId", courseId);
        params.put("classId", classId);
        params.put("uid", uid);
        params.put("objectType", objectType);
        params.put("code", code);
        params.put("disCodeId", disCodeId);
        // code and disCodeId are forwarded as given. A null value is dropped by RequestParams
        // rather than sent.
        ApiHttpClient.post("interface/order/create", params, handler);
    }

    public static void useCouponCode(String uid, String code, String courseId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("code", code);
        params.put("courseId", courseId);
        ApiHttpClient.post("interface/order/coupon", params, handler);
    }

    /** status: "all", "initial", "success", "cancel" or "expired". */
    public static void getOrders(int page, int pageSize, String uid, String status, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("uid", uid);
        // status is sent as given, so it must be one of the listed words.
        params.put("status", status);
        ApiHttpClient.get("interface/user/orders", params, handler);
    }

    /** action: the path of the operation, "interface/user/orderstatus" or "interface/user/delorder". */
    public static void operate(String orderId, String action, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("orderId", orderId);
        // The action goes through getApiUrl like any other path. It must therefore be relative
        // with no leading slash, because the API base already ends with "/".
        ApiHttpClient.post(action, params, handler);
    }

    // ---------------------------------------------------------------- memberships

    public static void getVipCenterInfo(int uid, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        ApiHttpClient.get("interface/member/center", params, handler);
    }

    public static void getVipCourseList(int page, int pageSize, int memberId, int uid,
                                        AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("memberId", memberId);
        params.put("uid", uid);
        // memberId selects the membership whose courses are listed.
        ApiHttpClient.get("interface/member/courses", params, handler);
    }

    public static void getVipOrderInfo(int uid, int objectType, int memberDay, int memberId,
                                       AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("objectType", objectType);
        params.put("memberDay", memberDay);
        params.put("memberId", memberId);
        // Membership version of getOrderInfo: memberDay and memberId take the place of classId and
        // courseId.
        ApiHttpClient.get("interface/member/orderinfo", params, handler);
    }

    public static void makeVipOrder(String memberId, String memberDay, String uid, String objectType,
                                    AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("memberId", memberId);
        params.put("memberDay", memberDay);
        params.put("uid", uid);
        params.put("objectType", objectType);
        // Same fields as getVipOrderInfo but as Strings, posted to create the order.
        ApiHttpClient.post("interface/member/order", params, handler);
    }

    // ---------------------------------------------------------------- notes

    public static void getPlayerNotes(String planId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        ApiHttpClient.get("interface/note/list", params, handler);
    }

    public static void refreshPlayerNotes(String planId, String videoStatus, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        params.put("videoStatus", videoStatus);
        // Same endpoint as getPlayerNotes; videoStatus is the only added parameter.
        ApiHttpClient.get("interface/note/list", params, handler);
    }

    public static void addPlayerNote(String planId, String videoStatus, String content, String playTimeTmp,
                                     AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        params.put("videoStatus", videoStatus);
        params.put("content", content);
        params.put("playTimeTmp", playTimeTmp);
        ApiHttpClient.post("interface/note/add", params, handler);
    }

    public static void updatePlayerNote(String planId, String videoStatus, String content, String playTimeTmp,
                                        String noteId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        params.put("videoStatus", videoStatus);
        params.put("content", content);
        params.put("playTimeTmp", playTimeTmp);
        params.put("noteId", noteId);
        // updatePlayerNote and updateNote post to the same path with different keys. This one
        // sends videoStatus and playTimeTmp. updateNote sends uid instead, which replaces the uid
        // of params().
        ApiHttpClient.post("interface/note/update", params, handler);
    }

    public static void updateNote(String planId, String noteId, String content, String uid,
                                  AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        params.put("noteId", noteId);
        params.put("content", content);
        params.put("uid", uid);
        ApiHttpClient.post("interface/note/update", params, handler);
    }

    public static void deletePlayerNote(String planId, String status, String noteId, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("planId", planId);
        // The key here is "status", not "videoStatus" as in add and update.
        params.put("status", status);
        params.put("noteId", noteId);
        ApiHttpClient.post("interface/note/del", params, handler);
    }

    public static void deleteNote(String planId, String status, String noteId, AsyncHttpResponseHandler handler) {
        // Same request as deletePlayerNote.
        deletePlayerNote(planId, status, noteId, handler);
    }

    /** sectionId: a plan id, or "" for every plan of the class. */
    public static void getNoteCenterList(String uid, String classId, String sectionId, String page,
                                         AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("uid", uid);
        params.put("classId", classId);
        params.put("sectionId", sectionId);
        params.put("page", page);
        // page travels as a String here, unlike the int pages of the other list calls.
        ApiHttpClient.get("interface/note/center", params, handler);
    }

    // ---------------------------------------------------------------- timetable

    /**
     * The user's lessons from begin to end ("y-m-d"). Sent through StudentAsycHttpClient's client,
     * tagged with the application context, so that StudentClassActivity can cancel it.
     */
    public static void getStudentClassInfo(String begin, String end, AsyncHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("begin", begin);
        params.put("end", end);
        // StudentAsycHttpClient.client must be set up before this call. The URL still comes from
        // getApiUrl, so changes to the server setting apply here too.
        StudentAsycHttpClient.client.post(AppContext.getInstance().getApplicationContext(),
                ApiHttpClient.getApiUrl("interface/student/classinfo"), params, handler);
    }

    /** The user's lessons from yesterday to five days ahead. */
    public static void getRecentlyPlay(AsyncHttpResponseHandler handler) {
        // No dates are sent, so the window is fixed by the server.
        ApiHttpClient.get("interface/student/recent", params(), handler);
    }
}
