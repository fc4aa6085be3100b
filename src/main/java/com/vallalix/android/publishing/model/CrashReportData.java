package com.vallalix.android.publishing.model;

import java.util.ArrayList;

/**
 * Plain data holder for one crash report. Fields are public and filled directly; both lists start
 * empty rather than null, so callers can append without checks.
 */
public class CrashReportData {

  /**
   * Traceback of the crash. We include each line as an element in order to preserve the order and
   * as short as possible.
   */
  public ArrayList<String> traceback = new ArrayList<String>();

  /** Name of the exception */
  public String exceptionName;

  /** Maximum memory available to the VM. */
  public long maxMemory;

  /** Memory allocated from the system on to the heap, but not necessarily being used by objects. */
  public long allocatedMemory;

  /** Unused memory allocated on the heap. */
  public long freeMemory;

  /** The version of the PG Android SDK used by the app */
  public int pubSdkVersion;

  /**
   * Contains debugging log (PGLog.v) statements for the game. Used to get an idea of what the game
   * was doing right before crash.
   */
  public ArrayList<String> console = new ArrayList<String>();
}
