package com.beltario.android.atom4u_LITE;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
