package com.lanrovo.importer;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.lanrovo.importer";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.0.0";

    // Base URL of the importer backend
    public static final String IMPORTER_BASE_URL = "https://importer.example";
}
