package com.vallalix.android.common;

public final class ExceptionUtil {

  /**
   * Rethrows the exception when running under JUnit; in the app it is dropped.
   */
  public static void rethrowIfTesting(RuntimeException e) {
    try {
      // Any app whose classpath holds JUnit counts as testing and rethrows.
      Class.forName("org.junit.Test");
    } catch (ClassNotFoundException notTesting) {
      return;
    }
    throw e;
  }
}
