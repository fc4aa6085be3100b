/*
 * Runs clickHandler at most once per listener instance, whether triggered by a dialog button, a
 * view click or a dialog cancel; the flag is never reset, so whichever event arrives first wins.
 */
package com.vallalix.android.publishing.ui;

import android.content.DialogInterface;
import android.view.View;

public abstract class OneShotClickListener implements
  DialogInterface.OnClickListener,
  DialogInterface.OnCancelListener ,
  View.OnClickListener {

  private boolean alreadyCalledClickHandler;

  protected abstract void clickHandler(DialogInterface dialogInterface);

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    callHandler(dialogInterface);
  }

  @Override
  public final void onClick(View view) {
    // View clicks pass null to clickHandler, so subclasses cannot rely on the dialog argument.
    callHandler();
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    callHandler(dialogInterface);
  }

  private void callHandler() {
    callHandler(null);
  }

  private void callHandler(DialogInterface dialogInterface)  {
    if(!alreadyCalledClickHandler) {
      alreadyCalledClickHandler = true;
      clickHandler(dialogInterface);
    }
  }
}
