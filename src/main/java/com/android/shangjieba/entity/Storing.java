/*
 * Holds one shop as Gson fills it from a "shops" array or a "shop" object, setting the fields by
 * name; every scalar value is a string. Only distance and like_id have setters, so they are the
 * only values that can change after parsing. When the request or parsing fails,
 * JSONUtil.getOneShop returns a new Storing with all fields null, so every getter here can return
 * null.
 */
package com.android.shangjieba.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One shop. The field names are the JSON keys of the backend.
 */
public class Storing implements Serializable {
    private String shop_id;
    private String name;
    private String address;
    private String street;
    private String distance;
    private String intro;
    private String phone_number;
    private String share_url;
    private String like_id;
    private String likes_count;
    private String brand_id;
    private String avatar_url;
    private String img_wide_medium;
    private String white_avatar_url;
    private String wide_avatar_url;
    /**
     * The shop's pictures, each an Image with its URL and pixel size; both the list and Image are
     * Serializable, so the whole shop can be serialized.
     */
    private ArrayList<Image> showing_img_urls;

    public String getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIntro() {
        return intro;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getImg_wide_medium() {
        return img_wide_medium;
    }

    public String getWhite_avatar_url() {
        return white_avatar_url;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }

    public ArrayList<Image> getShowing_img_urls() {
        return showing_img_urls;
    }
}
