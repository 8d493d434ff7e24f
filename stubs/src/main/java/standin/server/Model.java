// Stand-in for the app's backend (part of the stand-in server): the data model. seed.json is read
// into these classes and the server's state lives in them; none of them is sent to the app as is.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the whole mutable state as plain fields filled from seed.json. Records point to each other
 * by ids such as uid, courseId, classId and planId, not by references, while course, class and
 * plan nest as lists inside one another. No class has methods or checks, so ids, prices and
 * statuses are only as consistent as the seed and the code that edits them.
 */
class Model {
    Splash splash;
    Version version;
    int locatedAddressId;
    List<Region> regions = new ArrayList<>();
    List<Stage> stages = new ArrayList<>();
    List<Subject> subjects = new ArrayList<>();
    List<Teacher> teachers = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Link> banners = new ArrayList<>();
    List<Link> specials = new ArrayList<>();
    List<Link> navigation = new ArrayList<>();
    List<School> schools = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Sign> signs = new ArrayList<>();
    List<Fav> favs = new ArrayList<>();
    List<Like> likes = new ArrayList<>();
    List<Record> records = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Membership> memberships = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Note> notes = new ArrayList<>();
    List<Chat> chats = new ArrayList<>();

    static class Splash {
        String img, link;
    }

    static class Version {
        int versionCode, force;
        String versionName, description;
    }

    static class Region {
        int id;
        String name;
    }

    /** A school stage (小学, 初中, 高中) with its grades. */
    static class Stage {
        int id;
        String name;
        List<Region> grades = new ArrayList<>();
    }

    static class Subject {
        int id;
        String name, img;
    }

    static class Teacher {
        int teacherId, years;
        String name, img, title, college, address, subject, taughtGrade, desc;
    }

    static class Course {
        int courseId, courseType, stageId, gradeId, subjectId, teacherId, memberId, addressId, baseUsers;
        /** "0" = free, else the price in yuan, e.g. "199.00". */
        String courseName, img, descript, shareContent, price, createTime;
        List<ClassInfo> classes = new ArrayList<>();
        List<Attach> files = new ArrayList<>();
    }

    static class ClassInfo {
        int classId, teacherId, capacity;
        String name, address;
        List<Plan> plans = new ArrayList<>();
    }

    /** A lesson: it starts day days from today at time ("HH:mm") and lasts minutes. */
    static class Plan {
        int planId, day, minutes, trySee, videoId, hideVideo;
        String name, desc, time;
    }

    static class Attach {
        int attachId, classId, attachType;
        String attachName, fileFormat;
    }

    static class User {
        int uid, type, teacherStatus;
        /** The highest message id the app has fetched. */
        int deliveredMessageId;
        String mobile, password, name, nickName, realName, sex, img, addressId, address, school, schoolId,
                schoolType, grade, gradeId;
    }

    /** A banner, special or navigation tab: a page of the courses it names. */
    static class Link {
        String name, img, url;
        List<Integer> courseIds = new ArrayList<>();
    }

    static class School {
        String schoolId, name, type, region;
    }

    static class Member {
        int memberId, objectType;
        String memberName, descript;
        List<MemberDay> days = new ArrayList<>();
    }

    static class MemberDay {
        int memberDay;
        String price;
    }

    static class Coupon {
        int id, courseId;
        String code, discount;
    }

    static class Sign {
        int uid, classId;
    }

    static class Fav {
        int uid, courseId;
    }

    static class Like {
        int uid, teacherId;
    }

    /** Where a user last stopped in a course. */
    static class Record {
        int uid, courseId, planId, playTime;
    }

    static class Comment {
        int id, uid, courseId, classId, planId;
        double score;
        String content, time;
    }

    static class Order {
        int uid, objectType, courseId, classId, memberId, memberDay;
        /** "initial", "success", "cancel" or "expired". */
        String orderId, orderSn, outTradeId, createTime, status, price, title, img;
    }

    /** In the seed, days counts from today when endTime ("yyyy-MM-dd") is not given. */
    static class Membership {
        int uid, memberId, days;
        String endTime;
    }

    static class Message {
        int maxId, userFromId, userToId;
        String fromName, fromImg, content, insertTime;
    }

    static class Note {
        int id, uid, planId, classId, playTime, status;
        String content, videoStatus, time;
    }

    /** A line of a lesson's live chat. */
    static class Chat {
        int planId;
        String name, content;
    }
}
