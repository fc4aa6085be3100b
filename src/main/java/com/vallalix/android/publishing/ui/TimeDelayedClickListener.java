/*
 * Drops clicks that arrive within CLICK_DELAY milliseconds of the last accepted one; view and
 * dialog clicks share one timestamp.
 */
package com.vallalix.android.publishing.ui;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;

public abstract class TimeDelayedClickListener implements
  DialogInterface.OnClickListener,
  View.OnClickListener{

  public static final int CLICK_DELAY = 500;
  private long lastClicked;
  public abstract void clickHandler();

  @Override
  public final void onClick(View view) {
    // If a click was accepted at 10000 ms uptime, one at 10300 is ignored and one at 10500 runs;
    // ignored clicks do not move lastClicked.
    if(lastClicked + CLICK_DELAY <= SystemClock.uptimeMillis()) {
      lastClicked = SystemClock.uptimeMillis();
      clickHandler(); // call handler
    }
  }


  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    if(lastClicked + CLICK_DELAY <= SystemClock.uptimeMillis()) {
      lastClicked = SystemClock.uptimeMillis();
      clickHandler(); // call handler
    }
  }
}
