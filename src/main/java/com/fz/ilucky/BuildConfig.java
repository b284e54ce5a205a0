package com.fz.ilucky;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
