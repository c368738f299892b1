package com.bravofen;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(true ? "true":"false");
}
