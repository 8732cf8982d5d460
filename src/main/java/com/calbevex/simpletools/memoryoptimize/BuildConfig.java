package com.calbevex.simpletools.memoryoptimize;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
