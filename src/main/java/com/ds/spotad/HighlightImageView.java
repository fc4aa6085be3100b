/*
 * Tints the background and the image with translucent white while the view is pressed, and removes
 * the tint on release. The filter is recomputed every time the drawable state changes; a missing
 * background or image is skipped.
 */
package com.ds.spotad;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that lightens its background and image while it is pressed.
 */
public final class HighlightImageView extends ImageView {
	private static final int HIGHLIGHT = 0x66FFFFFF;

	public HighlightImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		for (Drawable drawable : new Drawable[] { getBackground(), getDrawable() }) {
			if (drawable == null) {
				continue;
			}
			if (isPressed()) {
				drawable.setColorFilter(HIGHLIGHT, PorterDuff.Mode.SRC_ATOP);
			} else {
				drawable.clearColorFilter();
			}
		}
	}
}
