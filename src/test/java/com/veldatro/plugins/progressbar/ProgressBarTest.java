/*
 * Drives both managers through a game activity on Robolectric's default screen and checks the bar
 * each one adds to the content view. setUp clears the managers' static views and the shared
 * running flag through reflection, so each test starts with no bar. The tests place the bar, draw
 * frames into a 320x470 bitmap to compare pixels, and check the delayed removal after a hide.
 * shownBar waits for the redraw loop's shouldDraw flag before any frame is drawn.
 */
package com.veldatro.plugins.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.circle.ProgressBarCircle;
import com.veldatro.plugins.progressbar.circle.ProgressBarCircleManager;
import com.veldatro.plugins.progressbar.monstertruck.ProgressBarView_MT;
import com.veldatro.plugins.progressbar.shadowstrike2.ProgressBarView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the plug-in, called as a game's activity calls them, on Robolectric's 320x470 screen.
 * The 200x200 spinner scales to 59 px wide (320/1080) and 130 px high (470/720), the 300x300 disc
 * to 88x195.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarTest {

	private Activity activity;
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		// The managers keep their view in a static, which outlives a test.
		for (Class<?> manager : new Class<?>[] {RGProgressBar.class, ProgressBarCircleManager.class}) {
			// The field is looked up by name, so renaming it in either manager breaks every test
			// here.
			Field view = manager.getDeclaredField("progressBarView");
			view.setAccessible(true);
			view.set(null, null);
		}
		// The running flag is one static shared by both managers, so it is reset once.
		RGProgressBarView.isProgressBarRunning = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void stopRedrawLoops() {
		// A loop left running would hold AsyncTask's serial executor for the next tests.
		RGProgressBar.hideProgressBar(activity);
		// Both managers are hidden because a test may have shown either one.
		ProgressBarCircleManager.hideProgressBar(activity);
	}

	@Test
	public void drones2BarTurnsItsImageOnTheBackground() throws Exception {
		RGProgressBar.setImagesAndLayout(activity, "Drones2", image("spinner.png"), image("disc.png"));
		// The assertion below expects the Drones2 view to remain, so this second set, made once a
		// view exists, must not replace it.
		RGProgressBar.setImagesAndLayout(activity, "MonsterTrucks", image("spinner.png"));
		RGProgressBar.showProgressBar(activity, "right_bottom", 10);

		RGProgressBarView bar = shownBar();
		assertSame(ProgressBarView.class, bar.getClass());
		// Placed by the 88x195 background, the 59x130 image centred on it.
		assertEquals(320 - 88 - 10, bar.bitmapLeft);
		assertEquals(470 - 195 - 10, bar.bitmapTop);
		Bitmap first = frame(bar);
		// (266, 315) and (292, 362) both fall inside the image's rectangle, which spans x 236.5 to
		// 295.5 and y 297.5 to 427.5.
		assertEquals(Color.rgb(20, 40, 140), first.getPixel(222 + 44, 265 + 50));
		assertEquals(Color.rgb(255, 140, 0), first.getPixel(222 + 70, 265 + 97));
		// The frames differ because each onDraw turns the image 4 more degrees.
		assertFramesDiffer(first, frame(bar));
		hideRemovesAfter100ms(bar, false);
	}

	@Test
	public void monsterTrucksBarTurnsItsImage() throws Exception {
		RGProgressBar.setImagesAndLayout(activity, "MonsterTrucks", image("spinner.png"));
		RGProgressBar.showProgressBar(activity, "Left_Bottom", 5);

		RGProgressBarView bar = shownBar();
		assertSame(ProgressBarView_MT.class, bar.getClass());
		assertEquals(5, bar.bitmapLeft);
		// 470-130-5 = 335, with the 59x130 image and no background.
		assertEquals(470 - 130 - 5, bar.bitmapTop);
		assertFramesDiffer(frame(bar), frame(bar));
		hideRemovesAfter100ms(bar, false);
	}

	@Test
	public void gamesWithoutBarSetNoViewAndShowDoesNothing() throws Exception {
		// This show, and the one after the loop, each come before any view exists, which makes the
		// two "Please set images first" logs counted below.
		RGProgressBar.showProgressBar(activity, "center", 0);
		// The lowercase "drones2" is expected to set nothing, just as unknown names and null do.
		for (String game : new String[] {"Hotel_Transylvania_2", "Tetris", "drones2", null}) {
			RGProgressBar.setImagesAndLayout(activity, game, image("spinner.png"), image("disc.png"));
			assertFalse(game, RGProgressBar.isImagesAlreadyInitialized());
		}
		RGProgressBar.showProgressBar(activity, "center", 0);

		assertEquals(0, content.getChildCount());
		assertFalse(RGProgressBar.isProgressBarRunning());
		assertEquals(2, logs("Please set images first"));
		RGProgressBar.setImagesAndLayout(activity, "Drones2", image("spinner.png"));
		assertTrue(RGProgressBar.isImagesAlreadyInitialized());
	}

	@Test
	public void circleBarTurnsItsImageUnderTheStillOverlay() throws Exception {
		ProgressBarCircleManager.setImagesAndLayout(activity, image("spinner.png"), image("disc.png"));
		ProgressBarCircleManager.showProgressBar(activity, "left_top", 10);

		RGProgressBarView bar = shownBar();
		assertSame(ProgressBarCircle.class, bar.getClass());
		assertEquals(10, bar.bitmapLeft);
		assertEquals(10, bar.bitmapTop);
		Bitmap first = frame(bar);
		Bitmap second = frame(bar);
		// Both images are 59x59 squares: the overlay's disc covers the centre in every frame.
		assertEquals(Color.rgb(20, 40, 140), first.getPixel(10 + 29, 10 + 29));
		assertEquals(Color.rgb(20, 40, 140), second.getPixel(10 + 29, 10 + 29));
		// The pixel at (39, 60) is still inside the 59x59 square that starts at 10, yet it is
		// expected to stay transparent.
		assertEquals(Color.TRANSPARENT, first.getPixel(10 + 29, 10 + 50));
		assertFramesDiffer(first, second);
		hideRemovesAfter100ms(bar, true);
	}

	@Test
	public void runningFlagIsSharedAndRefusesASecondShowUntilHide() throws Exception {
		RGProgressBar.setImagesAndLayout(activity, "MonsterTrucks", image("spinner.png"));
		ProgressBarCircleManager.setImagesAndLayout(activity, image("spinner.png"));
		RGProgressBar.showProgressBar(activity, "left_top", 0);
		RGProgressBarView bar = shownBar();
		assertTrue(RGProgressBar.isProgressBarRunning());
		// The circle manager reports running although only RGProgressBar has shown, because the
		// flag is shared.
		assertTrue(ProgressBarCircleManager.isProgressBarRunning());

		RGProgressBar.showProgressBar(activity, "right_top", 0);
		ProgressBarCircleManager.showProgressBar(activity, "right_top", 0);
		assertEquals(2, logs("Progress Bar is already running"));
		assertEquals(1, content.getChildCount());
		// The refused shows neither add a view nor move the bar that is already shown.
		assertEquals(0, bar.bitmapLeft);

		RGProgressBar.hideProgressBar(activity);
		assertFalse(RGProgressBar.isProgressBarRunning());
		assertFalse(ProgressBarCircleManager.isProgressBarRunning());
		// After a hide through either manager, the other one can show.
		ProgressBarCircleManager.showProgressBar(activity, "right_top", 0);
		assertTrue(shownBar() instanceof ProgressBarCircle);
		assertTrue(RGProgressBar.isProgressBarRunning());
		ProgressBarCircleManager.hideProgressBar(activity);
	}

	@Test
	@Config(qualifiers = "w540dp-h480dp")
	public void screenSizeAndScalingFollowTheDisplay() throws Exception {
		assertEquals(540, RGProgressBar.getScreenWidth(activity));
		assertEquals(480, RGProgressBar.getScreenHeight(activity));
		assertEquals(540, ProgressBarCircleManager.getScreenWidth(activity));
		assertEquals(480, ProgressBarCircleManager.getScreenHeight(activity));

		ProgressBarCircleManager.setImagesAndLayout(activity, image("spinner.png"));
		// The factors are width/1080 and height/720: 100*540/1080 = 50 and 720*480/720 = 480.
		assertEquals(50f, RGProgressBarView.getScaledWidth(100), 0.001f);
		assertEquals(480f, RGProgressBarView.getScaledHeight(720), 0.001f);
	}

	@Test
	public void positionsIgnoreCaseKeepPaddingAndAnUnknownOneKeepsTheLastPlace() throws Exception {
		ProgressBarCircleManager.setImagesAndLayout(activity, image("spinner.png"));
		String[] positions = {"LEFT_TOP", "Right_Top", "center", "left_bottom", "right_bottom", "middle"};
		// The circle bar is 59x59: right 320-59-7 = 254, bottom 470-59-7 = 404, centre 130.5 and
		// 205.5 kept as 131 and 206; "middle" is unknown and repeats the last place.
		int[][] places = {{7, 7}, {254, 7}, {131, 206}, {7, 404}, {254, 404}, {254, 404}};

		for (int i = 0; i < positions.length; i++) {
			ProgressBarCircleManager.showProgressBar(activity, positions[i], 7);
			RGProgressBarView bar = shownBar();
			assertEquals(positions[i], places[i][0], bar.bitmapLeft);
			assertEquals(positions[i], places[i][1], bar.bitmapTop);
			ProgressBarCircleManager.hideProgressBar(activity);
			// Idling 100 ms lets the hidden bar be removed before the next show adds a new one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private byte[] image(String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			// A missing resource makes getResourceAsStream return null, so readAllBytes throws.
			return in.readAllBytes();
		}
	}

	/** The bar in the content view, once its redraw loop has started. */
	private RGProgressBarView shownBar() throws InterruptedException {
		RGProgressBarView bar = (RGProgressBarView) content.getChildAt(content.getChildCount() - 1);
		// Waits up to 200 x 10 ms = 2 s for the loop thread to set shouldDraw.
		for (int wait = 0; wait < 200 && !bar.shouldDraw; wait++) {
			Thread.sleep(10);
		}
		assertTrue(bar.shouldDraw);
		return bar;
	}

	private Bitmap frame(RGProgressBarView bar) {
		// The bitmap matches the 320x470 screen, so bitmapLeft and bitmapTop are pixel coordinates
		// in it.
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(frame));
		return frame;
	}

	private void assertFramesDiffer(Bitmap first, Bitmap second) {
		// sameAs compares size, config and every pixel.
		assertFalse(first.sameAs(second));
	}

	private void hideRemovesAfter100ms(RGProgressBarView bar, boolean circle) throws InterruptedException {
		// A show within the 100 ms keeps the bar; only the hide after it removes the bar.
		hide(circle);
		if (circle) {
			ProgressBarCircleManager.showProgressBar(activity, "left_top", 0);
		} else {
			RGProgressBar.showProgressBar(activity, "left_top", 0);
		}
		// The same object coming back shows that the show within the window reused the bar instead
		// of adding one.
		assertSame(bar, shownBar());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(content, bar.getParent());
		hide(circle);
		// shouldDraw drops at once on hide, while the view stays attached until the delay runs
		// out.
		assertFalse(bar.shouldDraw);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertSame(content, bar.getParent());
		// The 99 ms and 1 ms steps together pin the removal to exactly 100 ms after the hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertNull(bar.getParent());
	}

	private void hide(boolean circle) {
		if (circle) {
			ProgressBarCircleManager.hideProgressBar(activity);
		} else {
			RGProgressBar.hideProgressBar(activity);
		}
	}

	private int logs(String msg) {
		int count = 0;
		// Only lines under the "RG_ProgressBar" tag count, with the message matched exactly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RG_ProgressBar")) {
			if (item.msg.equals(msg)) {
				count++;
			}
		}
		return count;
	}
}
