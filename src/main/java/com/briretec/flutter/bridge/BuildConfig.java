package com.briretec.flutter.bridge;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String FLUTTER_AUTH_CODE = "YOUR_FLUTTER_AUTH_CODE";
  public static final boolean DEBUG_TOOLS_ENABLE = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.briretec.flutter.bridge";
}
