package com.talnetra.aixun;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
