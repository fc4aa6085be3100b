/*
 * Opens a full-screen dialog holding a fresh JavaScript-enabled WebView on each show(), loading
 * the URL from PGConnector.getOfferWallURL(); getWebView returns null until show() has run.
 */
package com.vallalix.android.publishing.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.vallalix.android.publishing.PGConnector;

public class OfferWallDialog extends Dialog {
  private WebView webView;

  public OfferWallDialog(Context context) {
    super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
  }

  @Override
  public void show() {
    webView = new WebView(getContext());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(PGConnector.getOfferWallURL());
    setContentView(webView);
    super.show();
  }

  public WebView getWebView() {
    return webView;
  }
}
