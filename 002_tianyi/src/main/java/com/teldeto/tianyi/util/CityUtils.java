/*
 * Reads every line of regions.txt once in the constructor and keeps the split lines in memory.
 * Each load call filters that list and posts the matches to the handler. A read error is printed
 * and leaves the list partly or fully empty, so the loads then post empty lists.
 */
package com.teldeto.tianyi.util;

import android.content.Context;
import android.os.Handler;

import com.teldeto.tianyi.bean.MyRegion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district lists from the asset regions.txt: one region a line, "code,name",
 * with GB/T 2260 codes (province 2 digits, city 4, district 6; a child's code starts with its
 * parent's). Each list goes to the handler as an ArrayList of MyRegion: what 1 provinces, 2 cities,
 * 3 districts.
 */
public class CityUtils {
    private final Handler handler;
    private final List<String[]> regions = new ArrayList<String[]>();

    public CityUtils(Context context, Handler handler) {
        this.handler = handler;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("regions.txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit of 2 splits only at the first comma, so a name that contains a
                    // comma stays whole.
                    regions.add(line.split(",", 2));
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadProvinces() {
        send(1, "", 2);
    }

    public void loadCities(String provinceCode) {
        send(2, provinceCode, 4);
    }

    public void loadDistricts(String cityCode) {
        send(3, cityCode, 6);
    }

    private void send(int what, String parentCode, int codeLength) {
        ArrayList<MyRegion> list = new ArrayList<MyRegion>();
        for (String[] region : regions) {
            // Length picks the level and the prefix picks the parent. For example,
            // loadCities("11") keeps 4-digit codes such as "1101" and drops "110101". For
            // provinces the prefix is empty, which every code starts with.
            if (region[0].length() == codeLength && region[0].startsWith(parentCode)) {
                list.add(new MyRegion(region[0], region[1]));
            }
        }
        handler.obtainMessage(what, list).sendToTarget();
    }
}
