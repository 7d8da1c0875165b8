package com.telratra.culturemap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
