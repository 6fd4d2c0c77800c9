package com.pspdfkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pspdfkit";
  public static final String BUILD_TYPE = "release";
  public static final String PSPDFKIT_VERSION = "2024.2.1";
  public static final int PSPDFKIT_VERSION_CODE = 139143;
}
