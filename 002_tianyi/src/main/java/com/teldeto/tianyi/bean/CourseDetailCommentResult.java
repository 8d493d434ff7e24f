/*
 * Comment-page reply, plus a ListEntity wrapper that hands the comment list to generic list code
 * through getList.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of a course's comments. The counters come as numeric strings.
 */
public class CourseDetailCommentResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        /**
         * page, totalPage and total must be parsed as numbers before any comparison or arithmetic.
         */
        public String page;
        public String totalPage;
        public String total;
        public List<CommentEntity> commentList;

        /**
         * Extends Entity, so each comment also carries Entity's fields.
         */
        public static class CommentEntity extends Entity {
            public String planId;
            public String userImage;
            public String userName;
            public String time;
            public String content;
            public String className;
            public String sectionName;
            public String score;
            public String userId;
        }
    }

    /**
     * getList returns whatever setList stored, and null until setList is called.
     */
    public static class CourseDetailCommentListEntity implements ListEntity<ResultEntity.CommentEntity> {
        private List<ResultEntity.CommentEntity> list;

        public void setList(List<ResultEntity.CommentEntity> list) {
            this.list = list;
        }

        @Override
        public List<ResultEntity.CommentEntity> getList() {
            return list;
        }
    }
}
