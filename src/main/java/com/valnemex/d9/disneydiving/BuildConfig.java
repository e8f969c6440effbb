package com.valnemex.d9.disneydiving;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
