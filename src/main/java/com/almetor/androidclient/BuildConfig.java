package com.almetor.androidclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
