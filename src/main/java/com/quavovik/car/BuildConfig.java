package com.quavovik.car;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
