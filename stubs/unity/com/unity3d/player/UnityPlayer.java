package com.unity3d.player;

/**
 * STAND-IN for the Unity engine, which a game runs this SDK in and which is not rebuilt here.
 * It only prints each message the SDK sends to the game.
 */
public class UnityPlayer {

  public static void UnitySendMessage(String gameObject, String method, String message) {
    System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
  }
}
