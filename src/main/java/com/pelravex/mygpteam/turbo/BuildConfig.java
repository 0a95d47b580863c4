package com.pelravex.mygpteam.turbo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
