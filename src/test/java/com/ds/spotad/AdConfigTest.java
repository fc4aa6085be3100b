/*
 * Checks that AdConfig keeps its settings in storage reached through the context rather than in
 * the instance. Each test writes with one AdConfig and reads back with a fresh one.
 */
package com.ds.spotad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void spotNumIsStoredOnlyFromOneToThree() {
    new AdConfig().setSpotNum(context, 2);
    assertEquals(2, new AdConfig().getSpotNum(context));

    // 0 and 4 both lie outside 1 to 3, so neither call replaces the stored 2.
    new AdConfig().setSpotNum(context, 0);
    new AdConfig().setSpotNum(context, 4);
    assertEquals(2, new AdConfig().getSpotNum(context));
  }

  @Test
  public void typeFlagsReadBackWhatWasSet() {
    AdConfig config = new AdConfig();
    config.setDlType(true, context);
    config.setCloseType(false, context);
    config.setHideType(true, context);
    config.setListType(true, context);

    AdConfig fresh = new AdConfig();
    assertTrue(fresh.isDlType(context));
    assertFalse(fresh.isCloseType(context));
    assertTrue(fresh.isHideType(context));
    assertTrue(fresh.isListType(context));

    // The fresh instance also sees these later writes, so the flags are read from storage on every
    // call and are not fixed when the instance is created.
    config.setCloseType(true, context);
    config.setListType(false, context);
    assertTrue(fresh.isCloseType(context));
    assertFalse(fresh.isListType(context));
  }
}
