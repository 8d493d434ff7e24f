/*
 * Nests result, then data, then two school lists; it has no code field, and each school's id is
 * kept as a String.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The primary and middle schools of a region.
 */
public class SchoolList {
    public ResultEntity result;

    public static class ResultEntity {
        public DataEntity data;
    }

    public static class DataEntity {
        public List<School> primary;
        public List<School> middle;

        public static class School {
            public String name;
            public String schoolId;
        }
    }
}
