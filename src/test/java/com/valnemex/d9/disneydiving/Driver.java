package com.valnemex.d9.disneydiving;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Plays the game as a user does: starts the launcher activity, sends keys to it and waits for
 * the game's states while the main looper runs its messages.
 */
public class Driver {
	/** The music track that a raw id names, as playMusic opens it. */
	public static DataSource music(int rawId) {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://com.valnemex.d9.disneydiving/" + rawId));
	}

	public static DisneyDivingActivity start() {
		for (int id = R.raw.loader_game; id <= R.raw.loader_ready; id++) {
			ShadowMediaPlayer.addMediaInfo(music(id), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		return Robolectric.buildActivity(DisneyDivingActivity.class).setup().get();
	}

	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier state) {
		long end = System.currentTimeMillis() + 90000;
		while (!state.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the game did not reach the state in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	public static boolean played(Activity activity, int rawId) {
		SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
		return shadowOf(soundPool).wasResourcePlayed(rawId);
	}

	/** OK on the loader's start button, then wait for "按OK开始". */
	public static void toPrompt(final DisneyDivingActivity activity) {
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		final GameSurfaceView game = activity.gameView;
		waitFor(() -> game.menu != null && game.menu.clockIndex == 3 && DivConstant.state == 2
				&& game.donald.holdStandThread != null && game.donald.holdStandThread.flag);
	}

	/** From the prompt: jump and stop the first dial, which starts its action. */
	public static void toAction(DisneyDivingActivity activity) {
		final GameSurfaceView game = activity.gameView;
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> game.dial.ifPlayDial);
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** From the prompt: jump, stop the first dial, and wait for the score board. */
	public static void toResult(DisneyDivingActivity activity) {
		toAction(activity);
		// The jump thread sets the result state before it saves the score, so it is let finish.
		waitFor(() -> DivConstant.state == DivConstant.STATE_OVER && !activity.gameView.donald.jumpThread.isAlive());
	}

	/** From the start: one jump, then the result toolbar with 继续 selected. */
	public static void toToolbar(DisneyDivingActivity activity) {
		toPrompt(activity);
		toResult(activity);
		DivConstant.MENU_INDEX = DivConstant.MENU_CONTINUE;
	}

	/** Sets the level at the prompt, before the jump, as 继续 would have. */
	public static void setLevel(DisneyDivingActivity activity, int level) {
		DivConstant.CUR_LEVEL = level;
		activity.gameView.background.init();
		activity.gameView.dial.init();
	}

	/** True once the game's modules have been freed. */
	public static boolean gameFreed(DisneyDivingActivity activity) {
		return activity.gameView.background.bgTop == null;
	}

	/** Ends the threads that a test leaves running, so that they touch no later test's state. */
	public static void stopGame(DisneyDivingActivity activity) {
		GameSurfaceView game = activity.gameView;
		if (game.donald != null) {
			if (game.donald.holdStandThread != null) {
				game.donald.holdStandThread.flag = false;
			}
			if (game.donald.jumpThread != null) {
				game.donald.jumpThread.flag = false;
			}
		}
		if (game.dial != null) {
			game.dial.stopControlBalance();
		}
		if (game.repeatDrawThread != null) {
			game.repeatDrawThread.flag = false;
		}
	}
}
