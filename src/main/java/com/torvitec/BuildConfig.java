package com.torvitec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
