/*
 * Keeps one circle progress view in static state and attaches it to an Activity's content layout
 * on demand. setImagesAndLayout must run before showProgressBar, which otherwise only logs and
 * returns. Show sets the running flag, then on the UI thread cancels any pending removal, adds the
 * view if absent, positions it and starts the redraw loop. Hide clears the flags at once and
 * removes the view 100 ms later. The running flag is a static of RGProgressBarView, so it is
 * shared with RGProgressBar as well.
 */
package com.veldatro.plugins.progressbar.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldatro.plugins.progressbar.RGProgressBar;
import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

public class ProgressBarCircleManager implements RGDebugTags {

	/**
	 * Once set it is never replaced, so later setImagesAndLayout calls are ignored.
	 */
	private static RGProgressBarView progressBarView;

	/**
	 * The delayed removal of the last hide, cancelled by a show that comes before it runs.
	 */
	private static Runnable removeProgressBarView;

	public static void setImagesAndLayout(Context context , byte[] imageByte) {
		if(progressBarView == null){
			RGPluginsLog.importantLog("RG_ProgressBar","Initializing ProgressBar View Start");
			progressBarView  = new ProgressBarCircle(context, imageByte);
		}
	}

	/**
	 * imageByte is the rotating image and mainImageByte is drawn unrotated over it.
	 */
	public static void setImagesAndLayout(Context context, byte[] imageByte, byte[] mainImageByte) {
		if(progressBarView == null){
			RGPluginsLog.importantLog("RG_ProgressBar","Initializing ProgressBar View Start");
			progressBarView = new ProgressBarCircle(context, imageByte, mainImageByte);

		}
	}

	public static boolean isImagesAlreadyInitialized() {
		return progressBarView != null;
	}

	/**
	 * 
	 * @param context
	 *            Activity Context
	 * @param position
	 *            Should be Left_Top, Center, Right_Top, Left_Bottom,
	 *            Right_Bottom
	 * @param padding
	 *            - Padding from the screen edges
	 */
	public static void showProgressBar(final Context context,
									   final String position, final int padding) {

		if(progressBarView == null){
			RGPluginsLog.importantLog("RG_ProgressBar", "Please set images first");
			return;
		}
		// Because the flag is shared, a bar running from RGProgressBar also blocks this call.
		if((progressBarView != null) && (RGProgressBarView.isProgressBarRunning)){
			RGPluginsLog.importantLog("RG_ProgressBar", "Progress Bar is already running");
			return;
		}
		RGPluginsLog.importantLog("RG_ProgressBar", "Start Showing Progress bar");
		// Set before posting, so a second call made before the Runnable runs is already turned
		// away.
		RGProgressBarView.isProgressBarRunning = true;

		((Activity) context).runOnUiThread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {

				final ViewGroup viewGroup = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
				// A removal still pending from a hide would take away the bar shown now.
				viewGroup.removeCallbacks(removeProgressBarView);
				// After a show cancels a pending removal the view is still attached, and adding a
				// view that already has a parent throws.
				if (viewGroup.indexOfChild(progressBarView) < 0) {
					viewGroup.addView(progressBarView);
				}
				progressBarView.resetPosition(position, padding );
				// Starts the background loop, which sets shouldDraw back to true.
				progressBarView.drawProgressBar();
			}
		});
	}

	/**
	 * Stops the animation and removes the view from the content layout
	 * after a short delay.
	 *
	 * @param context
	 */
	public static void hideProgressBar(final Context context) {

		try {

			// The cast needs an Activity; any other context throws, and the catch below only
			// prints it.
			final ViewGroup layout = ((ViewGroup)((Activity) context).getWindow().getDecorView());

			if (progressBarView != null) {
				// Clears both flags at once, so a show issued within the 100 ms is accepted and
				// cancels this removal.
				stopProgressBar();
				final ViewGroup layoutDelayed = layout.findViewById(android.R.id.content);
				// Stored in the field so the next show can cancel it; only the latest scheduled
				// removal is kept.
				layoutDelayed.postDelayed(removeProgressBarView = new Runnable() {
					@Override
					public void run() {
						if (layoutDelayed != null && progressBarView != null) {
							layoutDelayed.removeView(progressBarView);
						}
					}
				}, 100);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop Animation
	 * 
	 */
	private static void stopProgressBar() {
		// The loop thread checks shouldDraw after each 20 ms sleep, so it stops within one more
		// invalidation.
		progressBarView.shouldDraw = false;
		RGProgressBarView.isProgressBarRunning = false;
	}

	/**
	 * Returns the circle progress bar view.
	 * 
	 * @param context
	 * @param gameName
	 * @param rotateImageBytes
	 * @param notRotateImageBytes
	 * @return the circle progress bar view
	 */
	private static RGProgressBarView getView(Context context, String gameName, byte[] rotateImageBytes, byte[] notRotateImageBytes) {

		// gameName is not read; this always builds the two-image circle.
		return new ProgressBarCircle(context, rotateImageBytes, notRotateImageBytes);
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// From API 17 getRealSize gives the full display including system bars; older versions
		// fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			RGProgressBar.printLog("getScreenWidth->>API is 17");
			display.getRealSize(size);
			return size.x;
		} else {
			RGProgressBar.printLog("API is less than 17");
			return display.getWidth();
		}
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
			return size.y;
		} else {
			return display.getHeight();
		}
	}

	/**
	 * @return true if ProgressBar is running
	 */
	public static boolean isProgressBarRunning(){
		return RGProgressBarView.isProgressBarRunning;
	}

	public static void printLog(String logString) {
		RGPluginsLog.d("RG_Utils: ", logString);
	}

}
