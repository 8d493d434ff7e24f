/*
 * Reads a live-class reply whose result.info is itself JSON text. Reading it takes two parses:
 * first this object, then info into WebSocketBackResult.
 */
package com.teldeto.tianyi.bean;

/**
 * A live-class payload whose first key is "key"; info is a JSON text read as WebSocketBackResult.
 */
public class WebSocketBackEnty {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String info;

        public String getInfo() {
            return info;
        }
    }
}
