/*
 * Base for simple alert dialogs whose subclasses supply the message and may override the title and
 * the OK and Cancel callbacks. onCreate sets title, cleaned message and buttons before the parent
 * builds the alert, and each button dismisses the dialog after its callback runs.
 */
package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class MessageDialog extends AlertDialog {
  protected Activity activity;

  private final boolean showCancel;

  /**
   * Replaces each <br>, <br/> or <BR /> tag, ignoring case, with a newline and trims the ends,
   * e.g. "Hi<BR/>there<br> " becomes "Hi\nthere".
   */
  public static String cleanMessageText(String messageText) {
    return messageText.replaceAll("(?i)<br\\s*/?>", "\n").trim();
  }

  public abstract String getMessageText();

  public MessageDialog(Activity activity, boolean showCancel) {
    super(activity) ;
    this.showCancel = showCancel;
    // Touching outside does not close the dialog, so it ends through its buttons or the back key.
    this.setCanceledOnTouchOutside(false);
    this.activity = activity;
  }

  public String getTitleText() {
    return "Message";
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      return true; // do not pass menu button press to dialog.
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTitle(getTitleText());
    setMessage(cleanMessageText(getMessageText()));
    setupOkButton();
    setupCancelButton();
    super.onCreate(savedInstanceState);
  }

  private void setupOkButton() {
    String okText = activity.getResources().getString(android.R.string.ok);
    // The handler runs at most once per 500 ms, so a quick double tap does not call onOkClicked
    // twice.
    setButton(okText, new TimeDelayedClickListener() {
      @Override
      public void clickHandler() {
        onOkClicked();
        dismiss();
      }
    });
  }

  private void setupCancelButton() {
    if(showCancel) {
      String cancelText = activity.getResources().getString(android.R.string.cancel);
      // This handler fires only once for the life of the listener.
      setButton2(cancelText, new OneShotClickListener() {
        @Override
        protected void clickHandler(DialogInterface dialogInterface) {
          onCancelClicked();
          dismiss();
        }
       });
    }
  }

  protected void onOkClicked() {}

  protected void onCancelClicked() {}
}
