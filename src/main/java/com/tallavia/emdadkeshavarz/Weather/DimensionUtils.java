package com.tallavia.emdadkeshavarz.Weather;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DimensionUtils {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
