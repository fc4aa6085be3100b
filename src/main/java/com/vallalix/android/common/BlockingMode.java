package com.vallalix.android.common;

/**
 * How ThreadHelper.runThisOnMainThread treats a caller off the main thread: ALWAYS waits until the
 * runnable has run, SOMETIMES returns at once.
 */
public enum BlockingMode {
  ALWAYS,
  /**
   * SOMETIMES only posts, so a throw from the runnable happens on the main thread.
   */
  SOMETIMES
}
