/*
 * Immutable pair: the constructor fixes the String id and the name, which have getters only.
 */
package com.teldeto.tianyi.bean;

/**
 * One province, city or district offered by CityUtils.
 */
public class MyRegion {
    private String id;
    private String name;

    public MyRegion(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
