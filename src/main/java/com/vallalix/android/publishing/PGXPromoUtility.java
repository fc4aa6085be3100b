package com.vallalix.android.publishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.vallalix.android.common.BlockingMode;
import com.vallalix.android.common.ThreadHelper;
import com.vallalix.android.publishing.model.XPromoGameData;
import com.vallalix.android.publishing.ui.OfferWallDialog;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class PGXPromoUtility {

	/**
	 * The game data
	 */
	private static List<XPromoGameData> gameDataList;

	/**
	 * The request code for cross-promoted games
	 */
	private static final int mRequestCodeXGame = 2;

	/**
	 * Returns context
	 * 
	 * @return returns context
	 */
	private static Context getContext() {
		return PGConnector.getApplication();
	}

	/**
	 * This function returns the package info for the given package name
	 * 
	 * @param packageName
	 *            The package name
	 * @param flags
	 *            The flags, if any
	 * @return the package info, or null if the package is not found
	 */
	private static PackageInfo getPackageInfo(String packageName, int flags) {
		PackageInfo info = null;
		try {
			info = getContext().getPackageManager().getPackageInfo(packageName,
					flags);
		} catch (PackageManager.NameNotFoundException e) {
			/* Not installed; return null */
		}

		return info;
	}

	/**
	 * Displays the OfferWallDialog
	 * 
	 * @param activity
	 *            The activity
	 */
	public static void showOfferwallDialog(final Activity activity) {
		// The dialog must be built and shown on the UI thread, whatever thread calls this.
		ThreadHelper.runThisOnMainThread(new Runnable() {
			@Override
			public void run() {
				new OfferWallDialog(activity).show();
			}
		}, BlockingMode.SOMETIMES);
	}

	/**
	 * This function launches an application
	 * 
	 * @param packageName
	 *            The package name of the app
	 */
	private static void launchApplication(String packageName) {
		Intent launchIntent = getContext().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		// The launch intent is null when the package has no launcher activity; callers only reach
		// this after isApplicationInstalled returns true.
		getContext().startActivity(launchIntent);
	}

	/**
	 * This function checks the application is installed
	 * 
	 * @param packageName
	 *            The package name of the app
	 */
	private static boolean isApplicationInstalled(String packageName) {
		PackageInfo info = getPackageInfo(packageName, 0);
		return info != null;
	}

	/**
	 * Retrieves the game data for the given schema.
	 * 
	 * @param schema
	 *            The schema
	 * @return An XPromoGameData reference.
	 */
	private static XPromoGameData getGameDataForSchema(String schema) {
		// A null schema or a list never set yields null, so callers treat both as "unknown game"
		// and do nothing.
		if (schema != null && gameDataList != null) {
			for (XPromoGameData data : gameDataList) {
				// The first matching entry wins when several share a schema.
				if (schema.equals(data.schema)) {
					return data;
				}
			}
		}

		return null;
	}

	/**
	 * The formattedURLForXPromoURLForXPromoType replaces special strings in a
	 * URL with customized strings for each user.
	 * 
	 * @return the final URL
	 */
	private static String formattedURLForXPromoURLForXPromoType(String webUrl,
			String xPromoType) {
		// The tag is the promo type joined to the device UDID, e.g. "banner" and "abc123" give
		// "banner_abc123"; it fills <adv_referring_game>, while <UDID> gets the bare UDID.
		String xPromoTag = xPromoType + "_"
				+ PGConnector.getInfo().getUDID();
		// Each replace covers every occurrence, and a URL without a placeholder passes through
		// unchanged; webUrl must not be null.
		String formattedURL = webUrl.replace("<adv_referring_game>", xPromoTag);
		formattedURL = formattedURL.replace("<UDID>", PGConnector.getInfo()
				.getUDID());
		formattedURL = formattedURL.replace("<SOURCESTORE>", PGConnector
				.getConfig().getSourceStore());
		return formattedURL;
	}

	/**
	 * This function launches the given web URL as an Intent.
	 * 
	 * @param webUrl
	 *            The web URL.
	 */
	private static void openUrl(String webUrl) {
		Log.d("Unity", "onCancel");
		// The UnitySendMessage callback runs on its own thread after a fixed 3000 ms sleep, not
		// when the browser actually closes, so the game hears "XGameViewClosed" even if the user
		// is still on the page.
		final Thread callbackThread = new Thread("callbackThread") {
			@Override
			public void run() {
				mySleep(3000);
				UnityPlayer.UnitySendMessage("PGSDKManager", "XGameViewClosed",
						"");
			}
		};

		callbackThread.start();

		Context context = PGConnector.getApplication();

		// FLAG_ACTIVITY_NEW_TASK is required because the application context, not an Activity,
		// starts the intent; without it startActivity throws.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * This function sleeps the current thread.
	 * 
	 * @param timeInMillis
	 *            The time in milliseconds.
	 */
	private static void mySleep(long timeInMillis) {
		try {
			Thread.sleep(timeInMillis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored before rethrowing so code above this frame can still
			// see that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Determines whether the game for this schema is installed on the device.
	 * 
	 * @param schema
	 *            The schema in question.
	 * @return True if the game is installed on the device.
	 */
	public static boolean isGameInstalledForSchema(String schema) {
		boolean isInstalled = false;
		XPromoGameData data = getGameDataForSchema(schema);
		if (data != null) {
			isInstalled = isApplicationInstalled(data.getAppId());
		}
		return isInstalled;
	}

	/**
	 * Launches the app for the given schema if it is installed, or opens its
	 * web URL otherwise.
	 * 
	 * @param schema
	 *            The schema
	 * @param xPromoType
	 *            The xPromoType
	 */
	public static void installOrLaunchAppWithSchemaNameForXPromoType(
			String schema, String xPromoType) {
		XPromoGameData data = getGameDataForSchema(schema);
		if (data != null) {
			String appId = data.getAppId();
			if (isApplicationInstalled(appId)) {
				launchApplication(appId);
			} else {
				String webUrl = formattedURLForXPromoURLForXPromoType(
						data.getWebUrl(), xPromoType);
				openUrl(webUrl);
			}
		}
	}

	/**
	 * Sets the XPromo Game data.
	 * 
	 * @param gameDataList
	 *            The list of games (XPromoGameData).
	 */
	public static void setXPromoGameData(List<XPromoGameData> gameDataList) {
		// The list is stored by reference, so later changes the caller makes to it are seen by
		// every lookup.
		PGXPromoUtility.gameDataList = gameDataList;
	}
}
