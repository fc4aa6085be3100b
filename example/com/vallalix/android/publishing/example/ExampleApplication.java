package com.vallalix.android.publishing.example;

import android.app.Application;

import com.vallalix.android.publishing.PGConfiguration;
import com.vallalix.android.publishing.PGConnector;

/**
 * The game's Application: starts the SDK against the game server (-Dexample.host, -Dexample.port).
 */
public class ExampleApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    PGConnector.initialize(this, new PGConfiguration()
        .withServerHostName(System.getProperty("example.host", "127.0.0.1"))
        .withServerPort(Integer.getInteger("example.port", 8080))
        .withSourceStore(PGConfiguration.SOURCE_STORE_GOOGLE)
        .withExitOnUnhandledException(false));
  }
}
