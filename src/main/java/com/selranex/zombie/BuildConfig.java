package com.selranex.zombie;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.x.sg.h365";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "h365";

  public static final int VERSION_CODE = 30030;

  public static final String VERSION_NAME = "3.0.30";
}
