package com.ds.spotad;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of one ad in the spot popup.
 */
public final class AdImageView extends ImageView {

	/**
	 * Only the Context constructor exists, so this view cannot be inflated from XML.
	 */
	public AdImageView(Context context) {
		super(context);
	}
}
