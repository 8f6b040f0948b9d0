/*
 * Holds one product as Gson fills it from an "items" array or an "item" object, setting the fields
 * by name. Every scalar value is a string, including price, sizes and distance. Only distance and
 * like_id have setters, so they are the only two values that can change after parsing. Item is
 * Serializable, and so is its list of Image. JSONUtil.getOneItem returns a new Item with all
 * fields null when the request or parsing fails, so callers of these getters must be ready for
 * null.
 */
package com.android.shangjieba.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product of a shop. The field names are the JSON keys of the backend.
 */
public class Item implements Serializable {
    private String item_id;
    private String title;
    private String price;
    private String desc;
    private String distance;
    /**
     * The search grid trims both width and height and parses them as int to size the image cell,
     * so an item shown there must hold whole numbers in both.
     */
    private String width;
    private String height;
    private String img_normal_medium;
    private String img_sqr_medium;
    private String img_scaled_large;
    /**
     * Each element carries its own URL and pixel size, so the large pictures can differ in shape.
     */
    private ArrayList<Image> img_urls_large;
    private String like_id;
    private String likes_count;
    private String share_url;
    private String shop_id;
    private String shop_name;
    private String shop_address;
    private String shop_display_name;
    private String street;
    private String brand_id;
    private String buy_url;
    private String buy_domain;
    private String wide_avatar_url;

    public String getItem_id() {
        return item_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getImg_normal_medium() {
        return img_normal_medium;
    }

    public String getImg_sqr_medium() {
        return img_sqr_medium;
    }

    public String getImg_scaled_large() {
        return img_scaled_large;
    }

    public ArrayList<Image> getImg_urls_large() {
        return img_urls_large;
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

    public String getShare_url() {
        return share_url;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_address() {
        return shop_address;
    }

    public String getShop_display_name() {
        return shop_display_name;
    }

    public String getStreet() {
        return street;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBuy_url() {
        return buy_url;
    }

    public String getBuy_domain() {
        return buy_domain;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }
}
