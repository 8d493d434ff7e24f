/*
 * Reads a batch of live-class events as one result list, with each entry's short field names
 * matching the JSON keys.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * A batch of live-class events: mt is "text", "signal" or "good"; st, ss and sg are the text,
 * signal and good ids; ct the content or signal type; c the content.
 */
public class WebSocketEnty {
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public static class ResultEntity {
        private String mt;
        /**
         * The three ids are ints, so the largest one seen of each can be sent back as StartTextId,
         * StartSignalId and StartGoodId of WebSocketParamsEnty to ask only for later events.
         */
        private int st;
        private int ss;
        private int sg;
        private int ct;
        private String c;

        public String getMt() {
            return mt;
        }

        public int getSt() {
            return st;
        }

        public int getSs() {
            return ss;
        }

        public int getSg() {
            return sg;
        }

        public int getCt() {
            return ct;
        }

        public String getC() {
            return c;
        }
    }
}
