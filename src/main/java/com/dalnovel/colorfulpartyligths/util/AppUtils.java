package com.dalnovel.colorfulpartyligths.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;

/**
 * View and intent helpers shared by the mode pages and the exit dialog.
 */
public final class AppUtils {

	static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Dalnovel";

	private AppUtils() {
	}

	/**
	 * A dark radial gradient, centred, of the given radius in pixels.
	 */
	public static void setRadialBackground(View view, int radius) {
		GradientDrawable gradient = new GradientDrawable();
		gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradient.setColors(new int[] {0xFF303030, 0xFF000000});
		gradient.setGradientRadius(radius);
		view.setBackground(gradient);
	}

	public static void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	public static void hideViews(View... views) {
		for (View view : views)
			hideView(view);
	}

	public static void showViews(View... views) {
		for (View view : views)
			view.setVisibility(View.VISIBLE);
	}

	public static void openDeveloperPage(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
	}
}
