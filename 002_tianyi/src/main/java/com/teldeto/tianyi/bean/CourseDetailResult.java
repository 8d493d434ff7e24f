/*
 * Nested reply for a course detail. result holds the course, classList holds its classes, and each
 * class holds a planList of lessons. recodeText points to the last lesson watched.
 */
package com.teldeto.tianyi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A course with its classes and their lessons (plans), plus the user's sign-up, favourite and
 * last-watched state.
 */
public class CourseDetailResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        public int courseId;
        public String courseName;
        public String imgurl;
        public String shareUrl;
        public String shareContent;
        public String decurl;
        /**
         * isFree and isFav, like isSign and isFill below, are strings rather than booleans, so
         * callers compare them as text.
         */
        public String isFree;
        public String isFav;
        public String avgScore;
        public RecodeTextEntity recodeText;
        public List<ClassEntity> classList;

        /**
         * The lesson the user watched last; planId "0" or empty means none.
         */
        public static class RecodeTextEntity {
            public String planId;
            public String planName;
            public String playTime;
        }

        public static class ClassEntity {
            public int classId;
            public String name;
            public String teacherName;
            public String address;
            public String isSign;
            public String isFill;
            /**
             * courseType is kept per class, so classes of one course may differ in type.
             */
            public int courseType;
            public List<PlanEntity> planList;

            /**
             * Serializable: the plan list is passed to NoteTipCenterActivity in an Intent.
             */
            public static class PlanEntity implements Serializable {
                /**
                 * Only PlanEntity is Serializable; the enclosing classes are not, so plan lists
                 * are the only part of this reply that can go into an Intent this way.
                 */
                public String planId;
                public String name;
                public String desc;
                public String startTime;
                public String endTime;
                public String duration;
                public String playTime;
                public String totalTime;
                /**
                 * status and hideVideo are ints, while trySee and isStudy are strings and must be
                 * compared as text.
                 */
                public int status;
                public String trySee;
                public String isStudy;
                public int hideVideo;
                /**
                 * videoId stays 0 when the reply omits it.
                 */
                public int videoId;
            }
        }
    }
}
