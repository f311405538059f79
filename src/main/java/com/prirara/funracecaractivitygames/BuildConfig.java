package com.prirara.funracecaractivitygames;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirara.mathaddition";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mathAddition";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.3";
  public static final int app_icon = R.mipmap.addition;
  public static final boolean is_subscribe_app = false;
  public static final boolean is_urdu_app = false;
}
