/*
 * Holds a recommendation's type and name as two strings with plain accessors; nothing validates
 * either value or ties them together.
 */
package com.android.shangjieba.entity;

public class Recommend {
    private String recommended_type;
    private String name;

    public String getRecommended_type() {
        return recommended_type;
    }

    public void setRecommended_type(String recommended_type) {
        this.recommended_type = recommended_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
