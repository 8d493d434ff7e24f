/*
 * Reply listing a class's lessons for rating, each with its planId, its name and a rating flag in
 * type.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The lessons of a class the user may rate; type 0 marks a lesson that cannot be rated.
 */
public class CommentGetInfoResult extends Result {
    public List<DataEntity> result;

    public static class DataEntity {
        public int planId;
        public String sectoinName;
        public int type;
    }
}
