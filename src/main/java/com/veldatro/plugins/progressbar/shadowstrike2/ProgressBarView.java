/*
 * Decodes one or two images from byte arrays, scales each to the current screen, and on each draw
 * pass paints the optional background and then the first image turned about its own centre and
 * centred on that background. resetPosition places the whole bar through the base class's
 * setPosition, which fills bitmapLeft and bitmapTop for onDraw. drawProgressBar only starts the
 * base class's redraw loop, and onDraw paints nothing while shouldDraw is false. The turn advances
 * 4 degrees with every onDraw call.
 */
package com.veldatro.plugins.progressbar.shadowstrike2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Drones2 progress bar: an image turning about its own center, drawn centered on an optional
 * background.
 */
public class ProgressBarView extends RGProgressBarView implements RGDebugTags {

	private Matrix matrixProgressBar;
	private Bitmap bitmapImage , bitmapBackground;

	private float rotateDegrees;

	/**
	 * imageBytes[0] is the turning image, imageBytes[1], when given, the background.
	 */
	public ProgressBarView(Context context, byte[]... imageBytes) {
		super(context);
		matrixProgressBar = new Matrix();

		// If the bytes cannot be decoded, BitmapFactory returns null, and the height read in the
		// log line below then throws.
		bitmapImage = BitmapFactory.decodeByteArray(imageBytes[0],0 , imageBytes[0].length);
		RGPluginsLog.importantLog("RG_Utils: ","First Image Loaded Successfully, Height:" + bitmapImage.getHeight());
		bitmapImage = resizeProgressBarImage(bitmapImage);

		// Only index 1 is read as the background, so any further arrays are ignored.
		if(imageBytes.length > 1){
			bitmapBackground = BitmapFactory.decodeByteArray(imageBytes[1],0 , imageBytes[1].length);
			RGPluginsLog.importantLog("RG_Utils: ","Background Image Loaded Successfully, Height:" + bitmapBackground.getHeight());
			bitmapBackground = resizeProgressBarImage(bitmapBackground);
		}
	}

	@Override
	public void resetPosition(String position, int padding) {
		// When a background exists, its size drives the placement, because the turning image is
		// later centred inside it.
		setPosition(bitmapBackground != null ? bitmapBackground : bitmapImage, position, padding);
	}

	@Override
	public void drawProgressBar() {
		startRedrawLoop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			if(shouldDraw){

				float imageLeft = bitmapLeft;
				float imageTop = bitmapTop;
				if(bitmapBackground != null){
					canvas.drawBitmap(bitmapBackground, bitmapLeft, bitmapTop, paintBitmap);
					// With an 88x195 background and a 59x130 image, the offsets are (88-59)/2 =
					// 14.5 and (195-130)/2 = 32.5.
					imageLeft += (bitmapBackground.getWidth() - bitmapImage.getWidth()) / 2.0f;
					imageTop += (bitmapBackground.getHeight() - bitmapImage.getHeight()) / 2.0f;
				}
				// post calls add to the matrix, so it is cleared each frame; otherwise turns and
				// shifts would pile up.
				matrixProgressBar.reset();
				// The image turns about its own centre before it is shifted into place, so it
				// spins on the spot; swapping the two steps would turn it about the screen point
				// instead.
				matrixProgressBar.postRotate(rotateDegrees, bitmapImage.getWidth() / 2.0f, bitmapImage.getHeight() / 2.0f);
				matrixProgressBar.postTranslate(imageLeft, imageTop);
				canvas.drawBitmap(bitmapImage, matrixProgressBar, paintBitmap);
				// The angle is never wrapped, so 90 drawn frames make one full turn.
				rotateDegrees +=4;
			}

		}catch(Exception e){
			// A failing frame is logged and skipped, and the angle does not advance if the failure
			// came before the increment.
			e.printStackTrace();
		}
	}

	/**
	 * Scales the bitmap by the current screen size.
	 */
	private Bitmap resizeProgressBarImage(Bitmap bitmap) {
		// Sizes are cut to int: on a 320x470 screen, a 200x200 image becomes 59x130.
		return Bitmap.createScaledBitmap(bitmap,
				(int) getScaledWidth(bitmap.getWidth()), (int) getScaledHeight(bitmap.getHeight()), true);
	}
}
