package eu.alvonor.common;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "eu.alvonor.common";
  public static final String BUILD_TYPE = "release";
  public static final String KEVIN_SDK_VERSION = "2.8.0";
}
