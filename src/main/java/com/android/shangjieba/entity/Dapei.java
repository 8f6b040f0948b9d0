/*
 * Holds one outfit as Gson fills it from the backend JSON, setting the private fields by name. All
 * counts are strings. like_id is the only field with a setter, so it is the one value that can
 * change after parsing. Dapei is Serializable, and so are its Image and User fields.
 */
package com.android.shangjieba.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One outfit. The field names are the JSON keys of the backend.
 */
public class Dapei implements Serializable {
    private String dapei_id;
    private String title;
    private String desc;
    private String comments_count;
    private String likes_count;
    private String like_id;
    private String dapei_items_count;
    private String share_url;
    private ArrayList<Image> img_urls_large;
    private User user;

    public String getDapei_id() {
        return dapei_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getComments_count() {
        return comments_count;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public String getDapei_items_count() {
        return dapei_items_count;
    }

    public String getShare_url() {
        return share_url;
    }

    public ArrayList<Image> getImg_urls_large() {
        return img_urls_large;
    }

    public User getUser() {
        return user;
    }
}
