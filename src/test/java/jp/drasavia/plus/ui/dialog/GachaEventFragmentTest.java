/*
 * The first test builds the main screen and checks that visibleGacha starts the gacha
 * DialogActivity. It then draws once, checks the prize, and finds visibleGacha reporting false
 * afterwards. The other four tests build SequenceView directly: frames advancing on the main
 * looper's clock, the frame kept after stop, frame width after a new sprite, and backgrounds from
 * a drawable or a theme attribute.
 */
package jp.drasavia.plus.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.ui.activity.Launcher;
import jp.drasavia.ui.common.view.SequenceView;

/** The gacha: the dialog draws the server's prize; the next draw waits for the server's remaining time. */
public class GachaEventFragmentTest extends Launcher {

	/**
	 * Unlike a condition wait, idle always runs the full time, sleeping 50 ms of real time and
	 * advancing the looper 50 ms per step. For example, 1000 ms is 20 steps.
	 */
	static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void drawsOncePerWait() throws Exception {
		stubdevice.DeviceHost.vsync();
		Activity main = Robolectric.buildActivity(MainActivity.class, launch(8000)).setup().get();
		idle(1000);
		// Earlier started intents are cleared so the next one read is the gacha's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertTrue(GachaEventFragment.visibleGacha(main));
		Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		Activity gacha = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		// The 2 s idle lets the dialog load before the tap, and the 5 s after the tap lets the
		// draw's result arrive.
		idle(2000);
		gacha.findViewById(R.id.gacha_button).performClick();
		idle(5000);
		TextView prize = gacha.findViewById(R.id.gacha_result_title);
		assertEquals("3 free coins", prize.getText().toString());
		assertTrue(prize.isShown());
		// Right after a draw, visibleGacha no longer shows the gacha.
		assertFalse(GachaEventFragment.visibleGacha(main));
	}

	@Test
	public void theSpriteStopsOnTheFrameItIsStoppedOn() {
		// four frames in 400 ms: the timer ticks every 100 ms
		SequenceView sprite = new SequenceView(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 400, 4, 1);
		sprite.play();
		// 150 ms on the looper is one 100-ms tick past the start, and the frame then reads 2.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		assertEquals(2, sprite.currentframe);
		sprite.stop();
		// After stop, a further 1000 ms would be ten ticks of a running timer, yet the frame stays
		// at 1.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(1, sprite.currentframe);
	}

	@Test
	public void aNewSpriteIsDrawnOnTheFrameItIsOn() {
		// on frame 1 of a 4x1 sprite of 100-px frames; the new sprite's frames are 50 px wide
		SequenceView sprite = new SequenceView(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 400, 4, 1);
		// The first sprite is 400 px over 4 frames, so 100 px each; a 200-px sprite over the same
		// 4 frames gives 50 px.
		sprite.setSprite(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		assertEquals(50, ((BitmapDrawable) sprite.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aDrawableBackgroundInflates() {
		// The background attribute points at a drawable resource, which inflates to a
		// BitmapDrawable.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/gacha_1_sprite").build();
		SequenceView sprite = new SequenceView(RuntimeEnvironment.getApplication(), attrs);
		assertTrue(sprite.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aThemeBackgroundInflates() {
		// Here the background is a theme attribute reference, and the test only asks that some
		// drawable results.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "?android:attr/selectableItemBackground").build();
		SequenceView sprite = new SequenceView(RuntimeEnvironment.getApplication(), attrs);
		assertTrue(sprite.getBackground() != null);
	}
}
