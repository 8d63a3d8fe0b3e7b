package it.zaldetro.memeorganizer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "it.zaldetro.memeorganizer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "2.1";
}
