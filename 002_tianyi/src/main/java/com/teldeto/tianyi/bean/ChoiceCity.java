/*
 * Plain holder whose id keeps Java's default of 0 until it is assigned.
 */
package com.teldeto.tianyi.bean;

/**
 * The city a fresh install starts with: the whole country, region id 0.
 */
public class ChoiceCity {
    public String name = "全国";
    public int id;
}
