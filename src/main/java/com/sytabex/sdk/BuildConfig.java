package com.sytabex.sdk;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "com.sytabex.sdk";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 9;
	public static final String VERSION_NAME = "2.5";
	public static final String CONFIG_URL = "https://adserver.vendor.example";
	public static final boolean LOGGING_ENABLED = false;
	public static final boolean MOCK_CONFIG = false;
	public static final String SSL_CN = "CN=*.client.example,";
}
