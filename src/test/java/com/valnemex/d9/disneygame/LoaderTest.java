/*
 * Each test starts the launcher activity through Driver and checks which view is first in
 * MainLayout, the loader's page and the saved score as keys move between the loader and the game.
 * stopGame runs after each test so that the game's threads do not go on into the next one.
 */
package com.valnemex.d9.disneygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.valnemex.d9.disneydiving.DisneyDivingActivity;
import com.valnemex.d9.disneydiving.DivConstant;
import com.valnemex.d9.disneydiving.Driver;
import com.valnemex.d9.disneydiving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loader's jobs: the first screen, its pages, entering the game and coming back. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
	DisneyDivingActivity activity;

	@Before
	public void start() {
		activity = Driver.start();
	}

	@After
	public void stop() {
		Driver.stopGame(activity);
	}

	/**
	 * Both loader and game are expected here, the view on screen being the first child of
	 * MainLayout.
	 */
	private Object onScreen() {
		return ((LinearLayout) activity.findViewById(R.id.MainLayout)).getChildAt(0);
	}

	@Test
	public void launcherShowsLoaderUnderTheOverlay() {
		assertSame(activity.loaderView, onScreen());
		assertSame(activity.animView, ((LinearLayout) activity.findViewById(R.id.AnimLayout)).getChildAt(0));
		assertEquals(LoaderSurfaceView.PAGE_HOME, activity.loaderView.page);
		// The test display is 960 by 540 px, so the text size is 540 / 20 = 27.
		assertEquals(960, DivConstant.TOTAL_WIDTH);
		assertEquals(540, DivConstant.TOTAL_HEIGHT);
		assertEquals(960, Constant.TOTAL_WIDTH);
		assertEquals(540, Constant.TOTAL_HEIGHT);
		assertEquals(27, Constant.TEXT_PAINT_SIZE);
	}

	@Test
	public void helpPageOpensAndOkLeavesIt() {
		// Right flips the selection from 开始 to 帮助, so OK opens the help page and plays the click.
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(LoaderSurfaceView.PAGE_HELP, activity.loaderView.page);
		assertTrue(Driver.played(activity, R.raw.loader_click));
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(LoaderSurfaceView.PAGE_HOME, activity.loaderView.page);
	}

	@Test
	public void startBuildsTheGameAndReachesThePrompt() {
		Driver.toPrompt(activity);
		assertSame(activity.gameView, onScreen());
		assertTrue(activity.gameView.hasFocus());
		// Building each module plays the update sound, and the transition plays its own.
		assertTrue(Driver.played(activity, R.raw.loader_update));
		assertTrue(Driver.played(activity, R.raw.loader_anim));
	}

	@Test
	public void totalOfThreeJumpsIsSavedAndShownOnTheNextStart() {
		Driver.toPrompt(activity);
		// Level 2 makes this the third jump, whose result saves the sum of the three totals.
		Driver.setLevel(activity, 2);
		Driver.toResult(activity);
		int total = DivConstant.TOTAL_POINTS[0] + DivConstant.TOTAL_POINTS[1] + DivConstant.TOTAL_POINTS[2];
		assertEquals(total, Score.getScore());
		Driver.stopGame(activity);
		// A new activity reads the saved total when its home page shows.
		activity = Driver.start();
		assertEquals(total, activity.loaderView.score);
	}

	@Test
	public void homeOnTheToolbarGoesBackToTheLoaderAndTheDiveStartsAgain() {
		Driver.toToolbar(activity);
		// Right from 继续 selects the home button; OK then leaves through the transition.
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Driver.waitFor(() -> onScreen() == activity.loaderView && activity.loaderView.page == LoaderSurfaceView.PAGE_HOME);
		assertTrue(Driver.gameFreed(activity));
		assertEquals(Score.getScore(), activity.loaderView.score);
		// Starting again after the modules were freed has to rebuild them and reach the prompt.
		Driver.toPrompt(activity);
		assertSame(activity.gameView, onScreen());
	}

	@Test
	public void helpOnTheToolbarShowsTheHelpPage() {
		Driver.toToolbar(activity);
		// Left from 继续 selects 帮助, so the loader opens on its help page.
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		Driver.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Driver.waitFor(() -> onScreen() == activity.loaderView && activity.loaderView.page == LoaderSurfaceView.PAGE_HELP);
		assertTrue(Driver.gameFreed(activity));
	}
}
