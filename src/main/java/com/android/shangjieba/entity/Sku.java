/*
 * Describes one product item as a Serializable bean: strings for IDs, price, dates, text and image
 * addresses, plus a Category and a list of Image objects. Each field has a plain getter and setter
 * and no logic. Java serialization of a Sku succeeds only if Category and Image are serializable
 * too.
 */
package com.android.shangjieba.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure; adding or
 * removing a field changes it, and a Sku serialized before that change then fails to deserialize.
 */
public class Sku implements Serializable {
    private String sku_id;
    private String title;
    /**
     * price is text, so any sum or comparison must parse it first, and non-numeric text would make
     * such a parse throw.
     */
    private String price;
    private Category category;// 衣服分类
    /**
     * brand_id and brand_name are separate strings; nothing checks them against a Brand object.
     */
    private String brand_id;// 品牌id
    private String brand_name;// 品牌名称
    private String img_sqr_small;// 正方形图片
    private String img_sqr_medium;// 正正方形图片
    private String img_scaled_large;// 放大的图片
    /**
     * The getter returns this same list, so changes to it alter the Sku; the setter keeps the
     * caller's list, null included.
     */
    private ArrayList<Image> img_urls_large;// 多重图片
    /**
     * Both timestamps stay as the text given; nothing here parses them or checks that updated_at
     * follows created_at.
     */
    private String created_at;// 创建时间
    private String updated_at;// 更新时间
    private String desc;// 描述
    private String img_normal_small;// 普通图片
    private String img_normal_medium;// 普通图片
    /**
     * buy_domain and buy_url are set independently, so one may be filled while the other stays
     * null.
     */
    private String buy_domain;// 购买的网站
    private String buy_url;// 购买的网站链接
    /**
     * These three avatar fields have the same names as fields in Brand but are held separately; a
     * Sku does not read them from its brand.
     */
    private String wide_avatar_url;// 宽图
    private String white_avatar_url;// 白图
    private String black_avatar_url;// 黑图

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getImg_sqr_small() {
        return img_sqr_small;
    }

    public void setImg_sqr_small(String img_sqr_small) {
        this.img_sqr_small = img_sqr_small;
    }

    public String getImg_sqr_medium() {
        return img_sqr_medium;
    }

    public void setImg_sqr_medium(String img_sqr_medium) {
        this.img_sqr_medium = img_sqr_medium;
    }

    public String getImg_scaled_large() {
        return img_scaled_large;
    }

    public void setImg_scaled_large(String img_scaled_large) {
        this.img_scaled_large = img_scaled_large;
    }

    public ArrayList<Image> getImg_urls_large() {
        return img_urls_large;
    }

    public void setImg_urls_large(ArrayList<Image> img_urls_large) {
        this.img_urls_large = img_urls_large;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg_normal_small() {
        return img_normal_small;
    }

    public void setImg_normal_small(String img_normal_small) {
        this.img_normal_small = img_normal_small;
    }

    public String getImg_normal_medium() {
        return img_normal_medium;
    }

    public void setImg_normal_medium(String img_normal_medium) {
        this.img_normal_medium = img_normal_medium;
    }

    public String getBuy_domain() {
        return buy_domain;
    }

    public void setBuy_domain(String buy_domain) {
        this.buy_domain = buy_domain;
    }

    public String getBuy_url() {
        return buy_url;
    }

    public void setBuy_url(String buy_url) {
        this.buy_url = buy_url;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }

    public void setWide_avatar_url(String wide_avatar_url) {
        this.wide_avatar_url = wide_avatar_url;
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

}
