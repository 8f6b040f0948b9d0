/*
 * Holds one user as Gson fills it from a "users" array or a "user" object. Fields are matched by
 * name, and all of them are strings, counts included. is_following is the only field with a
 * setter, so the follow state is the one value that can change after parsing. JSONUtil.getMyUser
 * returns null, not an empty User, on failure.
 */
package com.android.shangjieba.entity;

import java.io.Serializable;

/**
 * One user of the backend. The field names are the JSON keys of the backend.
 */
public class User implements Serializable {
    private String user_id;
    private String name;
    private String display_name;
    private String avatar_img_small;
    private String desc;
    private String following_count;
    private String followers_count;
    private String is_following;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getAvatar_img_small() {
        return avatar_img_small;
    }

    public String getDesc() {
        return desc;
    }

    public String getFollowing_count() {
        return following_count;
    }

    public String getFollowers_count() {
        return followers_count;
    }

    public String getIs_following() {
        return is_following;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }
}
