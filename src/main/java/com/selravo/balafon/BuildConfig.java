package com.selravo.balafon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
