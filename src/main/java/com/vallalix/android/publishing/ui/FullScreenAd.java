/*
 * Shows a web page in a full-screen dialog with a close button; the URL is fixed at construction
 * and loaded each time show() runs. The layout and both views come from protected hooks, so a
 * subclass can supply its own layout as long as it provides a WebView and a clickable close view.
 */
package com.vallalix.android.publishing.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.vallalix.android.publishing.R;

public class FullScreenAd extends Dialog {
  protected WebView webView;

  protected final String fullScreenAdUrl;

  public FullScreenAd(Context context, String fullScreenAdUrl) {
    // Defaults to the platform's light full-screen theme without a title bar.
    this(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, fullScreenAdUrl);
  }

  public FullScreenAd(Context context, int theme, String fullScreenAdUrl) {
    super(context, theme);
    this.fullScreenAdUrl = fullScreenAdUrl;
  }

  @Override
  public void show() {
    // Content must be set before findWebView, because the lookup searches the dialog's current
    // content and would find nothing before it.
    setContentView();
    webView = findWebView();
    webView.setHorizontalScrollBarEnabled(false);
    webView.setHorizontalScrollbarOverlay(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setVerticalScrollbarOverlay(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(fullScreenAdUrl);
    webView.getSettings().setUseWideViewPort(true);
    webView.setInitialScale(1);
    findCloseButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    super.show();
  }

  protected void setContentView() {
    setContentView(R.layout.pg_full_screen_ad);
  }

  protected View findCloseButton() {
    return findViewById(R.id.close_ad);
  }

  protected WebView findWebView() {
    return findViewById(R.id.webview);
  }
}
