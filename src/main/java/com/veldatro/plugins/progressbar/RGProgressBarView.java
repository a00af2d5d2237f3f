package com.veldatro.plugins.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import com.veldatro.plugins.utilities.RGPluginsLog;

/****
 * Base Class of the game specific ProgressBar views.
 */

public abstract class RGProgressBarView extends View {

	/**
	 * bitmapLeft defines left of the bitmap, bitmapTop defines top of the
	 * bitmap.
	 */
	public int bitmapLeft;
	public int bitmapTop;
	protected Paint paintBitmap;

	/**
	 * Actual dimensions of the BaseWidth
	 */
	private static int baseWidth = 1080;

	/**
	 * Actual dimensions of the BaseHeight
	 */
	private static int baseHeight = 720;
	
	/**
	 * Scale Factor For Width to modify width by current screen size
	 */
	private static float scaleFactorForWidth;
	
	/**
	 * Scale Factor For Height to modify height by current screen size
	 */
	private static float scaleFactorForHeight;

	/***
	 * Whether the progress bar is running.
	 */
	public static boolean isProgressBarRunning = false;
	
	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public RGProgressBarView(Context context) {
		super(context);

		// Scale factors are static, so each new view overwrites them for all views. For example, a
		// 1920x1080 screen gives 1920/1080 ≈ 1.78 and 1080/720 = 1.5.
		scaleFactorForWidth = getScaleFactorWidth(context, baseWidth);
		scaleFactorForHeight = getScaleFactorHeight(context , baseHeight);
		paintBitmap = new Paint();
		paintBitmap.setDither(true);
		paintBitmap.setAntiAlias(true);
		paintBitmap.setFilterBitmap(true);
	}

	/**
	 * @param context
	 * @param baseWidth
	 *            //Base width the scale factor is computed against
	 * @return scaleFactorByScreenSize
	 */
	protected float getScaleFactorWidth(Context context, int baseWidth) {
		// Float division. For example, 2160 / 1080 = 2.0, so 2.0 doubles every width designed for
		// 1080.
		float scaleFactorByScreenSizeWidth = (float)RGProgressBar.getScreenWidth(context) / baseWidth;
		RGProgressBar.printLog("baseWidth: "+ baseWidth+ ",ScreenWidth: "+ RGProgressBar.getScreenWidth(context) + ", ScaleFactorWidth: "+ scaleFactorByScreenSizeWidth);
		return scaleFactorByScreenSizeWidth;
	}

	/**
	 * 
	 * @param context
	 * @param baseHeight
	 *            //Base height the scale factor is computed against
	 * @return scaleFactorByScreenSize
	 */
	protected float getScaleFactorHeight(Context context, int baseHeight) {
		float scaleFactorByScreenSizeHeight = (float)RGProgressBar.getScreenHeight(context) / baseHeight;
		RGProgressBar.printLog("baseHeight: "+ baseHeight+ ",ScreenHeight: "+ RGProgressBar.getScreenHeight(context) + ", ScaleFactorHeight: "+ scaleFactorByScreenSizeHeight);
		return scaleFactorByScreenSizeHeight;
	}

	/**
	 * @param value
	 * @return value
	 */
	public static float getScaledHeight(float value) {
		// Returns 0 until some view has been constructed, because the factor starts at 0.
		return (value * scaleFactorForHeight);
	}

	/**
	 * @param value
	 * @return value
	 */
	public static float getScaledWidth(float value) {
		// Scales a value by the current width factor. For example, 100 at factor 2.0 gives 200.
		return (value * scaleFactorForWidth);
	}


	/**
	 * This Method set the Position of the ProgressBar on the screen.
	 * @param bitmap
	 * @param position
	 * @param padding
	 */
	public void setPosition(Bitmap bitmap, String position, int padding){
		RGPluginsLog.d("Progress Bar Position: "+ position);
		
		// Matching ignores case. An unknown position keeps the previous bitmapLeft and bitmapTop,
		// and a null position throws.
		switch(position.toLowerCase()){
		
		case "right_top":
			// Uses the full screen size, not the view size. For example, a 1920 screen, a 200 px
			// bitmap and padding 10 give left = 1710.
			bitmapLeft  = RGProgressBar.getScreenWidth(getContext())  - bitmap.getWidth()- padding ;
			bitmapTop  = padding;
			break;
			
		case "left_top":
			bitmapLeft  = padding;
			bitmapTop  = padding;
			break;
			
		case "center":
			// Integer division. For example, 1920/2 - 201/2 = 960 - 100 = 860.
			bitmapLeft  = RGProgressBar.getScreenWidth(getContext())/2 - bitmap.getWidth()/2;
			bitmapTop  = RGProgressBar.getScreenHeight(getContext())/2 - bitmap.getHeight()/2;
			break;
			
		case "left_bottom":
			bitmapLeft  = padding;
			bitmapTop  = RGProgressBar.getScreenHeight(getContext()) - bitmap.getHeight()- padding ;
			break;
			
		case "right_bottom":
			bitmapLeft  = RGProgressBar.getScreenWidth(getContext()) - bitmap.getWidth()- padding ;
			bitmapTop  = RGProgressBar.getScreenHeight(getContext()) - bitmap.getHeight()- padding ;
			break;
		
		}
	}
	
	/**
	 * Set true by the redraw loop and false by hide. While false, onDraw paints nothing.
	 */
	public boolean shouldDraw;

	/**
	 * Redraw loop that subclasses start from drawProgressBar().
	 */
	protected void startRedrawLoop() {
		// Runs on a background thread. postInvalidate may be called off the UI thread, and about
		// every 20 ms (≈50 frames/s) it requests a redraw until shouldDraw is cleared.
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				RGProgressBarView.this.shouldDraw = true;
				while (RGProgressBarView.this.shouldDraw) {
					try {
						Thread.sleep(20);
						RGProgressBarView.this.postInvalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Subclasses override onDraw and start the animation in drawProgressBar().
	 */

	public abstract void drawProgressBar();

	/**
	 * Called on the UI thread right before drawProgressBar.
	 */
	public abstract void resetPosition(String position, int padding);
}
