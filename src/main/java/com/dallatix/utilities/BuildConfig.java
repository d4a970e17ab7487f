package com.dallatix.utilities;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.dallatix.utilities";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.2";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.dallatix.utilities";
}
