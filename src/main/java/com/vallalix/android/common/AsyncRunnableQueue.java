package com.vallalix.android.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs the runnables posted to its handler one after another.
 */
public class AsyncRunnableQueue {
  private final Handler handler;

  public AsyncRunnableQueue(String name) {
    // The thread must be started before getLooper, which waits for its looper.
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    // Nothing here quits the thread, so it lives as long as the process.
    handler = new Handler(thread.getLooper());
  }

  public Handler getHandler() {
    return handler;
  }
}
