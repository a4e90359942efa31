package com.tnkfactory.framework.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.tnkfactory.framework.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arcade_colorbreaker";
}
