/*
 * Talks to the game server over HTTP for game state, server time, in-app purchase completions and
 * crash reports. Each public call builds its parameters, wraps the HTTP call in a Callable and
 * runs it through executeRequestWithAnalytics. That method times the call, stores the status code
 * in lastResponseCode and returns the body, or an empty string after a checked exception. Every
 * request gets an Http from makeHttp, which sets a user agent built once from the crash report
 * header and then cached in a static field. Crash reports are sent on the current thread or a
 * background thread, depending on whether the current thread is the main thread.
 */
package com.vallalix.android.publishing;

import android.net.Uri;
import android.os.Build;

import com.vallalix.android.common.Http;
import com.vallalix.android.common.ThreadHelper;
import com.vallalix.android.publishing.model.CrashReportData;
import com.vallalix.android.publishing.model.GameState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;

class PGServer {

	/**
	 * Network use is treated as allowed only off the main thread; the result only causes a log
	 * line in executeRequestWithAnalytics, but it picks the send mode in postCrashReport.
	 */
	public static boolean isNetworkAllowedOnCurrentThread() {
		return !ThreadHelper.currentlyRunningOnMainThread();
	}

	public static final String URL_SUFFIX_TIME = "/time";
	public static final String URL_SUFFIX_OFFERS = "/offers";
	public static final String URL_SUFFIX_GAME_STATE = "/gameState";
	public static final String URL_SUFFIX_MY_GAME_STATE = "/myGameState";
	public static final String URL_SUFFIX_CRASH_REPORT = "/crash/report";
	public static final String URL_SUFFIX_IAP_COMPLETE = "/iap_completed";
	

	private static final String LOG_TAG = "PGServer";
	/**
	 * Shared by all requests on this instance and overwritten by each one that gets a response; a
	 * request that fails with an exception leaves the previous value in place.
	 */
	private int lastResponseCode;

	/**
	 * Posts the multipart parameters from makeGameStateParams to the game state path and parses
	 * the returned body; after a checked failure the parser receives an empty string.
	 */
	public GameState getGameState(String udid, boolean cleanShutdown, String referrer, long experience) {
		return GameState.fromJson(postGameStateRequest(makeGameStateParams(udid, cleanShutdown, referrer, experience),
				URL_SUFFIX_GAME_STATE));
	}

	/**
	 * Sends a GET with udid and dc_version as query parameters, so the server identifies the
	 * player by udid alone.
	 */
	public GameState getMyGameState(String udid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("dc_version", String.valueOf(0));

		return GameState.fromJson(executeGetRequest(PGConnector.getServerUrl() + URL_SUFFIX_MY_GAME_STATE, params));
	}

	/**
	 * get current time in milliseconds that has passed since 1/1/1970 from server
	 * 
	 * @return time in milliseconds or null: if problem with connection or reply
	 */
	public Long getTimeInMillis() {
		// An empty body, which is what a checked request failure returns, makes parseDouble throw,
		// and the catch below turns that into null.
		String timeString = executeGetRequest(getTimeUrl());
		Long timeInMillis = null; // default result after catch exception.
		try {
			// because server return time in seconds and in float format.
			String secondsText = timeString.trim();
			PGLog.d("lifecycle", "time from server: " + timeString);
			// The fraction is dropped before scaling, so a reply of "1700000000.75" becomes
			// 1700000000 seconds and then 1700000000000 ms.
			long timeAsLong = (long) Double.parseDouble(secondsText);
			timeInMillis = Long.valueOf(timeAsLong * 1000); // the result time should be in milliseconds.
		} catch (RuntimeException ex) {
			timeInMillis = null; // return null so the caller knows the server reply could not be used.
		}
		return timeInMillis;

	}

	/**
	 * Replaces a null text with "<null>" so that device fields from Build still produce a part.
	 */
	private class NullableStringBody extends StringBody {
		public NullableStringBody(String text) throws UnsupportedEncodingException {
			super((text == null ? "<null>" : text));
		}
	}

