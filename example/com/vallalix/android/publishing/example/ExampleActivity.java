/*
 * Builds a connect handler that copies the server time, the experience and the ready-for-play
 * signal into this activity's fields. It passes the handler to PGConnector.connect and then
 * reports the game launch on that same handler. ExampleRun polls readyForPlay from the test
 * thread.
 */
package com.vallalix.android.publishing.example;

import android.app.Activity;
import android.os.Bundle;

import com.vallalix.android.publishing.PGConnectHandlerDelayed;
import com.vallalix.android.publishing.PGConnector;

import java.util.Date;

/**
 * The game's first screen: connects, then tells the SDK that the game has launched.
 */
public class ExampleActivity extends Activity {
  /**
   * volatile so that the polling thread sees the write made in onReadyForPlay.
   */
  volatile boolean readyForPlay;
  Date serverTime;
  /**
   * Stays -1 until the handler receives setServerExperience.
   */
  long serverExperience = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PGConnectHandlerDelayed handler = new PGConnectHandlerDelayed(this, true) {
      @Override
      public void setServerTime(Date time) {
        serverTime = time;
      }

      @Override
      public void setServerExperience(long experience) {
        super.setServerExperience(experience);
        serverExperience = experience;
      }

      @Override
      public void onReadyForPlay() {
        readyForPlay = true;
      }
    };
    PGConnector.connect(handler);
    handler.gameLaunchCompleted();
  }
}
