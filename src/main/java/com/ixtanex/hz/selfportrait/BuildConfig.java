package com.ixtanex.hz.selfportrait;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
