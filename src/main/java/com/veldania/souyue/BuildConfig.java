package com.veldania.souyue;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
