package com.abc.mice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
