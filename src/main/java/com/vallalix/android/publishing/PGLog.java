/*
 * Wraps Android logging with a tag prefix made of the thread name and the configured log prefix.
 * Debug and verbose lines are printed only in debug mode. Every call, printed or not, is also kept
 * in a fixed ring of the 50 newest entries, which can be read back oldest first or as just the
 * newest message.
 */
package com.vallalix.android.publishing;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PGLog {

  public static String TAG_PREFIX() {
    return "[" + Thread.currentThread().getName() + "] " +
           PGConnector.getConfig().getLogPrefix() + "_";
  }

  public static void e(String tag, String msg) {
    e(tag, msg, null);
  }

  public static void e(String tag, String msg, Throwable t) {
    addToLast50(tag, msg, t);
    Log.e(TAG_PREFIX() + tag, msg, t);
  }

  public static void d(String tag, String msg) {
    d(tag, msg, null);
  }

  public static void d(String tag, String msg, Throwable t) {
    addToLast50(tag, msg, t);
    if (PGConnector.getConfig().isDebugMode()) {
      Log.d(TAG_PREFIX() + tag, msg, t);
    }
  }

  public static void wtf(String tag, String msg) {
    wtf(tag, msg, null);
  }

  public static void wtf(String tag, String msg, Throwable t) {
    addToLast50(tag, msg, t);
    Log.wtf(TAG_PREFIX() + tag, msg, t);
  }

  public static void v(String tag, String msg) {
    v(tag, msg, null);
  }

  public static void v(String tag, String msg, Throwable t) {
    addToLast50(tag, msg, t);
    if (PGConnector.getConfig().isDebugMode()) {
      Log.v(TAG_PREFIX() + tag, msg, t);
    }
  }

  protected static final LogItem [] last50 = new LogItem[50];
  protected static int counter = 0;

  public static class LogItem {
    public final Date timestamp = new Date();
    public final String tag;
    public final String message;
    public final Throwable throwable;
    /**
     * Captures the logging thread at construction; toString uses its name and id.
     */
    private final Thread thread = Thread.currentThread();

    LogItem(String tag, String message, Throwable t) {
      this.tag = tag;
      this.message = message;
      this.throwable = t;
    }

    public String toString() {
      // The label reads DEBUG whatever level logged the entry.
      String output = timestamp + ":[" + thread.getName() + "] " + "DEBUG/" + this.tag + "(" + thread.getId() + "): " + this.message;
      return output;
    }
  }

  private static void addToLast50(String tag, String msg, Throwable t) {
    synchronized(last50) {
      // counter only grows and the modulo picks the slot, so the 51st entry (counter 50)
      // overwrites slot 0.
      last50[counter++ % last50.length] = new LogItem(tag, msg, t);
    }
  }

  public static List<LogItem> getLast50sorted() {
    List<LogItem> ret = new ArrayList<LogItem>();

    synchronized(last50) {
      // Example: counter 53 gives size 50 and reads slots 3 to 49 then 0 to 2, oldest to newest;
      // counter 7 reads slots 0 to 6.
      int size = Math.min(counter, last50.length);
      for (int i=0; i<size; i++) {
        ret.add(last50[(counter - size + i) % last50.length]);
      }
    }

    return ret;
  }

  public static String getLastLogMessage() {
    synchronized(last50) {
      // counter-1 is the slot of the newest entry; null when nothing has been logged.
      return counter == 0 ? null : last50[(counter-1) % last50.length].message;
    }
  }

}
