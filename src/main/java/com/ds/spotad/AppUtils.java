/*
 * Static helpers for an ad-display component. They cover package lookup and launching, home-screen
 * shortcuts, connectivity checks, HTTP fetch, post and download, string flags stored in
 * SharedPrefs, clock checks and drawable building. The HTTP helpers call isWapProxy, which reads
 * getNetworkType, to decide whether to route through a carrier proxy. downloadFile and postForm
 * rethrow any failure unchecked through sneakyThrow, while httpGetString returns "". Per-package
 * spot flags are written by reportSpot as "ps=<token>&", extended by markDownloaded and trimmed
 * back by removeDownloadFlag, so they expect to be called in that order.
 */
package com.ds.spotad;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class AppUtils {

	private static boolean initialized = false;
	
	/**
	 * Unpacks the zip asset "cp_datas/cpimg.dat" into the app-private "cpimgs" directory, which
	 * loadCachedDrawable reads from.
	 */
	static void unzipImages(Context context){
		File cacheDir = context.getDir("cpimgs", Context.MODE_PRIVATE);
		int count = cacheDir.listFiles().length;
		
		// The bundled images are already unpacked
		if (cacheDir.exists()){
			// Unpacking is skipped only when the directory holds exactly 16 or 17 entries; any
			// other count, including 0, unpacks the whole archive again.
			if(count == 16||count == 17){
				return ;
			}
		}
		ZipInputStream zis = null;
		try {
			String strDirectory =cacheDir.getAbsolutePath();
			String fileAssetName = "cp_datas/cpimg.dat";
			InputStream is = context.getAssets().open(fileAssetName);
			zis = new ZipInputStream(is);
		
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[1024];

			// Entries are processed in archive order, and each file entry is streamed in 1 KB
			// chunks until the entry reports -1.
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
		
				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					// Directory entry names end with a separator, so "icons/" becomes "icons"
					// before the directories are created.
					filename = filename.substring(0, filename.length() - 1);
					File fmd = new File(strDirectory + File.separator
						+ filename);
					fmd.mkdirs();
					continue;
				}
		
				File f = new File(strDirectory + File.separator + filename);
				// An existing file of the same name is truncated and overwritten, not skipped.
				f.createNewFile();
				FileOutputStream fout = new FileOutputStream(f);
				try {
					while ((size = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, size);
						fout.flush();
					}
				} finally {
					fout.close();
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the directory may be left with part of the archive and
			// later calls will try again.
			e.printStackTrace();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Starts the package's default launcher activity; a package without one returns silently.
	 */
	public static void launchApp(Context context, String pkgName) {
		try {
			PackageManager packageManager = context.getPackageManager(); 
			Intent intent = packageManager.getLaunchIntentForPackage(pkgName);   
			if (intent == null) {
				return;
			}
			// NEW_TASK is required because the given context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Asks the launcher to add a home-screen shortcut to the package's launcher activity. Returns
	 * true once the broadcast is sent, and false when the package has no launcher activity. A true
	 * result does not confirm that the launcher added the shortcut.
	 */
	public static boolean createShortcut(Context context, String pkgToCreate) {
		boolean isOk = false;
		String appName = "unknown";
		String className = null;
		int iconId = 0; 

		PackageManager pm = context.getPackageManager();
		Intent allAppIntent = new Intent(Intent.ACTION_MAIN, null);
		allAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(allAppIntent, PackageManager.GET_ACTIVITIES);
		// Only the first launcher activity of the package is used.
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo app = apps.get(i);
			String pkgName = app.activityInfo.packageName;

			if (pkgName.equals(pkgToCreate)) {
				appName = app.loadLabel(pm).toString();
				className = app.activityInfo.name;
				iconId = app.activityInfo.applicationInfo.icon;
				break;
			}

		}

		if (className != null) {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			// Asks the launcher not to add a second shortcut with the same name.
			shortcutIntent.putExtra("duplicate", false);
			ComponentName comp = new ComponentName(pkgToCreate, className);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

			Context appctx = null;
			// The icon resource id belongs to the target package, so it must be resolved in that
			// package's context. If that context cannot be created, the shortcut is sent without
			// an icon.
			if (context.getPackageName().equals(pkgToCreate)) {
				appctx = context;
			} else {
				try {
					appctx = context.createPackageContext(pkgToCreate, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			if (appctx != null) {
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appctx, iconId));
			}
			context.sendBroadcast(shortcutIntent);

			isOk = true;
		}

		return isOk;

	}

	/**
	 * Returns "" when the key has never been stored.
	 */
	public static String getStoredValue(String key, Context context) {
		return SharedPrefs.getString(context, key, "");
	}

	public static void saveAppId(String appId, Context context) {
		SharedPrefs.put(context, "appid", appId);
	}

	public static String getAppId(Context context) {
		return SharedPrefs.getString(context, "appid", "");
	}

	public static String todayDate() {
		String nowDate = "";
		try {
			// A fixed locale keeps the output as ASCII digits in year-month-day order. The result
			// is "" only if formatting throws.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date curDate = new Date();
			nowDate = formatter.format(curDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nowDate;
	}

	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// Checks the permission against this app's own package, as granted at install time.
		int result = pm.checkPermission(permission, context.getPackageName());
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	// before: true checks that the current hour is earlier than hour, false that it is at or after it
	private static boolean compareHour(int hour, boolean before) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int h = cal.get(Calendar.HOUR_OF_DAY);
		if(before) {
			return h < hour;
		} else {
			return h >= hour;
		}
	}
	
	/**
	 * True when hourfrom <= current hour < hourto; for example (9, 18) holds from 9:00 through
	 * 17:59. A range that wraps past midnight, such as (22, 6), is never true.
	 */
	public static boolean isWithinHours(int hourfrom, int hourto) {
		return compareHour(hourfrom,false) && compareHour(hourto, true);
	}

	public static boolean isOlderThanDay(long oldTime) {
		boolean overDay = false;
		try {
			long currentTime = System.currentTimeMillis();
			// 86,400,000 ms is 24 hours. The comparison is strict, so exactly one day old still
			// returns false.
			if (currentTime - oldTime > 86400000) {
				overDay = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return overDay;
	}
	
	public static boolean isOlderThanHour(long oldTime) {
		boolean overHour = false;
		try {
			long currentTime = System.currentTimeMillis();
			// 3,600,000 ms is one hour, and the comparison is strict.
			if (currentTime - oldTime > 3600000) {
				overHour = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return overHour;
	}
	

	/**
	 * Returns "versionCode,versionName", for example "12,1.3.0", or "" when the package is not
	 * installed.
	 */
	public static String getVersionInfo(Context context, String pkgname) {
		String versionInfo = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkgname, 0);
			if (packInfo != null) {
				int versionCode = packInfo.versionCode;
				String versionName = packInfo.versionName;
				versionInfo = versionCode + "," + versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	public static boolean isBlank(String input) {
		// The literal string "null" also counts as blank, but only in that exact lowercase form
		// and without surrounding spaces.
		if (input == null || input.trim().length() == 0 || "null".equals(input)) {
			return true;
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean installed = false;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			if (pi != null) {
				installed = true;
			}
		} catch (NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	public static boolean isNetworkAvailable(Context context) {

		boolean available = true;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Having no active network counts as unavailable. A network must also be both available
		// and connected.
		if (info != null) {
			available = info.isAvailable() && info.isConnected();
		} else {
			available = false;
		}
		return available;
	}
	
	public static boolean isWifi(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Compares the type name of the active network, case-insensitively, against "WIFI".
		if (connectMgr != null && connectMgr.getActiveNetworkInfo()!=null && connectMgr.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("WIFI")) 
			return true;
		else
			return false;
	}

	/**
	 * Downloads to destFile with 20-second connect and read timeouts, following redirects.
	 * destFile is written only on HTTP 200; other status codes return without touching it.
	 */
	public static void downloadFile(Context context, String fileUrl, File destFile) {
		HttpGet request = new HttpGet(fileUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, null);

			// When the mobile connection uses a carrier WAP access point, requests go through the
			// carrier's proxy on port 80.
			if (isWapProxy(context)) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				HttpEntity he = response.getEntity();
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					bis = new BufferedInputStream(he.getContent(), 8192);
					bos = new BufferedOutputStream(new FileOutputStream(destFile), 8192);
					int byteRead = 0;
					byte[] buff = new byte[8192];
					// Copies in 8 KB blocks until read returns a value of 0 or less.
					while ((byteRead = bis.read(buff)) > 0) {
						bos.write(buff, 0, byteRead);
					}
				} finally {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
				}
			}
		} catch (Exception e) {
			// Rethrows the exception unchecked, so callers see IOException and other checked
			// failures even though none is declared.
			throw sneakyThrow(e);
		} finally {
			// Aborting in finally releases the connection whether the call succeeded or failed.
			request.abort();
		}
	}
	
	public static void noOp() {
	}
	
	// Carrier WAP access points route traffic through their proxy
	private static boolean isWapProxy(Context context) {

		String currentNetwork = getNetworkType(context);
		// Only these three APN names route through the proxy. The names are compared
		// case-sensitively.
		boolean isProxy = (currentNetwork.compareTo("cmwap") == 0 || currentNetwork.compareTo("3gwap") == 0 || currentNetwork.compareTo("uniwap") == 0);

		return isProxy;
	}

	/**
	 * Returns "wifi" when Wi-Fi is connected, otherwise the connected mobile network's extra info,
	 * otherwise "".
	 */
	private static String getNetworkType(Context context) {

		String networkType = "";
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobileInfo != null && mobileInfo.getState() == State.CONNECTED) {
				networkType = mobileInfo.getExtraInfo();
			}

			// Wi-Fi is checked second, so it overrides a connected mobile network.
			if (wifiInfo != null && wifiInfo.getState() == State.CONNECTED) {
				networkType = "wifi";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return networkType;
	}

	/**
	 * Returns the package names, as Strings, of installed packages that do not have the system
	 * flag. An exception while listing yields the names collected so far.
	 */
	public static List getUserPackages(Context ctx) {
		List resList = new ArrayList();
		PackageManager pm = ctx.getPackageManager();
		try {
			
				List appList = pm.getInstalledPackages(0);
				for (int i = 0; i < appList.size(); i++) {
					PackageInfo pkgInfo = (PackageInfo) appList.get(i);
					// FLAG_SYSTEM is a single bit, so the masked value is 0 for user-installed
					// apps and positive for system apps.
					if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						resList.add(pkgInfo);
					}
				}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return collectPackageNames(resList);
	}

	/**
	 * Converts a list of PackageInfo into their package names, keeping the same order.
	 */
	private static List collectPackageNames(List packageList) {
		List result = new ArrayList();
		try {
			for (int i = 0; i < packageList.size(); i++) {
				PackageInfo pkgInfo = (PackageInfo) packageList.get(i);
				result.add(pkgInfo.applicationInfo.packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void openUrl(Context context, String url) {
		// Any scheme that some installed app can view works here, not only web links.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(browserIntent);
		} catch (ActivityNotFoundException exception) {
			// no app can open the url
		}
	}
	
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * GETs the URL and returns the body on HTTP 200, otherwise "". No timeouts are set, and every
	 * exception is swallowed into "".
	 */
	public static String httpGetString(Context context, String url) {
		String result = "";
		DefaultHttpClient httpClient = null;
		HttpGet request = new HttpGet(url);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			if (isWapProxy(context)) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				// postForm joins lines the same way.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
			}
		} catch (Exception e) {

		} finally {
			request.abort();
		}
		return result;
	}

	/**
	 * Overwrites the package's entry with "ps=<token>&" and discards any earlier download flag.
	 */
	public static void reportSpot(AdItem spot, Context context) {
		String spotParam = "";
		spotParam += "ps=" + spot.getToken() + "&";
		SharedPrefs.put(context, spot.getPkg(), spotParam);
	}

	

	/**
	 * Trims the value back to just after its last '&'. For example, "ps=T&download=ok" becomes
	 * "ps=T&". Values without "download" are left unchanged.
	 */
	public static void removeDownloadFlag(String key, Context context) {
		String spotParams = getStoredValue(key, context);

		if (spotParams.contains("download")) {
			String newParams = spotParams.substring(0, spotParams.lastIndexOf("&") + 1);
			SharedPrefs.put(context, key, newParams);
		}
	}

	/**
	 * Appends "download=ok" to the stored value. Calling it twice stores the flag twice.
	 */
	public static void markDownloaded(String key, Context context) {
		String str = getStoredValue(key, context);
		SharedPrefs.put(context, key, str + "download=ok");
	}
	
	/**
	 * Checks only whether a file exists under <external storage, or the cache dir when
	 * unmounted>/download/spot/ with the URL's last path segment as its name. The file's size and
	 * completeness are not checked.
	 */
	public static boolean isSpotDownloaded(Context context, String apkUrl) {
		String baseAbsPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			baseAbsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			baseAbsPath = context.getCacheDir().getPath();
		}

		String spotsDirPath = baseAbsPath + "/download/spot/";
		// For ".../files/app.apk" the name is "app.apk". A URL without '/' uses the whole string.
		String realName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		String fullPath = spotsDirPath + realName;
		File file = new File(fullPath);
		return file.exists();
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 29 dip gives 43.5 + 0.5 = 44 px, and 10 dip
	 * gives 15 + 0.5 = 15.5, truncated to 15.
	 */
	public static int dipToPx(Context context, float dip) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int px = (int) (metrics.density * dip + 0.5f);

		return px;

	}
	
 
	/**
	 * Expects at least two drawables: index 0 is the normal image and index 1 the highlighted one.
	 */
	public static StateListDrawable createStateDrawable(Drawable... drawables) {
		StateListDrawable states = new StateListDrawable();
		Drawable normal = drawables[0];
		Drawable highlight = drawables[1];
		
		// StateListDrawable uses the first state set that matches. The pressed and selected sets
		// must therefore come before the enabled set, and the empty catch-all set must come last.
		states.addState(new int[] {
		                android.R.attr.state_pressed, android.R.attr.state_enabled },
		        highlight);
		states.addState(new int[] {android.R.attr.state_selected}, highlight);
		states.addState(new int[] {android.R.attr.state_enabled}, normal);		
		states.addState(new int[] {}, normal);
		
		return states;
	}
	
	/**
	 * Loads an image from the private "cpimgs" directory. A missing file triggers unzipImages
	 * first, then the file is read from the same path.
	 */
	public static Drawable loadCachedDrawable(Context context, String imagePath){
		File cacheDir = context.getDir("cpimgs", Context.MODE_PRIVATE);
		
		File file = new File(cacheDir, imagePath);
		if (!file.exists()) {
			Log.i("danke", "readDrawable no exists so UnZipFolder() ");
			unzipImages(context);
		}
		
		return Drawable.createFromPath(file.getAbsolutePath());
	}

	public static long getAvailableSpaceMb() {
		long fallbackMb = 1024;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// For example, 2,000,000 free blocks of 4,096 bytes is 8,192,000,000 bytes, which
			// gives 7,812 MB after integer division. Any failure returns the 1,024 fallback
			// instead.
			return (availableBlocks * blockSize) / 1024 / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fallbackMb;
	}
	
	/**
	 * Returns the first activity declared in this app's manifest whose class is the given type or
	 * a subtype of it, or null. Declared classes that fail to load are skipped.
	 */
	public static Class findActivityClass(Context context, Class assignableFrom) {
		
		String packageName = context.getApplicationInfo().packageName;
		Class target = null;
		try {
			
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activitys = pkginfo.activities;
			for (int i = 0; i < activitys.length; i++) {
				try {	
					Class cls = Class.forName(activitys[i].name);
					if(assignableFrom.isAssignableFrom(cls)){
						target = cls;
						break;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return target;
	}
	
	/**
	 * Works like findActivityClass but scans the manifest's receivers; receivers are also
	 * described by ActivityInfo.
	 */
	public static Class findReceiverClass(Context context, Class assignableFrom) {
		String packageName = context.getApplicationInfo().packageName;
		Class target = null;
		try {
			
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS );
			ActivityInfo[] activitys = pkginfo.receivers;
			for (int i = 0; i < activitys.length; i++) {	
				try {	
					Class cls = Class.forName(activitys[i].name);
					if(assignableFrom.isAssignableFrom(cls)){
						target = cls;
						break;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return target;
	}
	
	 
	/**
	 * POSTs formParams as a UTF-8 form body with 15-second timeouts and the same proxy rule. It
	 * returns the body on HTTP 200, otherwise "", and rethrows failures unchecked.
	 */
	public static String postForm(Context context, String formUrl, String formParams) {
		HttpPost httpPost = new HttpPost(formUrl);
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, null);

			if (isWapProxy(context)) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			List<NameValuePair> nameValuePairs = parseParams(formParams);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024 * 10);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			httpPost.abort();
		}

		return result;
	}

	/**
	 * Splits "k=v&k=v" into pairs and returns null for null input. For example,
	 * "a=1&b=null&c=x=y&d&e=" keeps only a=1. "null" values in any case are dropped, values
	 * containing '=' split into three parts and are dropped, and "d" and "e=" lack a usable value.
	 */
	private static List<NameValuePair> parseParams(String strParams) {

		if (strParams == null) {
			return null;
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String[] params = strParams.split("&");
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null && params[i].length() > 0 && params[i].indexOf("=") != -1) {
				String[] keyValue = params[i].split("=");
				if (keyValue.length == 2 && !"null".equals(keyValue[1].toLowerCase()))
					nameValuePairs.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
			}
		}

		return nameValuePairs;
	}
	
	
	// Chinese characters and uppercase letters count as two units of len
	static public String truncateText(String text, Integer len) {
		Integer validLength = 0;
		StringBuffer strBuffer = new StringBuffer();
		boolean isChinese = false;
		boolean isUpperCase = false;
		// Appends characters until the width budget len is used, then adds "..". For example,
		// "abcd" with len 3 counts a, b, c as 1 each and reaches 3, so the next pass returns
		// "abc..". "ABcd" with len 3 gives A=2, then B raises the total to 4, returning "AB..".
		for (int i = 0; i < text.length(); i++) {
	    	String character = text.substring(i, i+1);
	        isChinese = character.matches("[\u4e00-\u9fa5]");
	        isUpperCase = character.matches("[A-Z]");
	        if (validLength == len)
	        {
	        	strBuffer.append("..");
	            break;
	        }
	        else
	        {
	            // A Chinese character needs 2 units, so it is skipped when only 1 unit remains. A
	            // later one-unit character can still fill that slot.
	            if (validLength == len - 1 && isChinese)
	                continue;
	            if (isChinese || isUpperCase)
	            	validLength+=2;
	            else
	            	validLength++;
	            strBuffer.append(character);

	            // Text that fits entirely is returned without "..". text must not be null.
	            if (validLength <= len)
	                continue;
	            strBuffer.append("..");
	            break;
	        }
	    }

	    return strBuffer.toString();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The type parameter is inferred as RuntimeException at each call site, so the compiler
		// accepts the throw. Because the method never returns normally, callers write "throw
		// sneakyThrow(e)" to end their control flow.
		throw (T) thrown;
	}
	
}
