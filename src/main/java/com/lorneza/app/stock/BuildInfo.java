/*
 * Fixed build constants: a release build with debug off, versionCode 2 named 1.1.0, and an empty
 * flavor.
 */
package com.lorneza.app.stock;

/**
 * 编译信息
 */
@SuppressWarnings("unused")
public final class BuildInfo {
    public static final boolean debug = false;
  public static final String applicationId = "com.lorneza.app.stock";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 2;
  public static final String versionName = "1.1.0";
}
