package com.android.shangjieba.entity;

/**
 * A city, a district or a street of the location picker.
 */
public class Area {
    private String city_id;
    private String dp_id;
    private String name;
    private String pinyin;

    public String getCity_id() {
        return city_id;
    }

    public String getDp_id() {
        return dp_id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
