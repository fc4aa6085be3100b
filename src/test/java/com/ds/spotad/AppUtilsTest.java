/*
 * Exercises AppUtils against Robolectric's shadowed services. It uses a real local HTTP server for
 * the network helpers, packages installed into the shadow package manager, a faked Wi-Fi
 * connection, the device clock, and the screen density. The shared fields give each test the
 * application, its connectivity manager and the package manager shadow; each test sets up only
 * what its own assertions need.
 */
package com.ds.spotad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
  private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

  /**
   * Registers a connected Wi-Fi network both as the Wi-Fi entry and as the active network. The
   * type name is written by reflection because newInstance takes no name argument.
   */
  private void connectWifi() {
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
  }

  /**
   * Installs a package with versionCode 7 and versionName 1.2; flags decide whether it counts as a
   * system app.
   */
  private PackageInfo install(String name, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.versionCode = 7;
    info.versionName = "1.2";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.flags = flags;
    packages.installPackage(info);
    return info;
  }

  @Test
  public void httpHelpersTalkToTheServer() throws Exception {
    connectWifi();
    // Port 0 lets the system pick a free port, which is read back below. The handler echoes the
    // path and the request body, and /missing answers 404.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestURI().getPath().equals("/missing") ? new byte[0]
          : ("got " + exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()))
              .getBytes();
      // A length of -1 sends no response body at all, so /missing returns an empty 404.
      exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      assertEquals("got /page ", AppUtils.httpGetString(context, url + "/page"));
      // A 404 comes back as an empty string, not an exception.
      assertEquals("", AppUtils.httpGetString(context, url + "/missing"));
      // Per this assertion, the pair whose value is null and the part without an equals sign are
      // dropped, so only a=1&b=2 reaches the server.
      assertEquals("got /form a=1&b=2", AppUtils.postForm(context, url + "/form", "a=1&b=2&c=null&junk"));
      File apk = new File(context.getCacheDir(), "game.apk");
      // downloadFile stores the response body in the given file, so the file holds the echoed
      // path.
      AppUtils.downloadFile(context, url + "/game.apk", apk);
      assertEquals("got /game.apk ", new String(Files.readAllBytes(apk.toPath())));
    } finally {
      server.stop(0);
    }
    // With the server stopped, both helpers must surface the failed connection as an IOException.
    try {
      AppUtils.postForm(context, url + "/form", "a=1");
      fail();
    } catch (Exception e) {
      assertTrue(e instanceof IOException);
    }
    try {
      AppUtils.downloadFile(context, url + "/game.apk", new File(context.getCacheDir(), "other.apk"));
      fail();
    } catch (Exception e) {
      assertTrue(e instanceof IOException);
    }
  }

  @Test
  public void packageHelpers() {
    install("com.example.game", 0);
    install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
    ActivityInfo mainInfo = packages.addActivityIfNotPresent(main);
    mainInfo.nonLocalizedLabel = "Game";
    // The label set here is what createShortcut later puts in the shortcut name.
    mainInfo.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // The MAIN/LAUNCHER filter is what lets launchApp and createShortcut resolve com.example.game
    // to its Main activity.
    packages.addIntentFilterForActivity(main, launcher);

    assertTrue(AppUtils.isPackageInstalled(context, "com.example.game"));
    assertFalse(AppUtils.isPackageInstalled(context, "com.example.none"));
    // Version info reads as versionCode,versionName; an unknown package gives an empty string.
    assertEquals("7,1.2", AppUtils.getVersionInfo(context, "com.example.game"));
    assertEquals("", AppUtils.getVersionInfo(context, "com.example.none"));
    // getUserPackages leaves out the package flagged FLAG_SYSTEM.
    assertTrue(AppUtils.getUserPackages(context).contains("com.example.game"));
    assertFalse(AppUtils.getUserPackages(context).contains("com.example.system"));

    // An unknown package starts nothing and does not throw.
    AppUtils.launchApp(context, "com.example.none");
    assertNull(shadowOf(context).getNextStartedActivity());
    AppUtils.launchApp(context, "com.example.game");
    assertEquals(main, shadowOf(context).getNextStartedActivity().getComponent());
    assertTrue(AppUtils.createShortcut(context, "com.example.game"));
    Intent shortcut = shadowOf(context).getBroadcastIntents().get(0);
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
    assertEquals("Game", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertEquals(main, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
    // For an unknown package, createShortcut returns false and sends no broadcast, so the
    // broadcast count stays at one.
    assertFalse(AppUtils.createShortcut(context, "com.example.none"));
    assertEquals(1, shadowOf(context).getBroadcastIntents().size());

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppUtils.openUrl(activity, "http://127.0.0.1/page");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://127.0.0.1/page", view.getDataString());
    // From here on, starting an activity that nothing resolves fails, so openUrl must absorb that
    // failure and start nothing.
    shadowOf(context).checkActivities(true);
    AppUtils.openUrl(activity, "nothing://handles-this");
    assertNull(shadowOf(activity).getNextStartedActivity());

    // hasPermission reports whether the app holds the permission: INTERNET yes, CAMERA no.
    assertTrue(AppUtils.hasPermission(context, Manifest.permission.INTERNET));
    assertFalse(AppUtils.hasPermission(context, Manifest.permission.CAMERA));
  }

  @Test
  public void componentLookupsFindTheFirstAssignableClass() {
    // Declares three activities in order: a class that does not exist, Activity, and ListActivity.
    // The lookup must skip the missing class and the plain Activity that is not a ListActivity.
    for (String name : new String[] {"com.example.Missing", "android.app.Activity", "android.app.ListActivity"}) {
      ActivityInfo activity = new ActivityInfo();
      activity.packageName = context.getPackageName();
      activity.name = name;
      packages.addOrUpdateActivity(activity);
    }
    ActivityInfo receiver = new ActivityInfo();
    receiver.packageName = context.getPackageName();
    receiver.name = AppWidgetProvider.class.getName();
    packages.addOrUpdateReceiver(receiver);

    assertSame(ListActivity.class, AppUtils.findActivityClass(context, ListActivity.class));
    assertSame(AppWidgetProvider.class, AppUtils.findReceiverClass(context, AppWidgetProvider.class));
    // No declared receiver is an Activity, so this lookup returns null.
    assertNull(AppUtils.findReceiverClass(context, Activity.class));
  }

  @Test
  public void networkAndToast() {
    connectWifi();
    assertTrue(AppUtils.isNetworkAvailable(context));
    assertTrue(AppUtils.isWifi(context));
    // With no active network both checks report false, even though the Wi-Fi entry is still
    // registered.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertFalse(AppUtils.isNetworkAvailable(context));
    assertFalse(AppUtils.isWifi(context));

    AppUtils.showToast(context, "Downloaded");
    assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void textRules() {
    // Per these cases, lowercase letters count as one unit, while uppercase letters and the CJK
    // characters count as more. So at limit 4, abcdef keeps abcd, ABC keeps AB, and the three CJK
    // characters keep two; text within the limit comes back without the .. suffix.
    assertEquals("abcd..", AppUtils.truncateText("abcdef", 4));
    assertEquals("abc", AppUtils.truncateText("abc", 4));
    assertEquals("\u4e2d\u6587..", AppUtils.truncateText("\u4e2d\u6587\u5b57", 4));
    assertEquals("AB..", AppUtils.truncateText("ABC", 4));
    assertTrue(AppUtils.isBlank(null));
    assertTrue(AppUtils.isBlank("  "));
    // The literal string null counts as blank, as do a null reference and whitespace.
    assertTrue(AppUtils.isBlank("null"));
    assertFalse(AppUtils.isBlank("x"));
  }

  @Test
  public void timeRules() {
    long now = System.currentTimeMillis();
    // The day limit is bracketed by 25 and 23 hours back and the hour limit by 61 and 59 minutes
    // back, so each boundary lies between its pair.
    assertTrue(AppUtils.isOlderThanDay(now - 25 * 3600000L));
    assertFalse(AppUtils.isOlderThanDay(now - 23 * 3600000L));
    assertTrue(AppUtils.isOlderThanHour(now - 61 * 60000L));
    assertFalse(AppUtils.isOlderThanHour(now - 59 * 60000L));
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    // The range from the current hour includes it. The range starting one hour later does not, and
    // neither does the range ending at the current hour, so the end hour is exclusive.
    assertTrue(AppUtils.isWithinHours(hour, hour + 1));
    assertFalse(AppUtils.isWithinHours(hour + 1, hour + 2));
    assertFalse(AppUtils.isWithinHours(0, hour));
    assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), AppUtils.todayDate());
  }

  @Test
  public void drawingHelpers() {
    // xhdpi has a density of 2.0, so 29 dp becomes 58 px.
    RuntimeEnvironment.setQualifiers("xhdpi");
    assertEquals(58, AppUtils.dipToPx(context, 29));

    ColorDrawable normal = new ColorDrawable(0xFF333333);
    ColorDrawable highlight = new ColorDrawable(0xFFFF8C00);
    StateListDrawable states = AppUtils.createStateDrawable(normal, highlight);
    // The pressed state and the selected state both show the highlight; a state with neither shows
    // the normal drawable.
    states.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
    assertSame(highlight, states.getCurrent());
    states.setState(new int[] {android.R.attr.state_selected});
    assertSame(highlight, states.getCurrent());
    states.setState(new int[] {android.R.attr.state_enabled});
    assertSame(normal, states.getCurrent());
  }
}
