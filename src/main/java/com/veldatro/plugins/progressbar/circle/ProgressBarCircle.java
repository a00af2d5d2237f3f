/*
 * Draws a spinning indicator: an image decoded from bytes is scaled to the screen and turned a
 * little on each frame, and an optional second image is drawn unrotated over it at the same spot.
 * The constructors decode and resize, resetPosition places the bitmaps through the base class, and
 * drawProgressBar starts the base redraw loop whose invalidations drive onDraw.
 */
package com.veldatro.plugins.progressbar.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Circular progress bar with a rotating bitmap and an optional
 * non-rotating bitmap drawn over it.
 * 
 */
public class ProgressBarCircle extends RGProgressBarView implements RGDebugTags {

	private Matrix matrixProgressBar;
	private Bitmap bitmapRotate , bitmapNotRotate;

	private float rotateDegrees;
	private float progressBarCenterX;
	private float progressBarCenterY;
	private int padding = 5;
	/**
	 * Static, so all instances share the last decoded rotating width, which also sizes the second
	 * image.
	 */
	private static int baseBitmapRotateWidth;

	public ProgressBarCircle(Context context, byte[] rotateByte) {
		super(context);
		matrixProgressBar = new Matrix();

		bitmapRotate = BitmapFactory.decodeByteArray(rotateByte,0 , rotateByte.length);
		RGPluginsLog.importantLog("RG_Utils: ","First Image Loaded Successfully, Height:" + bitmapRotate.getHeight());
		// Must be set before resizing, since resizeProgressBarImage reads it.
		baseBitmapRotateWidth = bitmapRotate.getWidth();

		padding  = (int)getScaledWidth(padding);
		bitmapRotate = resizeProgressBarImage(bitmapRotate ,context );

		this.progressBarCenterX = bitmapRotate.getWidth() / 2.0f;
		this.progressBarCenterY = bitmapRotate.getHeight() / 2.0f;
	}

	public ProgressBarCircle(Context context, byte[] rotateImageData, byte[] notRotateImageData) {
		// first image rotates, second is drawn over it without rotation
		this(context, rotateImageData);

		bitmapNotRotate = BitmapFactory.decodeByteArray(notRotateImageData,0 , notRotateImageData.length);
		RGPluginsLog.importantLog("RG_Utils: ","Second Image Data Rotate Loaded Successfully, Height:" + bitmapNotRotate.getHeight());

		bitmapNotRotate = resizeProgressBarImage(bitmapNotRotate ,context);
	}

	@Override
	public void resetPosition(String position, int padding) {
		setPosition(bitmapRotate, position, padding);
	}
	@Override
	public void drawProgressBar() {
		startRedrawLoop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			if(shouldDraw){

				matrixProgressBar.reset();
				// Rotate about the bitmap's own centre before moving it to bitmapLeft/bitmapTop;
				// in the other order the pivot would sit near the screen origin.
				matrixProgressBar.postRotate(rotateDegrees, progressBarCenterX, progressBarCenterY); 
				matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);
				canvas.drawBitmap(bitmapRotate, matrixProgressBar, paintBitmap);
				if(bitmapNotRotate!=null){
					canvas.drawBitmap(bitmapNotRotate, bitmapLeft, bitmapTop, paintBitmap);
				}
				// At 4 degrees per frame a full turn takes 90 frames, about 1.8 s at the loop's 20
				// ms pace.
				rotateDegrees +=4;
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Performs the Scaling of the Bitmap by current Screen size.
	 * 
	 * @param bitmap
	 * @param context
	 * @return Bitmap
	 */
	private Bitmap resizeProgressBarImage(Bitmap bitmap, Context context) {
		// Both sides use the rotating image's original width, so either image becomes a square; a
		// 200-wide image with a width factor of 2.0 becomes 400x400.
		return Bitmap.createScaledBitmap(bitmap,
				(int) getScaledWidth(baseBitmapRotateWidth), (int) getScaledWidth(baseBitmapRotateWidth), true);
	}
}
