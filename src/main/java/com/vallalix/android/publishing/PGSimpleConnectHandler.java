/*
 * A default handler for connection events that shows server-pushed messages and full-screen ads,
 * and offers a retry dialog when connecting fails. Most callbacks do nothing; server experience is
 * passed on to the configured experience handler. Dialogs are shown on the given activity, and a
 * BadTokenException raised while showing a server message or an ad is logged instead of thrown.
 * Cancelling the retry dialog finishes the activity.
 */
package com.vallalix.android.publishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.vallalix.android.publishing.ui.FullScreenAd;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OfferWallDialog;
import com.vallalix.android.publishing.ui.OneShotClickListener;

import java.util.Date;

public class PGSimpleConnectHandler implements PGConnectHandler {
	private static final String LOG_TAG = "PGConnectHandler";
	protected final Activity activity;
	
	protected String retryDialogText = "Failed to connect to the server.\n"
			+ "Please check your internet connection and try again.";
	protected String retryButtonText = "Retry";
	/**
	 * Passed to setCancelable for the retry dialog: when true, the back key cancels it and the
	 * activity finishes; when false, the only way out is Retry.
	 */
	protected boolean exitOnCancelledRetry = true;
	
	public PGSimpleConnectHandler(Activity activity) {
		this.activity = activity;
	}
	
	public void setExitOnCancelledRetry(boolean onCancel) { 
		this.exitOnCancelledRetry = onCancel;
	}

	public void setRetryDialogText(String message) { retryDialogText = message; }

	public void setRetryButtonText(String buttonText) { retryButtonText = buttonText; }

	@Override
	public void onResponse(boolean success) {
		// nothing
	}

	@Override
	public void setTotalOfferCurrency(long offerCoins,
			long offerStars) {
		// nothing
	}

	@Override
	public void setServerTime(Date time) { }

	@Override
	public void setServerExperience(long experience) {
		PGConnector.getConfig().getExperienceHandler().setExperience(experience);
	}

	@Override
	public void setServerMessage(String content, final String optionalTitle, final String optionalUrl) {
		showServerMessage(content, optionalTitle, optionalUrl);
	}
	
	public void showServerMessage(final String message, final String optionalTitle, final String optionalUrl) {
		// A Cancel button appears only when there is a URL to open, since without one OK just
		// dismisses.
		boolean showCancelButton = (optionalUrl != null) && (optionalUrl.length() != 0);
		final MessageDialog messageDialog =
			new MessageDialog(activity, showCancelButton)
		{
			@Override
			public String getTitleText() {
				if (optionalTitle == null || optionalTitle.length() == 0) {
					return super.getTitleText();
				}
				
				return optionalTitle;
			}
			
			@Override
			public String getMessageText() {
				return message;
			}

			@Override
			protected void onOkClicked() {
				// With a URL, OK navigates instead of dismissing.
				if ((optionalUrl != null) && (optionalUrl.length() != 0)) {
					goToUrl(optionalUrl);
				} else {
					dismiss();
				}
			}
		};
		// Showing fails with BadTokenException when the activity's window can no longer host a
		// dialog; the message is then dropped.
		try {
			messageDialog.show();
		} catch (WindowManager.BadTokenException bte) {
			PGLog.d(LOG_TAG, "Server Message not shown: " + bte);
		}
	}

	public void goToUrl(String url) {
		// These two values are commands, not web addresses: "showfriendreferral" does nothing and
		// "showOfferwall" opens the offer wall. Any other non-empty string is opened with
		// ACTION_VIEW.
		if ("showfriendreferral".equals(url)) {
			return;
		} else if ("showOfferwall".equals(url)) {
			new OfferWallDialog(activity).show();
		} else if ((url != null) && (url.length() > 0)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void setFullScreenAd(String adPageUrl) {
		showFullScreenAd(adPageUrl);
	}

	public void showFullScreenAd(String adPageUrl) {
		try {
			new FullScreenAd(activity, adPageUrl).show();
		} catch (WindowManager.BadTokenException bte) {
			PGLog.d(LOG_TAG, "FullScreen Ad not shown: " + bte);
		}
	}

	@Override
	public void promptForRetry(final Runnable retryAction) {
		showRetryDialog(retryAction);
	}

	/**
	 * Returns the dialog so that subclasses can change it after it is shown.
	 */
	protected AlertDialog showRetryDialog(final Runnable retryAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(retryDialogText)
			.setCancelable(exitOnCancelledRetry)
			.setPositiveButton(retryButtonText, new OneShotClickListener(){
				@Override
				protected void clickHandler(DialogInterface dialog) {
					retryAction.run();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Runs only when the dialog is cancelled, which setCancelable allows only when
					// exitOnCancelledRetry is true.
					activity.finish();
				}
			});

		AlertDialog dialog = builder.create();
		// Stops outside touches from cancelling, so leaving without retrying can happen only
		// through the cancel path above.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	@Override
	public void onSetupComplete() {
	}
}
