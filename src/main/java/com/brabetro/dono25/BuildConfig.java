package com.brabetro.dono25;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brabetro.dono25.auto";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.4.8-auto.1";
  public static final String RADIOAPPS_ANDROID_API_KEY = "YOUR_RADIOAPPS_API_KEY";
  public static final String SHAZAM_STREAM_URL = "https://stream.example/radio/shoutcast";
}
