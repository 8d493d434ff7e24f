/*
 * Holds the server's splash answer in public fields filled from JSON: imgUrl is the picture and
 * link is its target.
 */
package com.teldeto.tianyi.bean;

/**
 * The current splash image and the page it links to.
 */
public class UpdateSplashResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        public String imgUrl;
        public String link;
    }
}
