/*
 * Checks FullScreenAd on its own, with no SDK setup, showing it loads its URL into its webview and
 * dismisses when the close button is clicked.
 */
package com.vallalix.android.publishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.vallalix.android.publishing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

  @Test
  public void showsTheAdPageAndClosesOnTheButton() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FullScreenAd ad = new FullScreenAd(activity, "http://127.0.0.1:9/ad.html");
    ad.show();

    assertTrue(ad.isShowing());
    WebView webView = (WebView) ad.findViewById(R.id.webview);
    assertEquals("http://127.0.0.1:9/ad.html", shadowOf(webView).getLastLoadedUrl());
    // performClick returns true only when a click listener is set, so this also proves the close
    // button has one.
    assertTrue(ad.findViewById(R.id.close_ad).performClick());
    assertFalse(ad.isShowing());
  }
}
