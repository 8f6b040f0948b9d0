package com.android.shangjieba;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
