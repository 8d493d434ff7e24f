/*
 * Mutable pair of a String id and a name, set and read only through accessors.
 */
package com.teldeto.tianyi.bean;

/**
 * A lesson entry of the note filter; an empty id stands for all lessons.
 */
public class NoteSectionBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
