package com.quarotra.chemist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
