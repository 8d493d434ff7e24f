/*
 * Mirrors the home page answer as a tree: Result's code and errMsg on top, then one ResultBean
 * whose seven lists each feed one part of the page. Every field is private with a getter and no
 * setter or constructor, so nothing in this code fills or changes the values; whatever builds the
 * object sets them directly. No list is initialised, so a part the answer lacks comes back as null
 * rather than empty, and callers must check before iterating.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The home page: banners, categories, live/try-see days, selected courses, recommended groups,
 * specials and teachers.
 */
public class HomePageCourseListBean extends Result {
    /**
     * A single object, where HomeNavigationResult carries a list; getResult hands out this same
     * reference, so a change made to one of its lists is seen by every holder.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * The seven lists are independent: any one may be null or empty while the others are filled,
     * so each part of the page needs its own check.
     */
    public static class ResultBean {
        private List<BannersBean> banners;
        private List<TypesBean> types;
        private List<SelectCoursesBean> selectCourses;
        private List<LivesBean> lives;
        private List<TeachersBean> teachers;
        private List<RecommendsBean> recommends;
        private List<SpecialsBean> specials;

        public List<BannersBean> getBanners() {
            return banners;
        }

        public List<TypesBean> getTypes() {
            return types;
        }

        public List<SelectCoursesBean> getSelectCourses() {
            return selectCourses;
        }

        public List<LivesBean> getLives() {
            return lives;
        }

        public List<TeachersBean> getTeachers() {
            return teachers;
        }

        public List<RecommendsBean> getRecommends() {
            return recommends;
        }

        public List<SpecialsBean> getSpecials() {
            return specials;
        }

        /**
         * One banner: img is the picture address and url the target, both plain strings with no
         * check that they form valid links.
         */
        public static class BannersBean {
            private String img;
            private String url;

            public String getImg() {
                return img;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * A category: an int id with its name and icon address; the id stays 0 when it was never
         * set.
         */
        public static class TypesBean {
            private int id;
            private String name;
            private String img;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }
        }

        public static class SelectCoursesBean {
            /**
             * courseId is an int in these beans, but CourseVideoIndexBean and SearchResult.Course
             * hold it as a String, so passing it between them needs a conversion.
             */
            private int courseId;
            private String courseName;
            private String courseImg;
            private int userTotal;
            private String subname;

            public int getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseImg() {
                return courseImg;
            }

            public int getUserTotal() {
                return userTotal;
            }

            public String getSubname() {
                return subname;
            }
        }

        /**
         * One day ("MM-dd") of live and try-see lessons.
         */
        public static class LivesBean {
            /**
             * Held as text; nothing here parses it into a date, so sorting days by it compares
             * strings.
             */
            private String time;
            private List<ListBean> list;

            public String getTime() {
                return time;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One lesson of that day: courseId is an int but planId a String, stime is text, and
             * trySee, status and isSign are int flags whose values are not interpreted here.
             */
            public static class ListBean {
                private int courseId;
                private String planId;
                private String courseName;
                private String className;
                private String sectionName;
                private String stime;
                private String imgurl;
                private int trySee;
                private int status;
                private int isSign;

                public int getCourseId() {
                    return courseId;
                }

                public String getPlanId() {
                    return planId;
                }

                public String getCourseName() {
                    return courseName;
                }

                public String getClassName() {
                    return className;
                }

                public String getSectionName() {
                    return sectionName;
                }

                public String getStime() {
                    return stime;
                }

                public String getImgurl() {
                    return imgurl;
                }

                public int getTrySee() {
                    return trySee;
                }

                public int getStatus() {
                    return status;
                }

                public int getIsSign() {
                    return isSign;
                }
            }
        }

        /**
         * avg_score and years are text rather than numbers, so any sort or average needs parsing
         * first; only teacherId is an int.
         */
        public static class TeachersBean {
            private int teacherId;
            private String teacherName;
            private String teahcerImg;
            private String avg_score;
            private String years;
            private String subject_name;

            public int getTeacherId() {
                return teacherId;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public String getTeahcerImg() {
                return teahcerImg;
            }

            public String getAvg_score() {
                return avg_score;
            }

            public String getYears() {
                return years;
            }

            public String getSubject_name() {
                return subject_name;
            }
        }

        /**
         * A named group of recommended courses; url opens the group's full list.
         */
        public static class RecommendsBean {
            private String name;
            private String url;
            /**
             * Holds ListBeanX, a type separate from LivesBean.ListBean even though both carry
             * courseId and courseName, so the two cannot share one list.
             */
            private List<ListBeanX> list;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public List<ListBeanX> getList() {
                return list;
            }

            /**
             * Ints left unset stay 0 and strings stay null, so a 0 in courseType, isMember,
             * status, userTotal or planCount cannot be told apart from a missing value.
             */
            public static class ListBeanX {
                private int courseId;
                private String courseName;
                private String imgUrl;
                private int courseType;
                private int isMember;
                private int status;
                private String planTime;
                private String planName;
                private int userTotal;
                private int planCount;

                public int getCourseId() {
                    return courseId;
                }

                public String getCourseName() {
                    return courseName;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public int getCourseType() {
                    return courseType;
                }

                public int getIsMember() {
                    return isMember;
                }

                public int getStatus() {
                    return status;
                }

                public String getPlanTime() {
                    return planTime;
                }

                public String getPlanName() {
                    return planName;
                }

                public int getUserTotal() {
                    return userTotal;
                }

                public int getPlanCount() {
                    return planCount;
                }
            }
        }

        /**
         * A special: its link and image, both held as strings with getters only.
         */
        public static class SpecialsBean {
            private String specialUlr;
            private String specialImg;

            public String getSpecialUlr() {
                return specialUlr;
            }

            public String getSpecialImg() {
                return specialImg;
            }
        }
    }
}
