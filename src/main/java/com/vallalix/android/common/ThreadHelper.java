package com.vallalix.android.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class ThreadHelper {

  public static boolean currentlyRunningOnMainThread() {
    // A thread without a looper has null here and counts as off the main thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Runs the runnable at once on the main thread; from another thread it is posted to the main
   * looper, and BlockingMode.ALWAYS waits until it has run.
   */
  public static void runThisOnMainThread(Runnable runnable, BlockingMode mode) {
    if (currentlyRunningOnMainThread()) {
      // Runs inline even for ALWAYS, so the main thread never waits for itself.
      runnable.run();
      return;
    }
    Handler mainHandler = new Handler(Looper.getMainLooper());
    if (mode != BlockingMode.ALWAYS) {
      mainHandler.post(runnable);
    } else {
      // FutureTask lets the caller wait for the run and see what it threw.
      FutureTask<Void> task = new FutureTask<Void>(runnable, null);
      mainHandler.post(task);
      try {
        task.get();
      } catch (InterruptedException e) {
        // The wait stops and the flag is restored; the runnable may still run later.
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        // The runnable's own exception reaches the caller, wrapped unchecked.
        throw new RuntimeException(e.getCause());
      }
    }
  }
}
