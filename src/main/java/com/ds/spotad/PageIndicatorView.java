package com.ds.spotad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * The row of page dots under the spot popup; it keeps the normal and the selected dot.
 */
public final class PageIndicatorView extends LinearLayout {
	private Drawable normalDrawable;
	private Drawable selectedDrawable;

	public PageIndicatorView(Context context) {
		super(context);
	}

	/**
	 * Only stores the two dots; nothing is redrawn here.
	 */
	public void setDrawables(Drawable normal, Drawable selected) {
		this.normalDrawable = normal;
		this.selectedDrawable = selected;
	}
}