	/**
	 * Fixed placeholder values (gold, money, farmData and others) are sent with the player's real
	 * udid, referrer and experience, plus device and build details taken from PGConnector and
	 * Build.
	 */
	HashMap<String, ContentBody> makeGameStateParams(String udid, boolean cleanShutdown, String referrer,
			long experience) {
		HashMap<String, ContentBody> params = new HashMap<String, ContentBody>();
		try {
			params.put("avatarType", new StringBody(String.valueOf(PGConnector.getConfig().getClientVersion())));
			params.put("sourceStore", new StringBody(PGConnector.getConfig().getSourceStore()));
			params.put("build", new StringBody(PGConnector.getConfig().isDebugMode() ? "DEBUG" : "RELEASE"));
			params.put("bundleId", new StringBody(PGConnector.getInfo().getPackageName()));
			// Inverted on purpose: a clean shutdown reports "0" (did not crash) and an unclean one
			// reports "1".
			params.put("crashedOnLastGameSession", new StringBody(cleanShutdown ? "0" : "1"));
			params.put("dc_version", new StringBody(String.valueOf(0)));

			params.put("deviceName",
					new NullableStringBody(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL.toUpperCase()));
			params.put("deviceVersion", new NullableStringBody(Build.DEVICE));
			params.put("experience", new StringBody("" + experience));
			params.put("farmData", new StringBody("{}"));
			params.put("gold", new StringBody("0"));
			params.put("locale", new StringBody(getLocaleString()));
			params.put("money", new StringBody("0"));
			params.put("offerCoins", new StringBody("0"));
			params.put("offerGold", new StringBody("0"));
			params.put("OSName", new StringBody("Android"));
			params.put("OSVersion", new StringBody("ANDROID " + Build.VERSION.SDK_INT));
			params.put("udid", new StringBody(udid));

			// Hardware id, signature hash, identifiers JSON and referrer are each added only when
			// non-null, so the server must accept requests that lack these keys.
			String hardwareUDID = PGConnector.getInfo().getHardwareUDID();
			if (hardwareUDID != null) {
				params.put("hw_udid", new StringBody(hardwareUDID));
			}

			String binsig = PGConnector.getSignatureHash();
			if (binsig != null) {
				params.put("binsig", new StringBody(binsig));
			}

			String identifiers = PGConnector.getInfo().getIdentifiers().getIdentifiersJson();
			if (identifiers != null) {
				params.put("identifiers", new StringBody(identifiers));
			}

			if (referrer != null) {
				params.put("referrer", new StringBody(referrer));
			}
		} catch (UnsupportedEncodingException e) {
			// The map is still returned, holding only the keys put before the failing part.
			e.printStackTrace();
		} catch (IOException e) {
			// UnsupportedEncodingException is caught first as a subclass of IOException, so only
			// other IOExceptions from the calls above reach here and are rethrown unchecked.
			throw new RuntimeException(e);
		}

		// In debug builds, a readable copy of the parameters is logged, since ContentBody has no
		// plain-text form of its own.
		if (PGConnector.getConfig().isDebugMode()) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : params.keySet()) {
				if (params.get(key) instanceof StringBody) {
					try {
						// Only the first line of each value is read, so a multi-line value shows
						// truncated in the log while the request itself is unchanged.
						map.put(key, new BufferedReader(((StringBody) params.get(key)).getReader()).readLine());
					} catch (IOException e) {
						map.put(key, params.get(key).toString());
					}
				} else {
					map.put(key, params.get(key).toString());
				}
			}
			PGLog.d("gameState POST", String.valueOf(map));
		}
		return params;
	}

	private String getLocaleString() {
		Locale locale = Locale.getDefault();
		return (locale == null ? "unknown" : locale.toString());
	}

	/**
	 * The server response is discarded; this method cannot report whether the server accepted the
	 * purchase.
	 */
	public void iapCompleted(String productIdentifier, Integer amount, PGIAPReceipt receipt) {
		try {
			final Map<String, ContentBody> params = new HashMap<String, ContentBody>();
			// The product id is qualified with the package name, so "gems" in package
			// "com.example.game" becomes "com.example.game.gems".
			params.put("product_identifier", new StringBody(PGConnector.getInfo().getPackageName() + "."
					+ productIdentifier));
				params.put("bundle_identifier", new StringBody(PGConnector.getInfo().getPackageName()));
				// A Unix timestamp in whole seconds, not milliseconds.
				params.put("ts", new StringBody(Long.toString(System.currentTimeMillis() / 1000)));
				params.put("udid", new StringBody(PGConnector.getInfo().getUDID()));

				if (receipt != null) {
					params.put("receipt", new StringBody(receipt.toString()));
				}

				if (amount != null) {
					params.put("amount", new StringBody(String.valueOf(amount)));
				}

				postRequest(PGConnector.getServerUrl() + URL_SUFFIX_IAP_COMPLETE, params);

		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * POST without returning the response (good for posting crash reports, IAP information, etc.)
	 */
	private void postRequest(final String fullUrl, final Map<String, ContentBody> contentBodyParts) {
		// The Callable defers all network work until executeRequestWithAnalytics invokes it, which
		// keeps timing and error handling in one place.
		final Callable<Http.Response> request = new Callable<Http.Response>() {

			/**
			 * Mime type and charset are passed as null for the multipart post.
			 */
			@Override
			public Http.Response call() throws Exception {
				final HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Disposition", "form-data");

				return makeHttp().multiPartPost(fullUrl, headers, null, null, contentBodyParts);
			}

		};

		executeRequestWithAnalytics(request);
	}
	
	/**
	 * POST without returning the response (good for posting crash reports, IAP information, etc.)
	 */
	private void postRequest(final String fullUrl, final String postBody) {
		// Same as the multipart overload, but the whole body is sent as one string; the crash
		// report uses this form.
		final Callable<Http.Response> request = new Callable<Http.Response>() {
			
	
			
			@Override
			public Http.Response call() throws Exception {				
				final HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Disposition", "form-data");		
				return makeHttp().post(fullUrl, headers, postBody, null, null);
			}

		};

		executeRequestWithAnalytics(request);
	}

	/**
	 * The server URL is read when the request runs, not when the Callable is created.
	 */
	private String postGameStateRequest(final HashMap<String, ContentBody> params, final String path) {
		Callable<Http.Response> request = new Callable<Http.Response>() {

			@Override
			public Http.Response call() throws Exception {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Disposition", "form-data");

				return makeHttp().multiPartPost(PGConnector.getServerUrl() + path, headers, null, null, params);
			}

		};
		return executeRequestWithAnalytics(request);
	}

	private String executeGetRequest(final String url) {
		return executeGetRequest(url, new HashMap<String, String>());
	}
	
	/**
	 * The URL is built inside call(), so an exception from createRequestUri is handled like a
	 * request failure.
	 */
	private String executeGetRequest(final String baseUrl, final Map<String, String> params) {
		final Callable<Http.Response> request = new Callable<Http.Response>() {

			@Override
			public Http.Response call() throws Exception {
				String url = createRequestUri(baseUrl, params);
				return makeHttp().get(url, new HashMap<String, String>(), "", "");
			}

		};

		return executeRequestWithAnalytics(request);
	}

	/**
	 * 
	 * Return a callable that performs a simple GET request, but doesn't do any of our validation.
	 * 
	 * @param baseUrl The URI of the request to make.
	 * @return A callable that will make a GET request when called.
	 */
	private Callable<HttpResponse> createSimpleGetRequest(final String baseUrl) {
		return new Callable<HttpResponse>() {

			@Override
			public HttpResponse call() throws Exception {
				URI uri = new URI(baseUrl);
				HttpGet httpGet = new HttpGet(uri);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse result = client.execute(httpGet);
				return result;
			}
		};
	}

	/**
	 * Creates a GET request uri with the given base url and parameters.
	 * 
	 * @param baseUrl The base url of the request.
	 * @param params The parameters that will be added to the request.
	 * @return The fully encoded GET request.
	 */
	public String createRequestUri(final String baseUrl, final Map<String, String> params) {
		// The builder is used only to encode the query; the returned string joins the raw baseUrl
		// with that encoded query.
		Uri.Builder uriBuilder = new Uri.Builder().path(baseUrl);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return baseUrl + (params.size() > 0 ? "?" + uriBuilder.build().getEncodedQuery() : "");
	}

	/**
	 * Returns an empty string if the request fails with a checked exception.
	 */
	private String executeRequestWithAnalytics(Callable<Http.Response> request) {
		String responseBody = "";
		// A call from the main thread is still made here.
		if (!isNetworkAllowedOnCurrentThread()) {
			// Network operations on the UI thread are only logged.
			PGLog.e("executeRequestWithAnalytics", "Attempting to make a network call from an invalid thread.");
		}
		try {
			long requestStartTime = System.currentTimeMillis();
			Http.Response response = request.call();
			PGLog.d("http", "end of request, time: " + (System.currentTimeMillis() - requestStartTime) + " ms");

			// Recorded before the body is read, so getLastResponseCode reflects this call even if
			// reading the body fails afterwards.
			lastResponseCode = response.getStatusCode();

			responseBody = response.getResponseBody();
		} catch (RuntimeException e) {
			PGLog.e("executeRequestWithAnalytics", "exception", e);
			// Unchecked exceptions reach the caller after logging, unlike checked ones, which end
			// in an empty result.
			throw e;
		} catch (Exception e) {
			PGLog.e("executeRequestWithAnalytics", "exception", e);
		}
		return responseBody;
	}

	/**
	 * get url for server.
	 * 
	 * @return url string
	 */
	public String getTimeUrl() {
		return PGConnector.getServerUrl() + URL_SUFFIX_TIME;
	}

	private byte[] getContentHash(InputStream in) throws IOException {
		int nextByte;
		byte[] result = new byte[16];
		for (int idx = 0; idx < result.length; ++idx) {
			nextByte = in.read();
			result[idx] = (byte) nextByte;
		}
		return result;
	}

	public void sendCrashReport(final String udid, Throwable ex, boolean waitForComplete) {
		final StringWriter writer = new StringWriter();
		writer.append(getCrashReportHeader());
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			CrashReportData bean = new CrashReportData();
			appendException(ex, bean);
			appendConsoleLogs(bean);
			appendMemoryUsage(bean);
			bean.pubSdkVersion = PGInfo.SDK_VERSION;
			objectMapper.writeValue(writer, bean);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		postCrashReport(writer.toString(), waitForComplete);
	}

	/**
	 * Pipe-separated fields with a trailing pipe, for example "12|0|Pixel
	 * 5|ABC123|Android|30|someUdid|"; the second field is always 0.
	 */
	public static String getCrashReportHeader() {
		int clientVersion = PGConnector.getConfig().getClientVersion();
		int dcVersion = 0;
		String hardwareName = Build.MODEL;
		String hardwareVersion = Build.ID;
		String osName = "Android";
		int osVersion = Build.VERSION.SDK_INT;
		String udid = PGConnector.getInfo().getUDID();
		return String.format("%d|%d|%s|%s|%s|%d|%s|", clientVersion, dcVersion, hardwareName, hardwareVersion, osName, osVersion, udid);
	}

	/**
	 * On a non-main thread the report is posted directly; on the main thread it goes to a
	 * background thread, and the caller waits for it when waitForComplete is true.
	 */
	private void postCrashReport(final String body, boolean waitForComplete) {
		if (isNetworkAllowedOnCurrentThread()) {
			PGLog.d(LOG_TAG, "Crash Report send mode: sychronous");

			postRequest(PGConnector.getServerUrl() + URL_SUFFIX_CRASH_REPORT, body);
			PGLog.d(LOG_TAG, "Crash Report sent successfully (synchronous)");
		} else if (waitForComplete) {
			PGLog.d(LOG_TAG, "Crash Report send mode: asynchronous (wait)");

			Object mainLock = new Object();
			// The caller holds mainLock before scheduling the task, so the background thread
			// cannot enter its synchronized block until wait() releases the lock, and the notify
			// cannot come before the wait.
			synchronized (mainLock) {
				PGConnector.runThisOnBGThread(new Runnable() {

					@Override
					public void run() {
						synchronized (mainLock) {
							try {
								postRequest(PGConnector.getServerUrl() + URL_SUFFIX_CRASH_REPORT, body);
								PGLog.d(LOG_TAG, "Crash Report sent successfully (async-waited)");
							} finally {
								// In finally, so the waiting thread is woken even if posting
								// throws.
								mainLock.notify();
							}
						}
					}
				});

				try {
					// If interrupted, the caller stops waiting and returns while the report may
					// still be in flight.
					mainLock.wait();
				} catch (InterruptedException e) {
					PGLog.d(LOG_TAG, "mainLock.wait() was interrupted", e);
				}
			}
		} else {
			PGLog.d(LOG_TAG, "Crash Report send mode: asynchronous (no wait)");

			PGConnector.runThisOnBGThread(new Runnable() {

				@Override
				public void run() {
					postRequest(PGConnector.getServerUrl() + URL_SUFFIX_CRASH_REPORT, body);
					PGLog.d(LOG_TAG, "Crash Report sent successfully (async-nowait)");
				}
			});
		}
	}

	/**
	 * Fills in the runtime's maximum, currently allocated and free memory, in bytes.
	 */
	private void appendMemoryUsage(CrashReportData bean) {
		Runtime runtime = Runtime.getRuntime();
		if (runtime != null) {
			bean.maxMemory = runtime.maxMemory();
			bean.allocatedMemory = runtime.totalMemory();
			bean.freeMemory = runtime.freeMemory();
		}
	}

	private void appendConsoleLogs(CrashReportData bean) {
		List<PGLog.LogItem> last50sorted = PGLog.getLast50sorted();
		for (PGLog.LogItem logItem : last50sorted) {
			if (logItem != null)
				bean.console.add(logItem.toString());
		}
	}

	/**
	 * Walks the cause chain recursively, adding a "caused by:" line before each cause, so the
	 * traceback lists the outermost exception first; exceptionName keeps the outermost simple name
	 * because each level overwrites it and the last write is the outermost.
	 */
	private void appendException(Throwable ex, CrashReportData tracebackData) {
		tracebackData.exceptionName = ex.getClass().getSimpleName();
		tracebackData.traceback.add(ex.getClass().getName() + ": " + ex.getMessage());
		appendStackTraceData(ex, tracebackData);
		if (ex.getCause() != null) {
			tracebackData.traceback.add("caused by:");
			appendException(ex.getCause(), tracebackData);
		}
	}

	private void appendStackTraceData(Throwable ex, CrashReportData tracebackData) {
		for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
			tracebackData.traceback.add(stackTraceElement.toString());
		}
	}

	/**
	 * Create a new http object that sets the appropriate user agent string.
	 */
	protected Http makeHttp() {
		Http http = new Http();

		http.setUserAgent(getUserAgentString());

		return http;
	}

	private static String userAgentStringCache;

	/**
	 * Built on first use and then reused for the life of the process, so later changes to the UDID
	 * or client version do not reach the user agent.
	 */
	private static String getUserAgentString() {
		if (userAgentStringCache == null) {
			userAgentStringCache = String.format("sdk%s|%s%s|", PGInfo.SDK_VERSION, getCrashReportHeader(), PGConnector.getInfo().getPackageName());
		}
		return userAgentStringCache;
	}

	public int getLastResponseCode() {
		return lastResponseCode;
	}
}
