package com.minevan.gnetworld;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
