package com.vallalix.android.publishing;

import android.util.Base64;

import com.vallalix.android.common.SignatureHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a receipt from store.
 *
 * The PG server expects a String it can verify.  We format JSON with the raw
 * data from supported stores.
 */
public class PGIAPReceipt {
  private String receiptString;

  /**
   * Output is JSON with the app signature hash, the store name and the store data as Base64.
   * NO_WRAP keeps the Base64 on one line. This needs PGConnector to be initialized for the
   * application.
   */
  protected PGIAPReceipt(String store, JSONObject receiptData) {
    try {
      receiptString = new JSONObject()
                          .put("binsig", SignatureHelper.getSignatureHash(PGConnector.getApplication()))
                          .put("store", store)
                          .put("data", Base64.encodeToString(
                                          receiptData.toString().getBytes(),
                                          Base64.NO_WRAP))
                          .toString();
    } catch (JSONException ex) {
      // JSONException is rethrown unchecked, so callers need no handling.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Use when making a request with the server.
   */
  public String toString() {
    return receiptString;
  }

  /**
   * Creates an Amazon receipt to report to the server.
   *
   * @param userID Amazon user id
   * @param purchaseToken Amazon purchase token
   */
  public static PGIAPReceipt createAmazonReceipt(String userID,
                                                 String purchaseToken) {
    try {
      // The store names match the PGConfiguration source store constants.
      return new PGIAPReceipt("amazon", new JSONObject()
                                          .put("userId", userID)
                                          .put("purchaseToken", purchaseToken));
    } catch (JSONException ex) {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Creates an Google receipt to report to the server.
   */
  public static PGIAPReceipt createGoogleReceipt(String signedData,
                                                 String signature,
                                                 String orderId) {
    try {
      return new PGIAPReceipt("google", new JSONObject()
                                          .put("inapp_signed_data", signedData)
                                          .put("inapp_signature", signature)
                                          .put("orderId", orderId));
    } catch (JSONException ex) {
      throw new RuntimeException(ex);
    }
  }
}
