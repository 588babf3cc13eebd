package com.melletia.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
