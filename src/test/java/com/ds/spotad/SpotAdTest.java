/*
 * Covers the parts behind the spot-ad popup. The tests build SpotLayout from an activity, parse
 * AdItem JSON, check AdLoader keeping only ads whose file has been downloaded, and check the
 * per-package report parameters kept by AppUtils.
 */
package com.ds.spotad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpotAdTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void spotLayoutUnpacksTheBundledImages() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SpotLayout layout = new SpotLayout(activity);

    // Building the layout must leave these three bundled images in the app-private cpimgs
    // directory.
    for (String image : new String[] {"dtop_closebtn.png", "page_normol.png", "page_selecte_orange.png"}) {
      assertTrue(image, new File(activity.getDir("cpimgs", 0), image).exists());
    }
    // Each view is looked up by the layout's fixed id. The checks cover the pressable button with
    // a background, the page indicator, the flipper that holds the pages, and a view that starts
    // hidden.
    assertNotNull(layout.findViewById(0x08765401).getBackground());
    assertTrue(layout.findViewById(0x08765401) instanceof HighlightImageView);
    assertTrue(layout.findViewById(0x08765402) instanceof PageIndicatorView);
    assertTrue(layout.findViewById(0x08765400) instanceof ViewFlipper);
    assertEquals(View.GONE, layout.findViewById(0x08765403).getVisibility());
  }

  @Test
  public void adItemReadsItsJsonWithDefaultFlags() {
    AdItem item = new AdItem("{\"title\": \"Game\", \"pkg\": \"com.example.game\", \"fileurl\":"
        + " \"http://127.0.0.1/apps/game.apk\", \"clickurl\": \"http://127.0.0.1/c\", \"token\": \"tk\", \"adtype\": 3}");
    assertEquals("Game", item.getTitle());
    assertEquals("com.example.game", item.getPkg());
    assertEquals("http://127.0.0.1/apps/game.apk", item.getFileUrl());
    assertEquals("http://127.0.0.1/c", item.getClickUrl());
    assertEquals("tk", item.getToken());
    assertEquals(3, item.getAdType());
    // positionflag and userflag are absent, so they take their defaults of 2 and 1.
    assertEquals(2, item.getPositionFlag());
    assertEquals(1, item.getUserFlag());

    // Explicit values, 0 included, replace those defaults.
    AdItem flagged = new AdItem("{\"positionflag\": 1, \"userflag\": 0}");
    assertEquals(1, flagged.getPositionFlag());
    assertEquals(0, flagged.getUserFlag());
  }

  @Test
  public void loadAdsKeepsAtMostFourDownloadedAds() throws Exception {
    // With external storage removed, loadAds looks for the downloaded files under download/spot in
    // the cache directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    File spots = new File(context.getCacheDir(), "download/spot");
    spots.mkdirs();
    // Stores six ads, ad0 to ad5, in the spotad_turn preferences, and creates a matching <i>.apk
    // for every one except ad2.
    for (int i = 0; i < 6; i++) {
      context.getSharedPreferences("spotad_turn", Context.MODE_PRIVATE).edit()
          .putString("ad" + i, "{\"pkg\": \"p" + i + "\", \"fileurl\": \"http://127.0.0.1/a/" + i + ".apk\"}").commit();
      if (i != 2) {
        new File(spots, i + ".apk").createNewFile();
      }
    }
    List<String> loaded = new ArrayList<String>();
    for (Object ad : AdLoader.loadAds(context)) {
      loaded.add(((AdItem) ad).getPkg());
    }
    // Five ads have files, but only four are returned, and p2 is never among them because its file
    // is missing.
    assertEquals(4, loaded.size());
    assertFalse(loaded.contains("p2"));

    // Once external storage is mounted, the cache files no longer count. Nothing loads until 2.apk
    // exists in the external download/spot, and then p2 is the first ad.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertEquals(0, AdLoader.loadAds(context).size());
    File external = new File(Environment.getExternalStorageDirectory(), "download/spot");
    external.mkdirs();
    new File(external, "2.apk").createNewFile();
    assertEquals("p2", ((AdItem) AdLoader.loadAds(context).get(0)).getPkg());
  }

  @Test
  public void reportParametersTakeAndDropTheDownloadFlag() {
    // reportSpot stores ps=<token>& under the package name.
    AppUtils.reportSpot(new AdItem("{\"pkg\": \"com.example.game\", \"token\": \"tk\"}"), context);
    assertEquals("ps=tk&", AppUtils.getStoredValue("com.example.game", context));
    // markDownloaded appends download=ok and removeDownloadFlag strips it again; the cycle can
    // repeat.
    AppUtils.markDownloaded("com.example.game", context);
    assertEquals("ps=tk&download=ok", AppUtils.getStoredValue("com.example.game", context));
    AppUtils.removeDownloadFlag("com.example.game", context);
    assertEquals("ps=tk&", AppUtils.getStoredValue("com.example.game", context));
    AppUtils.markDownloaded("com.example.game", context);
    assertEquals("ps=tk&download=ok", AppUtils.getStoredValue("com.example.game", context));

    AppUtils.saveAppId("app-7", context);
    assertEquals("app-7", AppUtils.getAppId(context));
    // A package with nothing stored reads as an empty string, not null.
    assertEquals("", AppUtils.getStoredValue("com.example.unknown", context));
  }
}
