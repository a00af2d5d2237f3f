/*
 * Runs the plug-in inside a Robolectric activity as a game would, choosing the named game's bar or
 * the circle bar from system properties. The run sets the images, shows the bar, steps the main
 * looper through ten frames, draws the decor view into a bitmap each time and saves the last one
 * as a PNG. It then calls show again, hides, and waits 150 ms. After each step, print reports the
 * initialized and running flags and whether a bar view sits in the content view.
 */
package com.veldatro.plugins.progressbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.circle.ProgressBarCircleManager;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: a full-screen activity calls the plug-in's static methods, on the device
 * that Robolectric stands in for. Its name keeps it out of the plain test run; see the README.
 * -Dimages=a.png[,b.png], -Dgame=NAME (without it, the circle bar), -Dposition, -Dpadding and
 * -Dscreenshot=out.png.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {

	private Activity activity;
	/**
	 * This is read once, and when it is null every later call goes to the circle manager.
	 */
	private String game = System.getProperty("game");

	@Test
	public void run() throws Exception {
		// Sends the plug-in's Android log lines to standard output, next to the == lines.
		ShadowLog.stream = System.out;
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The theme is set on the activity before setup creates it, so the full-screen, title-less
		// theme applies when the window is built.
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		activity = controller.setup().get();

		// Without -Dimages, getProperty returns null and split throws; names after the second are
		// ignored.
		String[] names = System.getProperty("images").split(",");
		byte[] image = Files.readAllBytes(Paths.get(names[0]));
		byte[] second = names.length > 1 ? Files.readAllBytes(Paths.get(names[1])) : null;
		// The four branches pick the one-image or two-image overload of the matching manager.
		if (game != null && second != null) {
			RGProgressBar.setImagesAndLayout(activity, game, image, second);
		} else if (game != null) {
			RGProgressBar.setImagesAndLayout(activity, game, image);
		} else if (second != null) {
			ProgressBarCircleManager.setImagesAndLayout(activity, image, second);
		} else {
			ProgressBarCircleManager.setImagesAndLayout(activity, image);
		}
		print("set");

		String position = System.getProperty("position", "center");
		// A padding value that is not a number makes parseInt throw before anything is shown.
		int padding = Integer.parseInt(System.getProperty("padding", "0"));
		show(position, padding);
		print("show " + position + " " + padding);
		// Lets the redraw loop run some frames. Robolectric draws no window, so each frame is drawn
		// here, as the display would, and the last one is the screenshot.
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout, which is the whole screen under the
		// full-screen theme.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 10; frame++) {
			// The real sleep gives the redraw loop's background thread time to run, and idleFor
			// advances the main looper's clock by 20 ms and runs the tasks due by then.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Clears the bitmap to transparent so each frame starts blank; only the tenth frame is
			// saved.
			shot.eraseColor(0);
			window.draw(new Canvas(shot));
		}
		String path = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + path + " " + shot.getWidth() + "x" + shot.getHeight());

		// The bar is still running here, so this second show is expected to be refused with an
		// "already running" log.
		show(position, padding);
		print("show again");
		if (game != null) {
			RGProgressBar.hideProgressBar(activity);
		} else {
			ProgressBarCircleManager.hideProgressBar(activity);
		}
		print("hide");
		// 150 ms is more than the 100 ms delay after which a hidden bar is removed, so the last
		// print shows whether it left the content view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		print("150 ms after hide");
	}

	private void show(String position, int padding) {
		if (game != null) {
			RGProgressBar.showProgressBar(activity, position, padding);
		} else {
			ProgressBarCircleManager.showProgressBar(activity, position, padding);
		}
	}

	private void print(String step) {
		boolean initialized = game != null ? RGProgressBar.isImagesAlreadyInitialized()
				: ProgressBarCircleManager.isImagesAlreadyInitialized();
		boolean running = game != null ? RGProgressBar.isProgressBarRunning()
				: ProgressBarCircleManager.isProgressBarRunning();
		ViewGroup content = activity.findViewById(android.R.id.content);
		boolean inContent = false;
		for (int i = 0; i < content.getChildCount(); i++) {
			// The flag is set if any child of the content view is a bar view.
			inContent |= content.getChildAt(i) instanceof RGProgressBarView;
		}
		System.out.println("== " + step + ": initialized " + initialized + ", running " + running
				+ ", in content view " + inContent);
	}
}
