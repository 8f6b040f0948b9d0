/*
 * Holds one discount as Gson fills it from a "discounts" array, setting the fields by name; every
 * value is a string. like_id and likes_count have setters because the discount list adapter
 * changes both after a like or unlike succeeds.
 */
package com.android.shangjieba.entity;

/**
 * One discount of a shop or a brand. The field names are the JSON keys of the backend.
 */
public class Discount {
    private String discount_id;
    private String title;
    private String description;
    private String shop_id;
    private String street;
    private String display_date;
    private String remain_days;
    /**
     * "0" means the current user has not liked it. Any other value is the server id of the like,
     * which is used to delete that like.
     */
    private String like_id;
    /**
     * A whole number kept as text; the like tasks parse it, add or subtract one, and store the
     * result back.
     */
    private String likes_count;
    private String brand_avatar_url;
    private String wide_avatar_url;
    private String wide_half_campaign_img;

    public String getDiscount_id() {
        return discount_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getStreet() {
        return street;
    }

    public String getDisplay_date() {
        return display_date;
    }

    public String getRemain_days() {
        return remain_days;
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

    public void setLikes_count(String likes_count) {
        this.likes_count = likes_count;
    }

    public String getBrand_avatar_url() {
        return brand_avatar_url;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }

    public String getWide_half_campaign_img() {
        return wide_half_campaign_img;
    }
}
