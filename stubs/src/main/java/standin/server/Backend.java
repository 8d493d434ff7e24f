// Stand-in for the app's backend (part of the stand-in server): the state, loaded from
// standin/seed.json, and the work of every API request the app sends (GN100Api), answered in the
// envelope {"code":int,"errMsg":String,"result":...}.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class Backend {

    static final int OK = 0;
    /** No (more) data. */
    static final int NO_DATA = 3002;
    /** A register code was asked for a number that has an account. */
    static final int PHONE_REGISTERED = 1001;
    static final int WRONG_LOGIN = 1002;
    static final int NOT_LOGGED_IN = 1003;
    static final int UNKNOWN_PHONE = 1004;
    static final int WRONG_CODE = 1005;
    static final int NOT_ALLOWED = 1006;
    static final int NOT_FOUND = 1007;
    static final int BAD_INPUT = 1008;
    /** A note longer than 100 characters. */
    static final int NOTE_TOO_LONG = 2054;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter Y_M_D = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    final Model data;
    private final String base;

    private final Map<Integer, Model.Course> courseById = new HashMap<>();
    private final Map<Integer, Model.ClassInfo> classById = new HashMap<>();
    private final Map<Integer, Model.Course> courseOfClass = new HashMap<>();
    private final Map<Integer, Model.Plan> planById = new HashMap<>();
    private final Map<Integer, Model.ClassInfo> classOfPlan = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded avatars by file name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId;

    Backend(String base) {
        this.base = base;
        data = gson.fromJson(new InputStreamReader(Backend.class.getResourceAsStream("/standin/seed.json"),
                StandardCharsets.UTF_8), Model.class);
        for (Model.Course course : data.courses) {
            courseById.put(course.courseId, course);
            for (Model.ClassInfo c : course.classes) {
                classById.put(c.classId, c);
                courseOfClass.put(c.classId, course);
                for (Model.Plan plan : c.plans) {
                    planById.put(plan.planId, plan);
                    classOfPlan.put(plan.planId, c);
                }
            }
        }
        for (Model.Membership m : data.memberships) {
            if (m.endTime == null) {
                m.endTime = today().plusDays(m.days).format(DAY);
            }
        }
        nextId = 100000;
    }

    // ================================================================ plumbing

    /** Answers one API request; action is the path without the leading "/". */
    synchronized String handle(String action, Map<String, String> p) {
        Model.User me = me(p);
        switch (action) {
            case "interface/app/splash":
                return ok(obj("imgUrl", img(data.splash.img), "link", url(data.splash.link)));
            case "interface/app/version":
                return ok(obj("versionCode", data.version.versionCode, "versionName", data.version.versionName,
                        "force", data.version.force, "description", data.version.description,
                        "download", obj("release", base + "files/app.apk")));
            case "interface/home/navigation":
                return navigation();
            case "interface/home/courselist":
                return homeCourses(me, p.get("ids"));
            case "interface/interest/tree":
                return interestTree();
            case "interface/address/locate":
                return ok(obj("addressId", data.locatedAddressId, "address", regionName(data.locatedAddressId)));
            case "interface/address/list":
                return addressList();
            case "interface/school/list":
                return schools(p.get("addressId"));
            case "interface/user/sendcode":
                return sendCode(phone(p.get("mobile")), p.get("type"));
            case "interface/user/checkcode":
                return codeMatches(phone(p.get("mobile")), p.get("code")) ? ok(null) : fail(WRONG_CODE, "验证码错误");
            case "interface/user/login":
                return login(phone(p.get("mobile")), p.get("password"));
            case "interface/user/smslogin":
                return smsLogin(phone(p.get("mobile")), p.get("code"));
            case "interface/user/register":
                return register(phone(p.get("mobile")), p.get("code"), p.get("password"), p.get("name"));
            case "interface/user/resetpwd":
                return resetPassword(phone(p.get("mobile")), p.get("code"), p.get("password"), p.get("repassword"));
            case "interface/user/logout":
                tokens.remove(p.get("token"));
                return ok(null);
            case "interface/course/detail":
                return courseDetail(me, num(p, "courseId", 0));
            case "interface/course/search":
                return search(me, num(p, "page", 1), num(p, "pageSize", 20), str(p, "keyword"));
            case "interface/course/classify":
                return classify(me, num(p, "page", 1), num(p, "pageSize", 20), str(p, "classify"),
                        str(p, "priceSort"), num(p, "type", 0));
            case "interface/teacher/courses":
                return teacherCourses(me, num(p, "page", 1), num(p, "teacherId", 0));
            case "interface/teacher/comments":
                return teacherComments(num(p, "page", 1), num(p, "teacherId", 0));
            case "interface/comment/list":
                return comments(num(p, "courseId", 0), num(p, "page", 1), num(p, "pageSize", 20));
            case "interface/video/downurl":
                return downloadUrls(me, num(p, "planId", 0), num(p, "courseId", 0));
            case "interface/member/courses":
                return memberCourses(me, num(p, "page", 1), num(p, "pageSize", 20), num(p, "memberId", 0));
            case "interface/student/recent":
                return timetable(me, today().minusDays(1), today().plusDays(5));
        }
        if (me == null) {
            return fail(NOT_LOGGED_IN, "请先登录");
        }
        switch (action) {
            case "upload":
                return uploadHead(me, p.get("image"));
            case "interface/user/info":
                return userInfo(me);
            case "interface/user/setinfo":
                return setInfo(me, p);
            case "interface/user/mycourses":
                return myCourses(me, num(p, "page", 1), num(p, "pageSize", 20));
            case "interface/message/unread":
                return unreadCount(me);
            case "interface/message/list":
                return newMessages(me, num(p, "maxId", 0));
            case "interface/course/join":
                return join(me, num(p, "courseId", 0), num(p, "classId", 0));
            case "interface/user/addfav":
                return addFav(me, num(p, "courseId", 0));
            case "interface/user/delfav":
                return delFav(me, num(p, "courseId", 0));
            case "interface/user/favorites":
                return favorites(me, num(p, "page", 1), num(p, "pageSize", 20));
            case "interface/course/files":
                return courseFiles(me, num(p, "courseId", 0), num(p, "classId", 0));
            case "interface/comment/del":
                return deleteComment(me, num(p, "courseId", 0), num(p, "planId", 0));
            case "interface/comment/plans":
                return commentPlans(me, num(p, "classId", 0));
            case "interface/comment/add":
                return addComment(me, num(p, "planId", 0), str(p, "content"), str(p, "score"));
            case "interface/teacher/fav":
                return likeTeacher(me, num(p, "teacherId", 0));
            case "interface/order/info":
                return orderInfo(me, num(p, "courseId", 0), num(p, "classId", 0), null);
            case "interface/order/coupon":
                return useCoupon(me, num(p, "courseId", 0), str(p, "code"));
            case "interface/order/create":
                return createOrder(me, num(p, "courseId", 0), num(p, "classId", 0), num(p, "disCodeId", 0));
            case "interface/user/orders":
                return orders(me, num(p, "page", 1), num(p, "pageSize", 20), str(p, "status"));
            case "interface/user/orderstatus":
                return cancelOrder(me, str(p, "orderId"));
            case "interface/user/delorder":
                return deleteOrder(me, str(p, "orderId"));
            case "interface/member/center":
                return memberCenter(me);
            case "interface/member/orderinfo":
                return memberOrderInfo(num(p, "memberId", 0), num(p, "memberDay", 0));
            case "interface/member/order":
                return makeMemberOrder(me, num(p, "memberId", 0), num(p, "memberDay", 0));
            case "interface/note/list":
                return planNotes(me, num(p, "planId", 0));
            case "interface/note/add":
                return addNote(me, num(p, "planId", 0), str(p, "content"), str(p, "videoStatus"),
                        num(p, "playTimeTmp", 0));
            case "interface/note/update":
                return updateNote(me, num(p, "noteId", 0), str(p, "content"), num(p, "playTimeTmp", -1));
            case "interface/note/del":
                return deleteNote(me, num(p, "noteId", 0));
            case "interface/note/center":
                return noteCenter(me, num(p, "classId", 0), num(p, "sectionId", 0), num(p, "page", 1));
            case "interface/student/classinfo":
                return timetable(me, LocalDate.parse(str(p, "begin"), Y_M_D), LocalDate.parse(str(p, "end"), Y_M_D));
        }
        return null;
    }

    private String ok(Object result) {
        return envelope(OK, "", result);
    }

    private String fail(int code, String errMsg) {
        return envelope(code, errMsg, null);
    }

    private String envelope(int code, String errMsg, Object result) {
        Map<String, Object> answer = obj("code", code, "errMsg", errMsg);
        if (result != null) {
            answer.put("result", result);
        }
        return gson.toJson(answer);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            return (int) Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** "+8613800000000" and "13800000000" are one number. */
    private static String phone(String mobile) {
        String m = mobile == null ? "" : mobile.trim();
        return m.startsWith("+86") ? m.substring(3) : m;
    }

    private Model.User me(Map<String, String> p) {
        return userByToken(p.get("token"));
    }

    synchronized Model.User userByToken(String token) {
        Integer uid = tokens.get(token);
        return uid == null ? null : user(uid);
    }

    private Model.User user(int uid) {
        for (Model.User u : data.users) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    private Model.User userByPhone(String mobile) {
        for (Model.User u : data.users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String img(String name) {
        return base + "files/img/" + name;
    }

    /** Relative page addresses of the seed become absolute. */
    private String url(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    private String userImage(Model.User u) {
        return u.img.startsWith("head/") ? base + "files/" + u.img : img(u.img);
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / size);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String price(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    private static double yuan(String price) {
        return price == null || price.isEmpty() ? 0 : Double.parseDouble(price);
    }

    // ================================================================ derived facts

    private LocalDateTime start(Model.Plan plan) {
        return today().plusDays(plan.day).atTime(LocalTime.parse(plan.time));
    }

    /** 1 not started, 2 on air now, 3 over; a recorded lesson is always 3. */
    private int status(Model.Plan plan) {
        if (courseOfClass.get(classOfPlan.get(plan.planId).classId).courseType == 2) {
            return 3;
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = start(plan);
        if (now.isBefore(start)) {
            return 1;
        }
        return now.isBefore(start.plusMinutes(plan.minutes)) ? 2 : 3;
    }

    /** A lesson with a video that is on air or over. */
    private boolean playable(Model.Plan plan) {
        return plan.videoId != 0 && status(plan) != 1;
    }

    /** Seconds of video a lesson has: 0 before it is over or without a video. */
    private int videoSeconds(Model.Plan plan) {
        return plan.videoId != 0 && status(plan) == 3 ? plan.minutes * 60 : 0;
    }

    private boolean signed(Model.User me, int classId) {
        if (me == null) {
            return false;
        }
        for (Model.Sign s : data.signs) {
            if (s.uid == me.uid && s.classId == classId) {
                return true;
            }
        }
        return false;
    }

    private Model.ClassInfo signedClass(Model.User me, Model.Course course) {
        for (Model.ClassInfo c : course.classes) {
            if (signed(me, c.classId)) {
                return c;
            }
        }
        return null;
    }

    private int classUsers(int classId) {
        int n = 0;
        for (Model.Sign s : data.signs) {
            if (s.classId == classId) {
                n++;
            }
        }
        return n;
    }

    private int userTotal(Model.Course course) {
        int n = course.baseUsers;
        for (Model.ClassInfo c : course.classes) {
            n += classUsers(c.classId);
        }
        return n;
    }

    private Model.Membership membership(Model.User me, int memberId) {
        if (me == null || memberId == 0) {
            return null;
        }
        for (Model.Membership m : data.memberships) {
            if (m.uid == me.uid && m.memberId == memberId) {
                return m;
            }
        }
        return null;
    }

    /** Days a membership has left; 0 when it is over. */
    private int daysLeft(Model.Membership m) {
        return m == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(today(), LocalDate.parse(m.endTime, DAY)));
    }

    private boolean member(Model.User me, Model.Course course) {
        return daysLeft(membership(me, course.memberId)) > 0;
    }

    /** Free for this user: a free course, or a course of a membership the user holds. */
    private boolean free(Model.User me, Model.Course course) {
        return yuan(course.price) == 0 || member(me, course);
    }

    private Model.Member memberPlan(int memberId) {
        for (Model.Member m : data.members) {
            if (m.memberId == memberId) {
                return m;
            }
        }
        return null;
    }

    private Model.Teacher teacher(int teacherId) {
        for (Model.Teacher t : data.teachers) {
            if (t.teacherId == teacherId) {
                return t;
            }
        }
        return null;
    }

    private String subjectName(int subjectId) {
        for (Model.Subject s : data.subjects) {
            if (s.id == subjectId) {
                return s.name;
            }
        }
        return "";
    }

    private String regionName(int id) {
        for (Model.Region r : data.regions) {
            if (r.id == id) {
                return r.name;
            }
        }
        return "";
    }

    private Model.Region grade(int gradeId) {
        for (Model.Stage stage : data.stages) {
            for (Model.Region g : stage.grades) {
                if (g.id == gradeId) {
                    return g;
                }
            }
        }
        return null;
    }

    private List<Model.Plan> allPlans(Model.Course course) {
        List<Model.Plan> plans = new ArrayList<>();
        for (Model.ClassInfo c : course.classes) {
            plans.addAll(c.plans);
        }
        return plans;
    }

    /** The lesson on air, else the next one, else the last one of the course's first class. */
    private Model.Plan currentPlan(Model.Course course) {
        List<Model.Plan> plans = course.classes.get(0).plans;
        for (Model.Plan plan : plans) {
            if (status(plan) != 3) {
                return plan;
            }
        }
        return plans.get(plans.size() - 1);
    }

    /** "第3讲 函数的单调性与最值". */
    private static String title(Model.Plan plan) {
        return plan.name + " " + plan.desc;
    }

    private String planTime(Model.Plan plan) {
        return start(plan).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
    }

    private double avgScore(int courseId) {
        double sum = 0;
        int n = 0;
        for (Model.Comment c : data.comments) {
            if (c.courseId == courseId) {
                sum += c.score;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private Model.Record record(Model.User me, int courseId) {
        if (me == null) {
            return null;
        }
        for (Model.Record r : data.records) {
            if (r.uid == me.uid && r.courseId == courseId) {
                return r;
            }
        }
        return null;
    }

    private int newId() {
        return ++nextId;
    }

    // ================================================================ app, home, interest, places

    private String navigation() {
        List<Object> list = new ArrayList<>();
        for (Model.Link link : data.navigation) {
            list.add(obj("navName", link.name, "navUrl", url(link.url)));
        }
        return list.isEmpty() ? envelope(NO_DATA, "", list) : ok(list);
    }

    private String interestTree() {
        List<Object> stages = new ArrayList<>();
        for (Model.Stage stage : data.stages) {
            List<Object> grades = new ArrayList<>();
            for (Model.Region g : stage.grades) {
                grades.add(obj("id", g.id, "name", g.name));
            }
            stages.add(obj("id", stage.id, "name", stage.name, "data", grades));
        }
        return ok(Collections.singletonList(obj("data", stages)));
    }

    private String addressList() {
        List<Object> list = new ArrayList<>();
        for (Model.Region r : data.regions) {
            list.add(obj("id", r.id, "name", r.name));
        }
        return ok(list);
    }

    /** addressId: the region ids of a place from province to district, comma-joined. */
    private String schools(String addressId) {
        Set<String> ids = new HashSet<>();
        for (String id : (addressId == null ? "" : addressId).split(",")) {
            ids.add(id.trim());
        }
        List<Object> primary = new ArrayList<>();
        List<Object> middle = new ArrayList<>();
        // by name in pinyin order, as the app's letter index expects
        List<Model.School> byName = new ArrayList<>(data.schools);
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(byName, new Comparator<Model.School>() {
            @Override
            public int compare(Model.School a, Model.School b) {
                return collator.compare(a.name, b.name);
            }
        });
        for (Model.School s : byName) {
            if (ids.contains(s.region)) {
                ("1".equals(s.type) ? primary : middle).add(obj("name", s.name, "schoolId", s.schoolId));
            }
        }
        return ok(obj("data", obj("primary", primary, "middle", middle)));
    }

    /** ids: "addressId,stageId,gradeId"; a missing or 0 part matches all. */
    private String homeCourses(Model.User me, String ids) {
        String[] parts = (ids == null ? "" : ids).split(",");
        int address = parts.length > 0 ? parseOr(parts[0]) : 0;
        int stage = parts.length > 1 ? parseOr(parts[1]) : 0;
        int grade = parts.length > 2 ? parseOr(parts[2]) : 0;
        List<Model.Course> courses = new ArrayList<>();
        for (Model.Course c : data.courses) {
            if ((stage == 0 || c.stageId == stage) && (grade == 0 || c.gradeId == grade)
                    && (address == 0 || c.addressId == 0 || c.addressId == address)) {
                courses.add(c);
            }
        }
        List<Object> banners = new ArrayList<>();
        for (Model.Link b : data.banners) {
            banners.add(obj("img", img(b.img), "url", url(b.url)));
        }
        Set<Integer> subjectIds = new TreeSet<>();
        Set<Integer> teacherIds = new TreeSet<>();
        for (Model.Course c : courses) {
            subjectIds.add(c.subjectId);
            teacherIds.add(c.teacherId);
        }
        List<Object> types = new ArrayList<>();
        List<Object> recommends = new ArrayList<>();
        for (Model.Subject s : data.subjects) {
            if (!subjectIds.contains(s.id)) {
                continue;
            }
            types.add(obj("id", s.id, "name", s.name, "img", img(s.img)));
            List<Object> list = new ArrayList<>();
            for (Model.Course c : courses) {
                if (c.subjectId == s.id) {
                    Model.Plan plan = currentPlan(c);
                    list.add(obj("courseId", c.courseId, "courseName", c.courseName, "imgUrl", img(c.img),
                            "courseType", c.courseType, "isMember", c.memberId != 0 ? 1 : 0, "status", status(plan),
                            "planName", title(plan), "planTime", planTime(plan), "userTotal", userTotal(c),
                            "planCount", allPlans(c).size()));
                }
            }
            recommends.add(obj("name", s.name + "精品课", "url", base + "pages/recommend?subjectId=" + s.id
                    + "&grade=" + grade, "list", list));
        }
        List<Model.Course> popular = new ArrayList<>(courses);
        sortByUsers(popular, false);
        List<Object> selected = new ArrayList<>();
        for (Model.Course c : popular.subList(0, Math.min(4, popular.size()))) {
            selected.add(obj("courseId", c.courseId, "courseName", c.courseName, "courseImg", img(c.img),
                    "userTotal", userTotal(c), "subname", teacher(c.teacherId).name));
        }
        List<Object> lives = new ArrayList<>();
        for (int d = -1; d <= 5; d++) {
            LocalDate day = today().plusDays(d);
            List<Object> list = new ArrayList<>();
            for (Model.Course c : courses) {
                for (Model.ClassInfo k : c.classes) {
                    for (Model.Plan plan : k.plans) {
                        if (c.courseType == 1 && start(plan).toLocalDate().equals(day)) {
                            list.add(obj("stime", plan.time, "sectionName", title(plan), "trySee", plan.trySee,
                                    "courseName", c.courseName, "className", k.name, "imgurl", img(c.img),
                                    "status", status(plan), "isSign", signed(me, k.classId) ? 1 : 0,
                                    "courseId", c.courseId, "planId", String.valueOf(plan.planId)));
                        }
                    }
                }
            }
            if (!list.isEmpty()) {
                lives.add(obj("time", day.format(MONTH_DAY), "list", list));
            }
        }
        List<Object> teachers = new ArrayList<>();
        for (int id : teacherIds) {
            Model.Teacher t = teacher(id);
            teachers.add(obj("teacherId", t.teacherId, "teacherName", t.name, "teahcerImg", img(t.img),
                    "avg_score", String.valueOf(teacherScore(t.teacherId)), "years", String.valueOf(t.years),
                    "subject_name", t.subject));
        }
        List<Object> specials = new ArrayList<>();
        for (Model.Link s : data.specials) {
            specials.add(obj("specialImg", img(s.img), "specialUlr", url(s.url)));
        }
        return ok(obj("banners", banners, "types", types, "selectCourses", selected, "lives", lives,
                "teachers", teachers, "recommends", recommends, "specials", specials));
    }

    private static int parseOr(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void sortByUsers(List<Model.Course> courses, final boolean ascending) {
        Collections.sort(courses, new Comparator<Model.Course>() {
            @Override
            public int compare(Model.Course a, Model.Course b) {
                return ascending ? userTotal(a) - userTotal(b) : userTotal(b) - userTotal(a);
            }
        });
    }

    // ================================================================ account

    private String sendCode(String mobile, String type) {
        if (!mobile.matches("1\\d{10}")) {
            return fail(BAD_INPUT, "手机号格式不正确");
        }
        Model.User u = userByPhone(mobile);
        if ("1".equals(type) && u != null) {
            return fail(PHONE_REGISTERED, "该手机号已注册");
        }
        if ("2".equals(type) && u == null) {
            return fail(UNKNOWN_PHONE, "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    /** Adds copies of a course under new ids, with its favourites and comments, so lists run to more pages. */
    synchronized void copyCourse(int courseId, int copies) {
        Model.Course course = courseById.get(courseId);
        for (int n = 0; n < copies; n++) {
            Model.Course copy = gson.fromJson(gson.toJson(course), Model.Course.class);
            copy.courseId = ++nextId;
            data.courses.add(copy);
            courseById.put(copy.courseId, copy);
            Map<Integer, Integer> ids = new HashMap<>();
            for (Model.ClassInfo c : copy.classes) {
                ids.put(c.classId, ++nextId);
                c.classId = nextId;
                classById.put(c.classId, c);
                courseOfClass.put(c.classId, copy);
                for (Model.Plan plan : c.plans) {
                    ids.put(plan.planId, ++nextId);
                    plan.planId = nextId;
                    planById.put(plan.planId, plan);
                    classOfPlan.put(plan.planId, c);
                }
            }
            for (Model.Fav f : new ArrayList<>(data.favs)) {
                if (f.courseId == courseId) {
                    Model.Fav fav = gson.fromJson(gson.toJson(f), Model.Fav.class);
                    fav.courseId = copy.courseId;
                    data.favs.add(fav);
                }
            }
            for (Model.Comment c : new ArrayList<>(data.comments)) {
                if (c.courseId == courseId) {
                    Model.Comment comment = gson.fromJson(gson.toJson(c), Model.Comment.class);
                    comment.courseId = copy.courseId;
                    comment.classId = ids.get(c.classId);
                    comment.planId = ids.get(c.planId);
                    data.comments.add(comment);
                }
            }
        }
    }

    /** The last code sent to the number, or null. */
    synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(phone(mobile));
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.trim().equals(smsCodes.get(mobile));
    }

    private Map<String, Object> session(Model.User u, int newUser) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, u.uid);
        return obj("uid", u.uid, "token", token, "newUser", newUser, "name", u.name, "mobile", u.mobile,
                "large", userImage(u), "medium", userImage(u), "small", userImage(u), "type", u.type,
                "teacherStatus", u.teacherStatus);
    }

    private String login(String mobile, String password) {
        Model.User u = userByPhone(mobile);
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail(WRONG_LOGIN, "用户名或密码错误");
        }
        return ok(session(u, 0));
    }

    private Model.User newUser(String mobile, String password, String name) {
        Model.User u = new Model.User();
        u.uid = newId();
        u.mobile = mobile;
        u.password = password;
        u.name = name;
        u.nickName = name;
        u.realName = "";
        u.sex = "0";
        u.img = "avatar_default.png";
        u.addressId = "";
        u.address = "";
        u.school = "";
        u.schoolId = "";
        u.schoolType = "";
        u.grade = "";
        u.gradeId = "";
        data.users.add(u);
        return u;
    }

    private String smsLogin(String mobile, String code) {
        if (!codeMatches(mobile, code)) {
            return fail(WRONG_CODE, "验证码错误");
        }
        smsCodes.remove(mobile);
        Model.User u = userByPhone(mobile);
        if (u != null) {
            return ok(session(u, 0));
        }
        return ok(session(newUser(mobile, null, "学员" + mobile.substring(mobile.length() - 4)), 1));
    }

    private String register(String mobile, String code, String password, String name) {
        if (!codeMatches(mobile, code)) {
            return fail(WRONG_CODE, "验证码错误");
        }
        if (userByPhone(mobile) != null) {
            return fail(PHONE_REGISTERED, "该手机号已注册");
        }
        if (password == null || password.length() < 6 || name == null || name.trim().isEmpty()) {
            return fail(BAD_INPUT, "昵称或密码不符合要求");
        }
        smsCodes.remove(mobile);
        newUser(mobile, password, name.trim());
        return ok(null);
    }

    private String resetPassword(String mobile, String code, String password, String rePassword) {
        Model.User u = userByPhone(mobile);
        if (u == null) {
            return fail(UNKNOWN_PHONE, "该手机号未注册");
        }
        if (!codeMatches(mobile, code)) {
            return fail(WRONG_CODE, "验证码错误");
        }
        if (password == null || password.length() < 6 || !password.equals(rePassword)) {
            return fail(BAD_INPUT, "密码不符合要求");
        }
        smsCodes.remove(mobile);
        u.password = password;
        return ok(null);
    }

    /** sex is sent as the text the profile shows (the app saves 1 man, 2 woman). */
    private String userInfo(Model.User me) {
        String sex = "1".equals(me.sex) ? "男" : "2".equals(me.sex) ? "女" : "";
        return ok(obj("addressId", me.addressId, "nickName", me.nickName, "school", me.school,
                "schoolId", me.schoolId, "schoolType", me.schoolType, "grade", me.grade, "gradeId", me.gradeId,
                "realName", me.realName, "sex", sex, "mobile", me.mobile, "image", userImage(me)));
    }

    /** Sets the fields sent; grade "-1" clears the grade. */
    private String setInfo(Model.User me, Map<String, String> p) {
        if (p.containsKey("sex")) {
            me.sex = p.get("sex");
        }
        String grade = p.get("grade");
        if ("-1".equals(grade)) {
            me.grade = "";
            me.gradeId = "";
        } else if (grade != null) {
            Model.Region g = grade(parseOr(grade));
            if (g == null) {
                return fail(BAD_INPUT, "年级不存在");
            }
            me.gradeId = grade;
            me.grade = g.name;
        }
        if (p.containsKey("school")) {
            Model.School school = null;
            for (Model.School s : data.schools) {
                if (s.schoolId.equals(p.get("school"))) {
                    school = s;
                }
            }
            if (school == null) {
                return fail(BAD_INPUT, "学校不存在");
            }
            me.schoolId = school.schoolId;
            me.school = school.name;
            me.schoolType = p.containsKey("schoolType") ? p.get("schoolType") : school.type;
        }
        if (p.containsKey("address")) {
            me.addressId = p.get("address");
        }
        if (p.containsKey("nickName")) {
            me.nickName = p.get("nickName");
        }
        if (p.containsKey("realName")) {
            me.realName = p.get("realName");
        }
        return ok(null);
    }

    private String uploadHead(Model.User me, String image) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image);
        } catch (RuntimeException e) {
            return fail(BAD_INPUT, "图片数据有误");
        }
        me.img = "head/" + me.uid + "_" + newId() + ".png";
        uploads.put(me.img, bytes);
        return ok(obj("url", userImage(me)));
    }

    private String myCourses(Model.User me, int page, int pageSize) {
        List<Model.Course> mine = new ArrayList<>();
        boolean dayCourse = false;
        for (int i = data.signs.size() - 1; i >= 0; i--) {
            Model.Sign s = data.signs.get(i);
            if (s.uid == me.uid && !mine.contains(courseOfClass.get(s.classId))) {
                mine.add(courseOfClass.get(s.classId));
                for (Model.Plan plan : classById.get(s.classId).plans) {
                    dayCourse |= start(plan).toLocalDate().equals(today());
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Model.Course c : page(mine, page, pageSize)) {
            Model.Record r = record(me, c.courseId);
            Model.Membership m = membership(me, c.memberId);
            int notes = 0;
            for (Model.Note n : data.notes) {
                if (n.uid == me.uid && courseOfClass.get(classOfPlan.get(n.planId).classId) == c) {
                    notes++;
                }
            }
            list.add(obj("courseId", c.courseId, "courseName", c.courseName, "courseImg", img(c.img),
                    "longTime", r == null ? 0 : r.playTime, "isMember", c.memberId != 0 ? 1 : 0,
                    "status", daysLeft(m) > 0 ? 1 : 0, "days", daysLeft(m), "noteNum", String.valueOf(notes)));
        }
        return ok(obj("pageTotal", pages(mine.size(), pageSize), "pageSize", String.valueOf(list.size()),
                "isDayCourse", dayCourse ? 1 : 0, "data", list));
    }

    // ================================================================ messages

    private String unreadCount(Model.User me) {
        int n = 0;
        for (Model.Message m : data.messages) {
            if (m.userToId == me.uid && m.maxId > me.deliveredMessageId) {
                n++;
            }
        }
        return ok(obj("totalSize", String.valueOf(n)));
    }

    /** Messages to the user above maxId, oldest first; they count as read from now on. */
    private String newMessages(Model.User me, int maxId) {
        List<Object> list = new ArrayList<>();
        for (Model.Message m : data.messages) {
            if (m.userToId == me.uid && m.maxId > maxId) {
                list.add(obj("maxId", m.maxId, "insertTime", m.insertTime, "userFromId", m.userFromId,
                        "userToId", m.userToId, "userFromName", m.fromName, "userFromImage", img(m.fromImg),
                        "content", m.content));
                me.deliveredMessageId = Math.max(me.deliveredMessageId, m.maxId);
            }
        }
        return list.isEmpty() ? envelope(NO_DATA, "没有新消息", list) : ok(list);
    }

    /** Sends a message to a user, as the server's own notices do. */
    synchronized void sendMessage(int toUid, String fromName, String content) {
        Model.Message m = new Model.Message();
        m.maxId = newId();
        m.userToId = toUid;
        m.fromName = fromName;
        m.fromImg = "avatar_system.png";
        m.content = content;
        m.insertTime = now();
        data.messages.add(m);
    }

    // ================================================================ courses

    private String courseDetail(Model.User me, int courseId) {
        Model.Course course = courseById.get(courseId);
        if (course == null) {
            return fail(NOT_FOUND, "课程不存在");
        }
        boolean fav = false;
        for (Model.Fav f : data.favs) {
            fav |= me != null && f.uid == me.uid && f.courseId == courseId;
        }
        Model.Record r = record(me, courseId);
        Model.Plan last = r == null ? null : planById.get(r.planId);
        List<Object> classes = new ArrayList<>();
        for (Model.ClassInfo c : course.classes) {
            List<Object> plans = new ArrayList<>();
            boolean allOver = true;
            for (Model.Plan plan : c.plans) {
                int status = status(plan);
                allOver &= status == 3;
                String playTime = last != null && last.planId == plan.planId ? String.valueOf(r.playTime) : "0";
                plans.add(obj("planId", String.valueOf(plan.planId), "name", plan.name, "desc", plan.desc,
                        "startTime", planTime(plan), "endTime", start(plan).plusMinutes(plan.minutes).format(HOUR_MINUTE),
                        "duration", plan.minutes + "分钟", "playTime", playTime,
                        "totalTime", String.valueOf(videoSeconds(plan)), "status", status,
                        "trySee", String.valueOf(plan.trySee), "isStudy", "0".equals(playTime) ? "0" : "1",
                        "hideVideo", plan.hideVideo, "videoId", plan.videoId));
            }
            String fill = classUsers(c.classId) >= c.capacity ? "0" : allOver && course.courseType != 2 ? "2" : "1";
            classes.add(obj("classId", c.classId, "name", c.name, "teacherName", teacher(c.teacherId).name,
                    "address", c.address, "isSign", signed(me, c.classId) ? "1" : "0", "isFill", fill,
                    "courseType", course.courseType, "planList", plans));
        }
        return ok(obj("courseId", course.courseId, "courseName", course.courseName,
                "imgurl", img(course.img), "shareUrl", base + "pages/course/share/" + courseId,
                "shareContent", course.shareContent, "decurl", "pages/course/intro?courseId=" + courseId,
                "isFree", free(me, course) ? "0" : "1", "isFav", fav ? "1" : "0",
                "avgScore", String.valueOf(avgScore(courseId)),
                "recodeText", obj("planId", last == null ? "0" : String.valueOf(last.planId),
                        "planName", last == null ? "" : title(last), "playTime", last == null ? "0" : String.valueOf(r.playTime)),
                "classList", classes));
    }

    private String join(Model.User me, int courseId, int classId) {
        Model.Course course = courseById.get(courseId);
        Model.ClassInfo c = classById.get(classId);
        if (course == null || c == null || courseOfClass.get(classId) != course) {
            return fail(NOT_FOUND, "班级不存在");
        }
        if (signedClass(me, course) != null) {
            return fail(NOT_ALLOWED, "您已报名该课程");
        }
        if (!free(me, course)) {
            return fail(NOT_ALLOWED, "该课程需要购买");
        }
        if (classUsers(classId) >= c.capacity) {
            return fail(NOT_ALLOWED, "该班级已满");
        }
        sign(me.uid, classId);
        return ok(null);
    }

    private void sign(int uid, int classId) {
        Model.Sign s = new Model.Sign();
        s.uid = uid;
        s.classId = classId;
        data.signs.add(s);
    }

    private String addFav(Model.User me, int courseId) {
        if (!courseById.containsKey(courseId)) {
            return fail(NOT_FOUND, "课程不存在");
        }
        for (Model.Fav f : data.favs) {
            if (f.uid == me.uid && f.courseId == courseId) {
                return ok(null);
            }
        }
        Model.Fav f = new Model.Fav();
        f.uid = me.uid;
        f.courseId = courseId;
        data.favs.add(f);
        return ok(null);
    }

    private String delFav(Model.User me, int courseId) {
        for (Iterator<Model.Fav> it = data.favs.iterator(); it.hasNext(); ) {
            Model.Fav f = it.next();
            if (f.uid == me.uid && f.courseId == courseId) {
                it.remove();
            }
        }
        return ok(null);
    }

    private String favorites(Model.User me, int page, int pageSize) {
        List<Model.Course> favs = new ArrayList<>();
        for (int i = data.favs.size() - 1; i >= 0; i--) {
            if (data.favs.get(i).uid == me.uid) {
                favs.add(courseById.get(data.favs.get(i).courseId));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Model.Course c : page(favs, page, pageSize)) {
            list.add(obj("courseId", c.courseId, "courseName", c.courseName, "courseImg", img(c.img),
                    "userTotal", userTotal(c), "price", yuan(c.price) == 0 ? "0" : c.price));
        }
        return ok(obj("totalPage", pages(favs.size(), pageSize), "page", String.valueOf(page), "data", list));
    }

    /** The fields every course list row shares; the caller adds the keys that differ. */
    private Map<String, Object> courseRow(Model.User me, Model.Course c) {
        Model.Plan plan = currentPlan(c);
        return obj("courseId", String.valueOf(c.courseId), "courseType", c.courseType,
                "isMember", c.memberId != 0 ? 1 : 0, "status", status(plan), "planName", title(plan),
                "planTime", planTime(plan), "planCount", allPlans(c).size(), "feeType", yuan(c.price) == 0 ? 0 : 1,
                "price", c.price, "teacherName", teacher(c.teacherId).name);
    }

    private String search(Model.User me, int page, int pageSize, String keyword) {
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course c : data.courses) {
            if (c.courseName.contains(keyword) || teacher(c.teacherId).name.contains(keyword)
                    || subjectName(c.subjectId).contains(keyword)) {
                found.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Model.Course c : page(found, page, pageSize)) {
            Map<String, Object> row = courseRow(me, c);
            row.put("title", c.courseName);
            row.put("userTotal", userTotal(c));
            row.put("thumbMed", img(c.img));
            list.add(row);
        }
        return ok(obj("total", found.size(), "page", page, "totalPage", pages(found.size(), pageSize), "data", list));
    }

    /**
     * classify: "stageId,gradeId,subjectId" (0 = all subjects); priceSort: "price,sort" with price
     * 0 all, 1000 free, 2000 paid and sort 3000 most sign-ups, 4000 newest, 5000 oldest, 6000 fewest
     * sign-ups; type: 0 all, else the course type.
     */
    private String classify(Model.User me, int page, int pageSize, String classify, String priceSort, int type) {
        String[] ids = classify.split(",");
        int stage = ids.length > 0 ? parseOr(ids[0]) : 0;
        int grade = ids.length > 1 ? parseOr(ids[1]) : 0;
        int subject = ids.length > 2 ? parseOr(ids[2]) : 0;
        String[] ps = priceSort.split(",");
        int priceFilter = ps.length > 0 ? parseOr(ps[0]) : 0;
        int sort = ps.length > 1 ? parseOr(ps[1]) : 3000;
        List<Model.Course> found = new ArrayList<>();
        Set<Integer> subjects = new TreeSet<>();
        for (Model.Course c : data.courses) {
            if ((stage != 0 && c.stageId != stage) || (grade != 0 && c.gradeId != grade)) {
                continue;
            }
            subjects.add(c.subjectId);
            boolean isFree = yuan(c.price) == 0;
            if ((subject == 0 || c.subjectId == subject) && (type == 0 || c.courseType == type)
                    && (priceFilter == 0 || (priceFilter == 1000) == isFree)) {
                found.add(c);
            }
        }
        if (sort == 3000 || sort == 6000) {
            sortByUsers(found, sort == 6000);
        } else {
            final boolean newest = sort == 4000;
            Collections.sort(found, new Comparator<Model.Course>() {
                @Override
                public int compare(Model.Course a, Model.Course b) {
                    return newest ? b.createTime.compareTo(a.createTime) : a.createTime.compareTo(b.createTime);
                }
            });
        }
        List<Object> courses = new ArrayList<>();
        for (Model.Course c : page(found, page, pageSize)) {
            Map<String, Object> row = courseRow(me, c);
            row.put("courseName", c.courseName);
            row.put("userNum", userTotal(c));
            row.put("courseImg", img(c.img));
            courses.add(row);
        }
        List<Object> attr = new ArrayList<>();
        for (int id : subjects) {
            attr.add(obj("id", id, "name", subjectName(id)));
        }
        List<Object> cate = new ArrayList<>();
        for (Model.Stage s : data.stages) {
            if (s.id == stage) {
                for (Model.Region g : s.grades) {
                    cate.add(obj("id", g.id, "name", g.name));
                }
            }
        }
        return ok(obj("page", page, "totalPage", pages(found.size(), pageSize), "total", found.size(),
                "data", obj("course", courses, "attr", attr, "cate", cate)));
    }

    private String courseFiles(Model.User me, int courseId, int classId) {
        Model.Course course = courseById.get(courseId);
        if (course == null || !signed(me, classId)) {
            return fail(NOT_ALLOWED, "请先报名该课程");
        }
        List<Object> list = new ArrayList<>();
        for (Model.Attach a : course.files) {
            if (a.classId == 0 || a.classId == classId) {
                list.add(obj("attachType", a.attachType, "attachName", a.attachName,
                        "fileSize", Files.sizeText(Files.attach(a).length), "downUrl", base + "files/attach/" + a.attachId,
                        "fileFormat", a.fileFormat));
            }
        }
        return ok(list);
    }

    Model.Attach attach(int attachId) {
        for (Model.Course c : data.courses) {
            for (Model.Attach a : c.files) {
                if (a.attachId == attachId) {
                    return a;
                }
            }
        }
        return null;
    }

    private List<Object> videoUrls(Model.Plan plan) {
        String stamp = "?t=" + System.currentTimeMillis();
        return new ArrayList<Object>(Arrays.asList(
                obj("clear", "高清", "url", base + "hls/" + plan.planId + "_hd.m3u8" + stamp),
                obj("clear", "流畅", "url", base + "hls/" + plan.planId + "_sd.m3u8" + stamp)));
    }

    /**
     * A lesson's video, or its live stream while on air (planId), or with planId 0 the videos of
     * the user's class in courseId.
     */
    private String downloadUrls(Model.User me, int planId, int courseId) {
        if (planId != 0) {
            Model.Plan plan = planById.get(planId);
            if (plan == null || !playable(plan)) {
                return fail(NOT_FOUND, "该课时没有视频");
            }
            if (plan.trySee != 1 && !signed(me, classOfPlan.get(planId).classId)) {
                return fail(NOT_ALLOWED, "请先报名该课程");
            }
            return ok(videoUrls(plan));
        }
        Model.Course course = courseById.get(courseId);
        Model.ClassInfo c = course == null ? null : signedClass(me, course);
        if (c == null) {
            return fail(NOT_ALLOWED, "请先报名该课程");
        }
        List<Object> list = new ArrayList<>();
        for (Model.Plan plan : c.plans) {
            if (videoSeconds(plan) > 0) {
                list.add(obj("downUrl", videoUrls(plan), "planId", String.valueOf(plan.planId), "planName", plan.name,
                        "planDesc", plan.desc, "duration", plan.minutes + "分钟"));
            }
        }
        return ok(list);
    }

    /** Whether a lesson has a video (or live stream) the server can serve. */
    synchronized boolean hasVideo(int planId) {
        Model.Plan plan = planById.get(planId);
        return plan != null && playable(plan);
    }

    // ================================================================ comments

    private Map<String, Object> commentRow(Model.Comment c) {
        Model.User u = user(c.uid);
        Model.Plan plan = planById.get(c.planId);
        return obj("planId", String.valueOf(c.planId), "userId", String.valueOf(c.uid), "userImage", userImage(u),
                "userName", u.nickName, "time", c.time, "content", c.content, "className", classById.get(c.classId).name,
                "sectionName", title(plan), "score", String.valueOf(c.score));
    }

    private List<Model.Comment> commentsWhere(int courseId, int teacherId) {
        List<Model.Comment> list = new ArrayList<>();
        for (int i = data.comments.size() - 1; i >= 0; i--) {
            Model.Comment c = data.comments.get(i);
            if (c.courseId == courseId || (teacherId != 0 && classById.get(c.classId).teacherId == teacherId)) {
                list.add(c);
            }
        }
        return list;
    }

    private String comments(int courseId, int page, int pageSize) {
        List<Model.Comment> all = commentsWhere(courseId, 0);
        List<Object> list = new ArrayList<>();
        for (Model.Comment c : page(all, page, pageSize)) {
            list.add(commentRow(c));
        }
        return ok(obj("page", String.valueOf(page), "totalPage", String.valueOf(pages(all.size(), pageSize)),
                "total", String.valueOf(all.size()), "commentList", list));
    }

    private String deleteComment(Model.User me, int courseId, int planId) {
        boolean removed = false;
        for (Iterator<Model.Comment> it = data.comments.iterator(); it.hasNext(); ) {
            Model.Comment c = it.next();
            if (c.uid == me.uid && c.courseId == courseId && c.planId == planId) {
                it.remove();
                removed = true;
            }
        }
        return removed ? ok(null) : fail(NOT_FOUND, "评论不存在");
    }

    private boolean commented(Model.User me, int planId) {
        for (Model.Comment c : data.comments) {
            if (c.uid == me.uid && c.planId == planId) {
                return true;
            }
        }
        return false;
    }

    /** The lessons of a class; type 1 = over and not yet rated by the user. */
    private String commentPlans(Model.User me, int classId) {
        Model.ClassInfo c = classById.get(classId);
        if (c == null || !signed(me, classId)) {
            return fail(NOT_ALLOWED, "请先报名该课程");
        }
        List<Object> list = new ArrayList<>();
        for (Model.Plan plan : c.plans) {
            list.add(obj("planId", plan.planId, "sectoinName", title(plan),
                    "type", status(plan) == 3 && !commented(me, plan.planId) ? 1 : 0));
        }
        return ok(list);
    }

    private String addComment(Model.User me, int planId, String content, String score) {
        Model.ClassInfo c = classOfPlan.get(planId);
        if (c == null || !signed(me, c.classId)) {
            return fail(NOT_ALLOWED, "请先报名该课程");
        }
        if (status(planById.get(planId)) != 3 || commented(me, planId)) {
            return fail(NOT_ALLOWED, "该课时暂不能评价");
        }
        double stars = Math.max(1, Math.min(5, Double.parseDouble(score.isEmpty() ? "5" : score)));
        if (content.length() < 4) {
            return fail(BAD_INPUT, "评价内容至少4个字");
        }
        Model.Comment comment = new Model.Comment();
        comment.id = newId();
        comment.uid = me.uid;
        comment.classId = c.classId;
        comment.courseId = courseOfClass.get(c.classId).courseId;
        comment.planId = planId;
        comment.score = stars;
        comment.content = content;
        comment.time = now();
        data.comments.add(comment);
        return ok(null);
    }

    // ================================================================ teachers

    private double teacherScore(int teacherId) {
        double sum = 0;
        List<Model.Comment> all = commentsWhere(0, teacherId);
        for (Model.Comment c : all) {
            sum += c.score;
        }
        return all.isEmpty() ? 0 : Math.round(sum / all.size() * 10) / 10.0;
    }

    private boolean liked(Model.User me, int teacherId) {
        for (Model.Like l : data.likes) {
            if (me != null && l.uid == me.uid && l.teacherId == teacherId) {
                return true;
            }
        }
        return false;
    }

    private String likeTeacher(Model.User me, int teacherId) {
        if (teacher(teacherId) == null) {
            return fail(NOT_FOUND, "老师不存在");
        }
        if (liked(me, teacherId)) {
            for (Iterator<Model.Like> it = data.likes.iterator(); it.hasNext(); ) {
                Model.Like l = it.next();
                if (l.uid == me.uid && l.teacherId == teacherId) {
                    it.remove();
                }
            }
        } else {
            Model.Like l = new Model.Like();
            l.uid = me.uid;
            l.teacherId = teacherId;
            data.likes.add(l);
        }
        return ok(null);
    }

    private String teacherCourses(Model.User me, int page, int teacherId) {
        Model.Teacher t = teacher(teacherId);
        if (t == null) {
            return fail(NOT_FOUND, "老师不存在");
        }
        List<Model.Course> courses = new ArrayList<>();
        int users = 0;
        int minutes = 0;
        List<Object> trial = new ArrayList<>();
        for (Model.Course c : data.courses) {
            if (c.teacherId != teacherId) {
                continue;
            }
            courses.add(c);
            users += userTotal(c);
            for (Model.Plan plan : allPlans(c)) {
                minutes += plan.minutes;
                if (plan.trySee == 1 && videoSeconds(plan) > 0) {
                    trial.add(obj("planId", String.valueOf(plan.planId), "sectionName", title(plan),
                            "thumbMed", img(c.img), "sectionDesc", plan.desc));
                }
            }
        }
        if (courses.isEmpty() || page > pages(courses.size(), 20)) {
            return envelope(NO_DATA, "没有更多课程", null);
        }
        List<Object> list = new ArrayList<>();
        for (Model.Course c : page(courses, page, 20)) {
            list.add(obj("courseId", c.courseId, "thumbMed", img(c.img), "title", c.courseName,
                    "userTotal", userTotal(c), "price", yuan(c.price), "courseType", c.courseType));
        }
        Map<String, Object> info = obj("thumbMed", img(t.img), "userTotal", users,
                "courseCount", courses.size(), "courseTotalTime", String.valueOf(minutes / 60),
                "isFav", liked(me, teacherId) ? 1 : 0, "name", t.name, "score", teacherScore(teacherId),
                "address", t.address, "title", t.title, "college", t.college, "years", String.valueOf(t.years),
                "subject", t.subject, "taughtGrade", t.taughtGrade, "desc", t.desc);
        return ok(obj("info", info, "course", obj("list", list), "plan", trial));
    }

    private String teacherComments(int page, int teacherId) {
        List<Model.Comment> all = commentsWhere(0, teacherId);
        if (all.isEmpty() || page > pages(all.size(), 20)) {
            return envelope(NO_DATA, "暂无评价", null);
        }
        List<Object> list = new ArrayList<>();
        for (Model.Comment c : page(all, page, 20)) {
            Model.User u = user(c.uid);
            list.add(obj("userImage", userImage(u), "userName", u.nickName, "content", c.content, "time", c.time,
                    "course", courseById.get(c.courseId).courseName, "class", classById.get(c.classId).name,
                    "section", title(planById.get(c.planId)), "score", String.valueOf(c.score)));
        }
        return ok(obj("total", String.valueOf(all.size()), "data", list));
    }

    // ================================================================ orders

    private Model.Coupon coupon(int courseId, String code, int id) {
        for (Model.Coupon c : data.coupons) {
            if ((c.courseId == 0 || c.courseId == courseId) && (c.code.equalsIgnoreCase(code) || c.id == id)) {
                return c;
            }
        }
        return null;
    }

    /** What buying the class would cost, with the coupon applied when there is one. */
    private String orderInfo(Model.User me, int courseId, int classId, Model.Coupon coupon) {
        Model.Course course = courseById.get(courseId);
        Model.ClassInfo c = classById.get(classId);
        if (course == null || c == null || courseOfClass.get(classId) != course) {
            return fail(NOT_FOUND, "班级不存在");
        }
        int over = 0;
        Model.Plan next = null;
        for (Model.Plan plan : c.plans) {
            if (status(plan) == 3) {
                over++;
            } else if (next == null) {
                next = plan;
            }
        }
        double price = free(me, course) ? 0 : yuan(course.price);
        double discount = coupon == null ? 0 : Math.min(price, yuan(coupon.discount));
        return ok(obj("courseType", course.courseType, "finishPla", String.valueOf(over),
                "planNum", String.valueOf(c.plans.size()), "notFinishPlan", String.valueOf(c.plans.size() - over),
                "planName", next == null ? "" : title(next), "planTime", next == null ? "" : planTime(next),
                "title", course.courseName + " " + c.name, "thumbMed", img(course.img), "price", price(price),
                "code", coupon == null ? "" : coupon.code, "disPirce", price(discount),
                "disCodeId", coupon == null ? "0" : String.valueOf(coupon.id)));
    }

    private String useCoupon(Model.User me, int courseId, String code) {
        Model.Course course = courseById.get(courseId);
        Model.Coupon coupon = coupon(courseId, code, -1);
        if (course == null || coupon == null) {
            return fail(NOT_FOUND, "优惠码无效");
        }
        return orderInfo(me, courseId, course.classes.get(0).classId, coupon);
    }

    private Model.Order newOrder(Model.User me, int objectType, String title, String img, double price) {
        Model.Order o = new Model.Order();
        int id = newId();
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        o.orderId = String.valueOf(id);
        o.orderSn = "TY" + stamp + id;
        o.outTradeId = "OT" + stamp + id;
        o.createTime = now();
        o.status = "initial";
        o.uid = me.uid;
        o.objectType = objectType;
        o.title = title;
        o.img = img;
        o.price = price(price);
        data.orders.add(o);
        return o;
    }

    /** A free order is paid at once, which signs the user up. */
    private String createOrder(Model.User me, int courseId, int classId, int couponId) {
        Model.Course course = courseById.get(courseId);
        Model.ClassInfo c = classById.get(classId);
        if (course == null || c == null || courseOfClass.get(classId) != course) {
            return fail(NOT_FOUND, "班级不存在");
        }
        if (signedClass(me, course) != null) {
            return fail(NOT_ALLOWED, "您已报名该课程");
        }
        if (classUsers(classId) >= c.capacity) {
            return fail(NOT_ALLOWED, "该班级已满");
        }
        Model.Coupon coupon = couponId == 0 ? null : coupon(courseId, "", couponId);
        double price = free(me, course) ? 0 : yuan(course.price);
        price -= coupon == null ? 0 : Math.min(price, yuan(coupon.discount));
        Model.Order o = newOrder(me, 1, course.courseName + " " + c.name, course.img, price);
        o.courseId = courseId;
        o.classId = classId;
        if (price == 0) {
            pay(o);
        }
        return ok(obj("price", price, "courseTitle", o.title, "orderNumber", o.orderSn, "orderTime", o.createTime,
                "orderOutTradeId", o.outTradeId, "courseId", String.valueOf(courseId), "orderId", o.orderId));
    }

    private void pay(Model.Order o) {
        o.status = "success";
        if (o.objectType == 1) {
            sign(o.uid, o.classId);
            return;
        }
        Model.Membership m = membership(user(o.uid), o.memberId);
        if (m == null) {
            m = new Model.Membership();
            m.uid = o.uid;
            m.memberId = o.memberId;
            m.endTime = today().format(DAY);
            data.memberships.add(m);
        }
        LocalDate from = daysLeft(m) > 0 ? LocalDate.parse(m.endTime, DAY) : today();
        m.endTime = from.plusDays(o.memberDay).format(DAY);
    }

    /**
     * Marks an unpaid order paid, as the payment service's notice to the backend does: a course
     * order signs the user up, a membership order adds its days. Returns false for an order number
     * that is unknown or not unpaid.
     */
    synchronized boolean payOrder(String orderSn) {
        for (Model.Order o : data.orders) {
            if ((o.orderSn.equals(orderSn) || o.orderId.equals(orderSn)) && "initial".equals(o.status)) {
                pay(o);
                return true;
            }
        }
        return false;
    }

    private String orders(Model.User me, int page, int pageSize, String status) {
        List<Model.Order> mine = new ArrayList<>();
        for (int i = data.orders.size() - 1; i >= 0; i--) {
            Model.Order o = data.orders.get(i);
            if (o.uid == me.uid && ("all".equals(status) || status.isEmpty() || status.equals(o.status))) {
                mine.add(o);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Model.Order o : page(mine, page, pageSize)) {
            Model.Member m = memberPlan(o.memberId);
            list.add(obj("orderId", o.orderId, "orderSn", o.orderSn, "outTradeId", o.outTradeId,
                    "objectType", o.objectType, "courseId", String.valueOf(o.courseId), "imgUrl", img(o.img),
                    "courseTitle", o.title, "memberName", m == null ? "" : m.memberName, "orderStatus", o.status,
                    "createTime", o.createTime, "price", o.price));
        }
        return ok(obj("page", page, "totalPage", pages(mine.size(), pageSize), "total", mine.size(), "data", list));
    }

    private Model.Order myOrder(Model.User me, String orderId) {
        for (Model.Order o : data.orders) {
            if (o.uid == me.uid && o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private String cancelOrder(Model.User me, String orderId) {
        Model.Order o = myOrder(me, orderId);
        if (o == null || !"initial".equals(o.status)) {
            return fail(NOT_ALLOWED, "该订单不能取消");
        }
        o.status = "cancel";
        return ok(null);
    }

    private String deleteOrder(Model.User me, String orderId) {
        Model.Order o = myOrder(me, orderId);
        if (o == null || !("cancel".equals(o.status) || "expired".equals(o.status))) {
            return fail(NOT_ALLOWED, "该订单不能删除");
        }
        data.orders.remove(o);
        return ok(null);
    }

    // ================================================================ memberships

    private String memberCenter(Model.User me) {
        List<Object> mine = new ArrayList<>();
        for (Model.Membership m : data.memberships) {
            if (m.uid == me.uid) {
                Model.Member plan = memberPlan(m.memberId);
                mine.add(obj("memberId", String.valueOf(m.memberId), "memberName", plan.memberName,
                        "endTime", m.endTime, "remainder", daysLeft(m)));
            }
        }
        Map<Integer, List<Object>> byDays = new TreeMap<>();
        for (Model.Member plan : data.members) {
            for (Model.MemberDay d : plan.days) {
                if (!byDays.containsKey(d.memberDay)) {
                    byDays.put(d.memberDay, new ArrayList<>());
                }
                byDays.get(d.memberDay).add(obj("memberId", String.valueOf(plan.memberId), "memberName",
                        plan.memberName, "objectType", plan.objectType, "memberDay", d.memberDay, "price", d.price));
            }
        }
        List<Object> memberList = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : byDays.entrySet()) {
            memberList.add(obj("day", e.getKey(), "list", e.getValue()));
        }
        return ok(obj("userInfo", mine, "memberList", memberList));
    }

    private String memberCourses(Model.User me, int page, int pageSize, int memberId) {
        Model.Member plan = memberPlan(memberId);
        if (plan == null) {
            return fail(NOT_FOUND, "会员不存在");
        }
        Model.Membership m = membership(me, memberId);
        List<Model.Course> courses = new ArrayList<>();
        for (Model.Course c : data.courses) {
            if (c.memberId == memberId) {
                courses.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Model.Course c : page(courses, page, pageSize)) {
            list.add(obj("courseId", c.courseId, "courseName", c.courseName, "thumbMed", img(c.img),
                    "userTotal", userTotal(c), "price", c.price, "isMember", daysLeft(m) > 0 ? 1 : 0));
        }
        List<Object> days = new ArrayList<>();
        for (Model.MemberDay d : plan.days) {
            days.add(obj("day", d.memberDay + "天", "memberDay", d.memberDay));
        }
        Map<String, Object> info = obj("objectType", plan.objectType, "memberName", plan.memberName,
                "descript", plan.descript, "endTime", daysLeft(m) > 0 ? m.endTime : "", "remainder", daysLeft(m), "days", days);
        return ok(obj("page", page, "totalPage", pages(courses.size(), pageSize), "data", list, "memberInfo", info));
    }

    private Model.MemberDay memberDay(Model.Member plan, int days) {
        for (Model.MemberDay d : plan.days) {
            if (d.memberDay == days) {
                return d;
            }
        }
        return null;
    }

    private String memberOrderInfo(int memberId, int days) {
        Model.Member plan = memberPlan(memberId);
        Model.MemberDay d = plan == null ? null : memberDay(plan, days);
        if (d == null) {
            return fail(NOT_FOUND, "会员不存在");
        }
        return ok(obj("title", plan.memberName, "price", d.price, "time", String.valueOf(days)));
    }

    private String makeMemberOrder(Model.User me, int memberId, int days) {
        Model.Member plan = memberPlan(memberId);
        Model.MemberDay d = plan == null ? null : memberDay(plan, days);
        if (d == null) {
            return fail(NOT_FOUND, "会员不存在");
        }
        Model.Order o = newOrder(me, 2, plan.memberName, "member_" + memberId + ".png", yuan(d.price));
        o.memberId = memberId;
        o.memberDay = days;
        return ok(obj("price", o.price, "orderNumber", o.orderSn, "orderTime", o.createTime,
                "orderOutTradeId", o.outTradeId, "orderId", o.orderId));
    }

    // ================================================================ notes

    private Map<String, Object> playerNote(Model.Note n) {
        return obj("id", String.valueOf(n.id), "planId", String.valueOf(n.planId), "content", n.content,
                "videoStatus", n.videoStatus, "playTimeTmp", String.valueOf(n.playTime),
                "userId", String.valueOf(n.uid), "status", String.valueOf(n.status));
    }

    private String planNotes(Model.User me, int planId) {
        List<Object> items = new ArrayList<>();
        for (Model.Note n : data.notes) {
            if (n.uid == me.uid && n.planId == planId) {
                items.add(playerNote(n));
            }
        }
        return ok(obj("items", items));
    }

    private String addNote(Model.User me, int planId, String content, String videoStatus, int playTime) {
        Model.ClassInfo c = classOfPlan.get(planId);
        if (c == null) {
            return fail(NOT_FOUND, "课时不存在");
        }
        if (content.length() > 100) {
            return fail(NOTE_TOO_LONG, "笔记不能超过100汉字");
        }
        Model.Note n = new Model.Note();
        n.id = newId();
        n.uid = me.uid;
        n.planId = planId;
        n.classId = c.classId;
        n.content = content.isEmpty() ? "重点" : content;
        n.videoStatus = videoStatus;
        n.status = status(planById.get(planId)) == 2 ? 1 : 0;
        n.playTime = playTime;
        n.time = now();
        data.notes.add(n);
        return ok(obj("noteId", String.valueOf(n.id)));
    }

    private Model.Note myNote(Model.User me, int noteId) {
        for (Model.Note n : data.notes) {
            if (n.uid == me.uid && n.id == noteId) {
                return n;
            }
        }
        return null;
    }

    /** playTime -1 keeps the note's time. */
    private String updateNote(Model.User me, int noteId, String content, int playTime) {
        Model.Note n = myNote(me, noteId);
        if (n == null) {
            return fail(NOT_FOUND, "笔记不存在");
        }
        if (content.length() > 100) {
            return fail(NOTE_TOO_LONG, "笔记不能超过100汉字");
        }
        n.content = content.isEmpty() ? "重点" : content;
        if (playTime >= 0) {
            n.playTime = playTime;
        }
        return ok(null);
    }

    private String deleteNote(Model.User me, int noteId) {
        Model.Note n = myNote(me, noteId);
        if (n == null) {
            return fail(NOT_FOUND, "笔记不存在");
        }
        data.notes.remove(n);
        return ok(null);
    }

    /** The user's notes of a class, newest first, 20 a page; sectionId 0 = every lesson. */
    private String noteCenter(Model.User me, int classId, int sectionId, int page) {
        List<Model.Note> mine = new ArrayList<>();
        for (int i = data.notes.size() - 1; i >= 0; i--) {
            Model.Note n = data.notes.get(i);
            if (n.uid == me.uid && n.classId == classId && (sectionId == 0 || n.planId == sectionId)) {
                mine.add(n);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Model.Note n : page(mine, page, 20)) {
            LocalDateTime time = LocalDateTime.parse(n.time, DATE_TIME);
            boolean video = videoSeconds(planById.get(n.planId)) > 0;
            items.add(obj("id", String.valueOf(n.id), "planId", String.valueOf(n.planId), "time", time.format(HOUR_MINUTE),
                    "date", time.format(MONTH_DAY), "selectName", title(planById.get(n.planId)), "content", n.content,
                    "hidden", String.valueOf(planById.get(n.planId).hideVideo == 1), "tailor", "",
                    "playTimeTmpHandle", video ? String.valueOf(n.playTime) : "false",
                    "playTimeFormat", String.format(Locale.ROOT, "%02d:%02d", n.playTime / 60, n.playTime % 60)));
        }
        return ok(obj("page", page, "pageSize", items.size(), "totalPage", (mine.size() + 19) / 20, "items", items));
    }

    // ================================================================ timetable

    /**
     * Lessons per day from first to last ("y-M-d" dates): those of the user's classes (trys -1)
     * and the trial lessons of live courses (trys 1). Every day of the range is listed.
     */
    private String timetable(Model.User me, LocalDate first, LocalDate last) {
        List<Object> days = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            List<Object> list = new ArrayList<>();
            for (Model.Course course : data.courses) {
                for (Model.ClassInfo c : course.classes) {
                    boolean mine = signed(me, c.classId);
                    for (Model.Plan plan : c.plans) {
                        if (!start(plan).toLocalDate().equals(day) || (!mine && (plan.trySee != 1 || course.courseType != 1))) {
                            continue;
                        }
                        list.add(obj("courseId", course.courseId, "courseName", course.courseName,
                                "courseImg", img(course.img), "stime", plan.time, "sectionName", title(plan),
                                "price", yuan(course.price) == 0 ? "0" : course.price, "address", c.address,
                                "courseType", course.courseType, "status", status(plan), "trys", mine ? -1 : 1,
                                "isSign", mine ? 1 : 0, "planId", String.valueOf(plan.planId)));
                    }
                }
            }
            days.add(obj("time", day.format(Y_M_D), "data", list));
        }
        return ok(days);
    }

    // ================================================================ web pages

    /** The HTML of a page under /pages/, or null. */
    synchronized String page(String path, Map<String, String> p) {
        if (path.equals("course/intro")) {
            Model.Course c = courseById.get(num(p, "courseId", 0));
            if (c == null) {
                return null;
            }
            Model.Teacher t = teacher(c.teacherId);
            return Files.html(c.courseName, "<p>" + c.descript + "</p><p>授课老师：<a href=\"?type=1&memberId="
                    + t.teacherId + "&memberName=" + t.name + "\">" + t.name + "</a>（" + t.title + "）</p><p>课时数："
                    + allPlans(c).size() + "</p>");
        }
        if (path.startsWith("course/share/")) {
            Model.Course c = courseById.get(parseOr(path.substring("course/share/".length())));
            return c == null ? null : Files.html(c.courseName, "<p>" + c.shareContent + "</p>"
                    + "<p><a href=\"/course.info.show/" + c.courseId + "\">查看课程</a></p>");
        }
        if (path.equals("recommend")) {
            int subject = num(p, "subjectId", 0);
            int grade = num(p, "grade", 0);
            StringBuilder body = new StringBuilder("<ul>");
            for (Model.Course c : data.courses) {
                if (c.subjectId == subject && (grade == 0 || c.gradeId == grade)) {
                    body.append("<li><a href=\"/course.info.show/").append(c.courseId).append("\">")
                            .append(c.courseName).append("</a></li>");
                }
            }
            return Files.html(subjectName(subject) + "精品课", body.append("</ul>").toString());
        }
        for (List<Model.Link> links : Arrays.asList(data.banners, data.specials, data.navigation)) {
            for (Model.Link link : links) {
                if (("pages/" + path).equals(link.url)) {
                    StringBuilder body = new StringBuilder("<ul>");
                    for (int id : link.courseIds) {
                        Model.Course c = courseById.get(id);
                        body.append("<li><a href=\"/course.info.show/").append(id).append("\">")
                                .append(c.courseName).append("</a> <a href=\"/course.plan.play/").append(id)
                                .append("\">试听</a></li>");
                    }
                    return Files.html(link.name, body.append("</ul>").toString());
                }
            }
        }
        if (path.equals("ad")) {
            return Files.html("翼学堂", "<p>欢迎使用翼学堂，名师直播课每天开讲。</p>");
        }
        return null;
    }
}
