package com.veldatro.plugins.progressbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldatro.plugins.progressbar.monstertruck.ProgressBarView_MT;
import com.veldatro.plugins.progressbar.shadowstrike2.ProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Static entry point holding at most one progress bar view. The first call that yields a view
 * wins, and later setImagesAndLayout calls are ignored.
 */
public class RGProgressBar implements RGDebugTags {

	private static RGProgressBarView progressBarView;

	/**
	 * The delayed removal of the last hide, cancelled by a show that comes before it runs.
	 */
	private static Runnable removeProgressBarView;

	private enum GameName {
		Drones2, Hotel_Transylvania_2 , MonsterTrucks, NONE;
	}
	/**
	 * Builds the view only while none exists. If the game name maps to no view, progressBarView
	 * stays null, and a later call can try again.
	 */
	public static void setImagesAndLayout(Context context ,String gameName , byte[] imageByte) {
		if(progressBarView == null){
			RGPluginsLog.importantLog("RG_ProgressBar","Initializing ProgressBar View Start, gameName:"+ gameName);
			progressBarView  = getView(context,gameName,imageByte);
		}
	}

	public static void setImagesAndLayout(Context context ,String gameName , byte[] imageByte, byte[] backgroundImageByte) {
		if(progressBarView == null){
			RGPluginsLog.importantLog("RG_ProgressBar","Initializing ProgressBar View Start, gameName:"+ gameName);
			progressBarView = getView(context,gameName,imageByte, backgroundImageByte);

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
		// The running flag is a static of RGProgressBarView, so it is shared with every other
		// progress bar entry point.
		if((progressBarView != null) && (RGProgressBarView.isProgressBarRunning)){
			RGPluginsLog.importantLog("RG_ProgressBar", "Progress Bar is already running");
			return;
		}
		RGPluginsLog.importantLog("RG_ProgressBar", "Start Showing Progress bar");
		RGProgressBarView.isProgressBarRunning = true;

		((Activity) context).runOnUiThread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {

                final ViewGroup viewGroup = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
				// A removal still pending from a hide would take away the bar shown now.
				viewGroup.removeCallbacks(removeProgressBarView);
				// A view can have only one parent, so it is added only when absent. A repeated
				// show just repositions the view and restarts drawing.
				if (viewGroup.indexOfChild(progressBarView) < 0) {
                    viewGroup.addView(progressBarView);
				}
				// Position is set before the redraw loop starts, so the first frame is already in
				// place.
				progressBarView.resetPosition(position, padding );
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

			final ViewGroup layout = ((ViewGroup)((Activity) context).getWindow().getDecorView());

			if (progressBarView != null) {
				// Clearing shouldDraw first ends the redraw loop. The view is then removed from
				// the content view 100 ms later, on that view's handler.
				stopProgressBar();
				final ViewGroup layoutDelayed = layout.findViewById(android.R.id.content);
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
			// Any failure here, such as a context that is not an Activity, is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Stop Animation
	 * 
	 */
	private static void stopProgressBar() {
		progressBarView.shouldDraw = false;
		RGProgressBarView.isProgressBarRunning = false;
	}

	/**
	 * Returns the progress bar view for the given game name.
	 * 
	 * @param context
	 * @param gameName
	 * @param imageBytes
	 * @return the relevant view of the game, or null if the game has none
	 */
	private static RGProgressBarView getView(Context context, String gameName, byte[]...imageBytes) {

		GameName gameName_;
		try{
			// The match is case-sensitive. A null or unknown name makes valueOf throw, and it
			// falls back to NONE; "drones2" also becomes NONE.
			gameName_ = GameName.valueOf(gameName);
		}catch(Exception e) {
			gameName_ = GameName.NONE;
		}
		RGProgressBarView view = null;

		switch (gameName_) {

		// Hotel_Transylvania_2 and NONE both leave the view null.
		case Hotel_Transylvania_2:
			break;

		case Drones2:
			view = new ProgressBarView(context , imageBytes);
			break;

		case MonsterTrucks:
			view = new ProgressBarView_MT(context , imageBytes);
			break;
		case NONE:
			break;
		}
		
		return view;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getRealSize exists only from API 17 (JELLY_BEAN_MR1), hence the version check and the
		// NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			printLog("getScreenWidth->>API is 17");
			display.getRealSize(size);
			return size.x;
		} else {
			printLog("API is less than 17");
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
