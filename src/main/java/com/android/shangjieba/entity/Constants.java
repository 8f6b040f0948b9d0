/*
 * Holds compile-time constants shared across the app.
 */
package com.android.shangjieba.entity;

public class Constants {
    /**
     * As a compile-time constant it is inlined into every class that reads it, so changing it
     * requires recompiling those classes.
     */
    public static final boolean DEBUG = false;
    public static final int PICTURE_COUNT_PER_LOAD = 30;//每次加载30张图片
    // 总共10000张图片
    public static final int PICTURE_TOTAL_COUNT = 10000;
    // 标记 通过handler加载下一页的图片
    public static final int HANDLER_WHAT = 1;
    // 通过handler加载下一页的图片延迟
    public static final int MESSAGE_DELAY = 200;
    // 2列显示图片
    public static final int COLUMN_COUNT = 2;
}
