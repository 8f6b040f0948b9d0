/*
 * Holds one brand's data as plain mutable fields, each with a get/set pair; no method validates,
 * converts or copies anything. Prices, counts and IDs are kept as strings, so any arithmetic or
 * sorting needs parsing by the caller. Eight fields share their names with the brand table columns
 * in DBHelper (brand_id, url, name, new_skus_count, skus_count, likes_count, discount_title,
 * wide_avatar_url); the rest have no column there.
 */
package com.android.shangjieba.entity;

import java.util.ArrayList;

public class Brand {
    /**
     * Every field starts null until its setter runs, and each getter returns it unchanged, so
     * callers must handle null.
     */
    private String brand_id;
    private String name;
    private String e_name;
    /**
     * low_price and high_price are independent strings; nothing checks that the low value is below
     * the high one.
     */
    private String low_price;
    private String high_price;
    private String brand_intro;
    private String avatar_url;
    private String banner_url;
    private String wide_avatar_url;
    private String shop_photo_url;
    /**
     * The getter hands out this same list object, so adding to the returned list changes this
     * Brand.
     */
    private ArrayList<Image> brand_imgs;
    /**
     * Stored as text, like the varchar columns: a count of 12 goes in and comes out as the string
     * "12", and comparing "9" with "12" as strings puts "12" first.
     */
    private String comments_count;
    private String likes_count;
    private String dispose_count;
    private String url;
    private String skus_count;
    private String new_skus_count;
    private String discount_title;
    private String white_avatar_url;
    private String black_avatar_url;
    /**
     * like_id is separate from likes_count; neither setter updates the other.
     */
    private String like_id;
    /**
     * Campaign images here are a list of strings, unlike brand_imgs, which holds Image objects.
     */
    private ArrayList<String> wide_campaign_imgs;
    /**
     * The half and medium campaign images are single strings stored independently of the
     * wide_campaign_imgs list.
     */
    private String wide_half_campaign_img;
    private String wide_medium_campaign_img;

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getE_name() {
        return e_name;
    }

    public void setE_name(String e_name) {
        this.e_name = e_name;
    }

    public String getLow_price() {
        return low_price;
    }

    public void setLow_price(String low_price) {
        this.low_price = low_price;
    }

    public String getHigh_price() {
        return high_price;
    }

    public void setHigh_price(String high_price) {
        this.high_price = high_price;
    }

    public String getBrand_intro() {
        return brand_intro;
    }

    public void setBrand_intro(String brand_intro) {
        this.brand_intro = brand_intro;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }

    public void setWide_avatar_url(String wide_avatar_url) {
        this.wide_avatar_url = wide_avatar_url;
    }

    public String getShop_photo_url() {
        return shop_photo_url;
    }

    public void setShop_photo_url(String shop_photo_url) {
        this.shop_photo_url = shop_photo_url;
    }

    public ArrayList<Image> getBrand_imgs() {
        return brand_imgs;
    }

    /**
     * Stores the caller's list reference as given, null included; later changes to that list show
     * through getBrand_imgs.
     */
    public void setBrand_imgs(ArrayList<Image> brand_imgs) {
        this.brand_imgs = brand_imgs;
    }

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(String likes_count) {
        this.likes_count = likes_count;
    }

    public String getDispose_count() {
        return dispose_count;
    }

    public void setDispose_count(String dispose_count) {
        this.dispose_count = dispose_count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSkus_count() {
        return skus_count;
    }

    public void setSkus_count(String skus_count) {
        this.skus_count = skus_count;
    }

    public String getNew_skus_count() {
        return new_skus_count;
    }

    public void setNew_skus_count(String new_skus_count) {
        this.new_skus_count = new_skus_count;
    }

    public String getDiscount_title() {
        return discount_title;
    }

    public void setDiscount_title(String discount_title) {
        this.discount_title = discount_title;
    }

    public String getWhite_avatar_url() {
        return white_avatar_url;
    }

    public void setWhite_avatar_url(String white_avatar_url) {
        this.white_avatar_url = white_avatar_url;
    }

    public String getBlack_avatar_url() {
        return black_avatar_url;
    }

    public void setBlack_avatar_url(String black_avatar_url) {
        this.black_avatar_url = black_avatar_url;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public ArrayList<String> getWide_campaign_imgs() {
        return wide_campaign_imgs;
    }

    /**
     * Same reference rule as setBrand_imgs: the list passed in becomes this Brand's list.
     */
    public void setWide_campaign_imgs(ArrayList<String> wide_campaign_imgs) {
        this.wide_campaign_imgs = wide_campaign_imgs;
    }

    /**
     * @return the wide_half_campaign_img
     */
    public String getWide_half_campaign_img() {
        return wide_half_campaign_img;
    }

    /**
     * @param wide_half_campaign_img the wide_half_campaign_img to set
     */
    public void setWide_half_campaign_img(String wide_half_campaign_img) {
        this.wide_half_campaign_img = wide_half_campaign_img;
    }

    /**
     * @return the wide_medium_campaign_img
     */
    public String getWide_medium_campaign_img() {
        return wide_medium_campaign_img;
    }

    /**
     * @param wide_medium_campaign_img the wide_medium_campaign_img to set
     */
    public void setWide_medium_campaign_img(String wide_medium_campaign_img) {
        this.wide_medium_campaign_img = wide_medium_campaign_img;
    }

}
