package com.welderia.milatia;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.vox.milatia";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "vox";
    public static final int VERSION_CODE = 508000068;
    public static final String VERSION_NAME = "5.8.0";
}
