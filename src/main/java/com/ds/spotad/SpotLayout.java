/*
 * Builds a full-screen overlay in code. A transparent layer fills the parent, and a centered
 * square content area, 75% of the shorter screen side, stacks a ViewFlipper over a hidden
 * AdImageView. A close button overlaps the square's top-right corner, and a page indicator sits
 * just above its top edge. Each view gets a fixed id so the relative rules can anchor to the
 * content area and other code can look the views up. The images come from
 * AppUtils.loadCachedDrawable, which can unpack the bundled archive on first use.
 */
package com.ds.spotad;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public final class SpotLayout extends RelativeLayout {

	private int screenWidth;
	private int screenHeight;
	
	public SpotLayout(Context context) {

		super(context);

		init(context);

	}
	
	private void init(final Context context) {
		int size = 0;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// Screens reporting a width of 320 px or less have both sides multiplied by density and
		// rounded up. At density 1.5, 320 becomes 480.
		if (screenWidth <= 320) {
			screenWidth = (int) Math.ceil(screenWidth * density);
			screenHeight = (int) Math.ceil(screenHeight * density);
		}
		// For example, a 720x1280 screen gives 720 * 0.75 = 540 px per side.
		size = (int) ((screenWidth < screenHeight ? screenWidth : screenHeight) * 0.75);
		
		setGravity(Gravity.CENTER);
		
		LinearLayout transparent_bg = new LinearLayout(context);
		transparent_bg.setId(0x08765406);
		transparent_bg.setBackgroundColor(Color.TRANSPARENT);
		addView(transparent_bg,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams contentLayout_params = new RelativeLayout.LayoutParams(size, size);
		contentLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout contentLayout = new RelativeLayout(context);
		// Other children refer to this id through ALIGN_TOP and ALIGN_RIGHT, so it must match the
		// ids used in those rules.
		contentLayout.setId(0x08765407);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);
		addView(contentLayout, contentLayout_params);
		
		
		
		ViewFlipper flipper = new ViewFlipper(context);
		flipper.setId(0x08765400);
		RelativeLayout.LayoutParams flipper_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(flipper,flipper_params);
		
		AdImageView adImageView = new AdImageView(context);
		adImageView.setId(0x08765403);
		adImageView.setVisibility(View.GONE);
		// Shares the flipper's full-size params, so both fill the content area; it starts GONE.
		contentLayout.addView(adImageView, flipper_params);
		
		
		HighlightImageView closebtn = new HighlightImageView(context);
		closebtn.setId(0x08765401);	
		closebtn.setBackgroundDrawable(AppUtils.loadCachedDrawable(context, "dtop_closebtn.png"));
		
		int closebtn_sizepx =  AppUtils.dipToPx(context, 29);
		int closeBtnMargin = AppUtils.dipToPx(context, 10);
		
		RelativeLayout.LayoutParams closebtn_params = new RelativeLayout.LayoutParams(closebtn_sizepx,closebtn_sizepx);
		closebtn_params.addRule(RelativeLayout.ALIGN_RIGHT,0x08765407); 
		closebtn_params.addRule(RelativeLayout.ALIGN_TOP,0x08765407);
		// Negative margins push the 29 dip button 10 dip beyond the square's top and right edges
		// so it overlaps the corner.
		closebtn_params.topMargin = -closeBtnMargin;
		closebtn_params.rightMargin = -closeBtnMargin;
		addView(closebtn, closebtn_params);
		
		PageIndicatorView pageindicator = new PageIndicatorView(context);
		int pageIndicatorHeight = AppUtils.dipToPx(context, 10);
		pageindicator.setDrawables(AppUtils.loadCachedDrawable(context, "page_normol.png"), AppUtils.loadCachedDrawable(context, "page_selecte_orange.png"));
		pageindicator.setId(0x08765402);
		pageindicator.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams pageindicator_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,pageIndicatorHeight);
		pageindicator_params.addRule(RelativeLayout.ALIGN_TOP,0x08765407);
		pageindicator_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A -20 dip top margin with a 10 dip height places the indicator in the band from 20 dip
		// to 10 dip above the square's top edge.
		pageindicator_params.topMargin = -AppUtils.dipToPx(context, 20);
		addView(pageindicator,pageindicator_params);
	
	}
}
