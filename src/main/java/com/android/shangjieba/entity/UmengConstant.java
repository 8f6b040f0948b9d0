/*
 * Declares a final holder whose nested UMENG_EVENT class has no members.
 */
package com.android.shangjieba.entity;

/**
 * 友盟分析需要用到的事件ID
 */
public final class UmengConstant {
    public static final class UMENG_EVENT {

    }
}
