package com.talralia.app.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
