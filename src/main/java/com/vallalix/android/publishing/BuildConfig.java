package com.vallalix.android.publishing;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
