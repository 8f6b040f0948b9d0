package com.android.shangjieba.entity;

import java.io.Serializable;

/**
 * One picture: its address and its size in pixels.
 */
public class Image implements Serializable {
    private String img_url;
    private String width;
    private String height;

    public String getImg_url() {
        return img_url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
