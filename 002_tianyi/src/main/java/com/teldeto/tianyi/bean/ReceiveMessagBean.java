/*
 * Extends Result with a list of messages, each carrying sender and receiver ids, the sender's name
 * and image, the text, a time string and maxId.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The messages newer than the last one received, oldest first.
 */
public class ReceiveMessagBean extends Result {
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * insertTime is "yyyy-MM-dd HH:mm:ss".
     */
    public static class ResultEntity {
        /**
         * Compare these as ints when picking the newest message; nothing here checks the list
         * order.
         */
        private int maxId;
        /**
         * Text, not a date; it must be parsed, e.g. with SimpleDateFormat, before times are
         * compared.
         */
        private String insertTime;
        private int userFromId;
        private int userToId;
        private String userFromName;
        private String userFromImage;
        private String content;

        public int getMaxId() {
            return maxId;
        }

        public String getInsertTime() {
            return insertTime;
        }

        public int getUserFromId() {
            return userFromId;
        }

        public int getUserToId() {
            return userToId;
        }

        public String getUserFromName() {
            return userFromName;
        }

        public String getUserFromImage() {
            return userFromImage;
        }

        public String getContent() {
            return content;
        }
    }
}
