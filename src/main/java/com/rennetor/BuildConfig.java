package com.rennetor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
