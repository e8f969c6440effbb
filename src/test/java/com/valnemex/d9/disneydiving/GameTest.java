/*
 * Each test starts the launcher activity through Driver, plays with keys up to the prompt or a
 * later state, and checks what the game left in the static DivConstant fields and in the dial,
 * donald and menu objects. Driver.waitFor idles the main looper while the game's own threads move
 * the state on, so checks wait for a state rather than a fixed time. Because that state is static
 * and the threads keep running, stop ends the threads and resets ability one before the next test
 * starts.
 */
package com.valnemex.d9.disneydiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.valnemex.d9.disneygame.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's jobs, played with keys from the "按OK开始" prompt on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	DisneyDivingActivity activity;
	GameSurfaceView game;

	@Before
	public void start() {
		activity = Driver.start();
		game = activity.gameView;
	}

	/**
	 * ABILITY_ONE_LEVEL is reset because strongerBalanceDriftWithAbilityOne sets it to 1; left at
	 * 1, a later test would see a drift of 12 instead of 6.
	 */
	@After
	public void stop() {
		Driver.stopGame(activity);
		Constant.ABILITY_ONE_LEVEL = 0;
	}

	/**
	 * Sends a single event and does not idle the looper, unlike Driver.press, so a key can be held
	 * down and its effect checked before the matching up event.
	 */
	private void key(int action, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	@Test
	public void okAtThePromptJumpsAndTheDialSpins() {
		Driver.toPrompt(activity);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// Both conditions are waited on because the jump and the spinning dial are set from the
		// game's threads, not from the key event itself.
		Driver.waitFor(() -> DivConstant.state == DivConstant.STATE_JUMPING && game.dial.ifPlayDial);
		assertTrue(game.dial.ifShowDial);
		assertTrue(Driver.played(activity, R.raw.jump));
	}

	@Test
	public void okStopsTheDialAndTheAngleChoosesPointsAndAction() {
		Driver.toPrompt(activity);
		Driver.toAction(activity);
		assertFalse(game.dial.ifPlayDial);
		assertEquals(DivConstant.STATE_ACTION, DivConstant.state);
		// Level 0 without abilities: the half around -90 gives action 3, the other action 1.
		float degrees = game.dial.curDegrees;
		int points = game.dial.dialPoints[0];
		// For example, -120 is past -180, so action 3 and 750 - |(90 - 120) / 90 * 125| = 708;
		// -270 takes the else branch and gives 500 + 0 = 500.
		if (degrees > -180) {
			assertEquals(3, DivConstant.action_index);
			assertEquals((int) (750 - Math.abs((90 + degrees) / 90 * 125)), points);
		} else {
			assertEquals(1, DivConstant.action_index);
			assertEquals((int) (500 + Math.abs((270 + degrees) / 90 * 125)), points);
		}
		// The action has to hand control back to the jump, so the state returns to jumping.
		Driver.waitFor(() -> DivConstant.state == DivConstant.STATE_JUMPING);
	}

	@Test
	public void leftAndRightPushTheBalanceWithinItsBounds() {
		Driver.toPrompt(activity);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Driver.waitFor(() -> game.dial.ifShowBalanceBar);
		// Math.abs is used so the check holds whichever way the drift points.
		assertEquals(6, Math.abs(game.dial.dPoint));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-36, game.dial.dExtPoint);
		// Holding left keeps pushing until the balance stops at its lower bound 0, where the diver
		// leans 90 degrees.
		Driver.waitFor(() -> game.dial.balancePoint == 0);
		assertEquals(90, game.donald.jumpDegrees, 0.001);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, game.dial.dExtPoint);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(36, game.dial.dExtPoint);
		// The wait also ends if the bar hides on entry, so the upper bound is checked whether or
		// not it is reached first.
		Driver.waitFor(() -> game.dial.balancePoint == 1000 || !game.dial.ifShowBalanceBar);
		assertTrue(game.dial.balancePoint <= 1000);
		assertTrue(game.donald.jumpDegrees >= -90);
	}

	@Test
	public void strongerBalanceDriftWithAbilityOne() {
		Constant.ABILITY_ONE_LEVEL = 1;
		Driver.toPrompt(activity);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Driver.waitFor(() -> game.dial.ifShowBalanceBar);
		// Twice the drift of 6 seen without the ability.
		assertEquals(12, Math.abs(game.dial.dPoint));
	}

	@Test
	public void entryEndsTheJumpWithBalanceAndDialPoints() {
		Driver.toPrompt(activity);
		Driver.toResult(activity);
		int balance = game.dial.balancePoint;
		// For example, balance 700 scores min(700, 300) = 300, plus the stopped dial's points.
		assertEquals(Math.min(balance, 1000 - balance) + game.dial.dialPoints[0], DivConstant.TOTAL_POINTS[0]);
		assertFalse(game.dial.ifShowBalanceBar);
		assertTrue(Driver.played(activity, R.raw.splash_small));
	}

	@Test
	public void jumpStoppedDuringAnActionEndsWithoutAnError() throws InterruptedException {
		Driver.toPrompt(activity);
		Driver.toAction(activity);
		Donald.JumpThread jump = game.donald.jumpThread;
		final Throwable[] failure = new Throwable[1];
		// Records any exception that would end the jump thread, so the test can check that none
		// happened.
		jump.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		// Index 23 is waited on so that the action's bitmaps are loaded, and the sleep puts the
		// stop in the middle of the action.
		Driver.waitFor(() -> game.donald.takeOffDownBitmaps[23] != null);
		Thread.sleep(300);
		assertEquals(DivConstant.STATE_ACTION, DivConstant.state);
		jump.flag = false;
		jump.join();
		assertNull(failure[0]);
	}

	@Test
	public void toolbarWrapsAndContinueGoesToTheNextLevel() {
		Driver.toToolbar(activity);
		// Left from 继续 wraps round to 帮助, and right comes back.
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(DivConstant.MENU_HELP, DivConstant.MENU_INDEX);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(DivConstant.MENU_CONTINUE, DivConstant.MENU_INDEX);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Driver.waitFor(() -> DivConstant.state == DivConstant.STATE_SHOW_STAGE);
		assertEquals(1, DivConstant.CUR_LEVEL);
		// Level 1 has two dials, so two dial scores.
		assertEquals(2, game.dial.dialPoints.length);
	}

	@Test
	public void musicLoopsTheTrackOfItsIndexAndStops() {
		int[] tracks = { R.raw.loader_main, R.raw.loader_ready, R.raw.loader_game };
		// Indexes 1 to 3 pick the tracks in the order listed, each looped and playing.
		for (int i = 0; i < tracks.length; i++) {
			activity.playMusic(i + 1);
			MediaPlayer player = activity.musicPlayer;
			assertEquals(Driver.music(tracks[i]), shadowOf(player).getDataSource());
			assertTrue(player.isLooping());
			assertTrue(player.isPlaying());
		}
		MediaPlayer last = activity.musicPlayer;
		activity.stopMusic();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
		// Index 4 has no track here, so nothing plays.
		activity.playMusic(4);
		assertFalse(activity.musicPlayer.isPlaying());
	}

	@Test
	public void volumeKeysStayWithinTheMusicRange() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting one step from each end, the second press checks that the volume stays at the
		// limit.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		Driver.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
		Driver.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Driver.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		Driver.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backAsksToLeaveAndCancelClosesTheDialog() {
		Driver.press(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("是否退出游戏?", shadowOf(dialog).getTitle().toString());
		// The negative button closes the dialog without leaving.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
