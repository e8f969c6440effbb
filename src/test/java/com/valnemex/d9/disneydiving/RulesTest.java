package com.valnemex.d9.disneydiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;

import com.valnemex.d9.disneygame.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs, on the game's modules as the loader builds them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	GameSurfaceView game;

	@Before
	public void build() {
		game = Driver.start().gameView;
		game.createModule1();
		game.createModule2();
	}

	@After
	public void reset() {
		Constant.ABILITY_TWO_LEVEL = 0;
		Constant.ABILITY_THREE_LEVEL = 0;
		DivConstant.CUR_LEVEL = 0;
		DivConstant.state = DivConstant.STATE_START;
	}

	private void abilities(int two, int three) {
		Constant.ABILITY_TWO_LEVEL = two;
		Constant.ABILITY_THREE_LEVEL = three;
	}

	private static void finish(Thread fill) throws InterruptedException {
		fill.join();
	}

	/** Stops the dial at an angle and checks the points, the action and its kind. */
	private void stopAt(float degrees, int points, int action, int action2) throws InterruptedException {
		game.dial.curDegrees = degrees;
		game.dial.stopPlayDial();
		finish(game.menu.colourTriangleThread);
		assertEquals("points at " + degrees, points, game.dial.dialPoints[0]);
		assertEquals("action at " + degrees, action, DivConstant.action_index);
		assertEquals("kind at " + degrees, action2, DivConstant.action_index2);
		assertEquals(DivConstant.STATE_ACTION, DivConstant.state);
	}

	@Test
	public void dialSectorsAndPointsForEachAbility() throws InterruptedException {
		// stopDial1: two halves around -90 and -270.
		stopAt(-90, 750, 3, 1);
		stopAt(-120, 708, 3, 2);
		stopAt(-10, 638, 3, 3);
		stopAt(-270, 500, 1, 1);
		// stopDial2: three sectors around 0, -120 and -240.
		abilities(2, 0);
		stopAt(-2, 1487, 3, 1);
		stopAt(-120, 750, 3, 1);
		stopAt(-240, 500, 2, 1);
		// stopDial3: the same sectors, the top one worth 2500 with action 4.
		abilities(0, 2);
		stopAt(-2, 2470, 4, 1);
		stopAt(-330, 2000, 4, 2);
		stopAt(-50, 1770, 4, 3);
		stopAt(-175, 406, 3, 3);
		// stopDial4: four sectors around 0, -90, -180 and -270.
		abilities(2, 2);
		stopAt(-358, 2455, 4, 1);
		stopAt(-90, 1500, 2, 1);
		stopAt(-180, 750, 3, 1);
		stopAt(-270, 500, 2, 1);
	}

	/** Runs one meter fill on an empty meter and gives the width it added. */
	private float fill(int position, float degrees) throws InterruptedException {
		game.menu.init();
		game.menu.colourTriangle(0, degrees, position);
		finish(game.menu.colourTriangleThread);
		return game.menu.colourDstRectLeft;
	}

	@Test
	public void meterFillWidthForEachAbility() throws InterruptedException {
		float total = game.menu.meterColourBitmap.getWidth();
		// caculateLength1: full at the sector's centre, a quarter less 45 degrees away.
		assertEquals(total * 0.75f, fill(1, -45), 1);
		assertEquals(total, fill(2, -270), 1);
		// caculateLength2 (and caculateLength3, ability three at 3): a quarter less 30 degrees away.
		abilities(2, 0);
		assertEquals(total * 0.75f, fill(2, -30), 1);
		abilities(0, 3);
		assertEquals(total * 0.75f, fill(3, -150), 1);
		// caculateLength4: half, plus up to half more away from -45.
		abilities(2, 2);
		assertEquals((int) total / 2 + total / 6, fill(1, -30), 1);
	}

	@Test
	public void fillsAskedForTogetherRunInTurnAndAllCount() throws InterruptedException {
		float one = fill(1, -45);
		game.menu.init();
		for (int i = 0; i < 3; i++) {
			game.menu.colourTriangle(0, -45, 1);
		}
		Thread.sleep(2000);
		assertEquals(3 * one, game.menu.colourDstRectLeft, 1);
	}

	@Test
	public void fourthActionScrollsOneAndAHalfMiddleBackgrounds() {
		game.donald.jumpThread = game.donald.new JumpThread();
		game.donald.jumpThread.flag = true;
		game.donald.jumpMatrix = new Matrix();
		DivConstant.action_index = 4;
		DivConstant.action_index2 = 2;
		float railY = game.background.railY;
		game.donald.doAction();
		assertEquals(game.background.bgMiddleHeight * 1.5f, railY - game.background.railY, 1);
	}

	@Test
	public void dialImageFollowsAbilities() {
		abilities(2, 2);
		game.dial.init();
		assertEquals(4, game.dial.dialIndex);
		abilities(2, 0);
		game.dial.init();
		assertEquals(2, game.dial.dialIndex);
		abilities(0, 2);
		game.dial.init();
		assertEquals(3, game.dial.dialIndex);
		// With neither ability at 2 the image stays as it was.
		abilities(0, 0);
		game.dial.init();
		assertEquals(3, game.dial.dialIndex);
	}

	@Test
	public void bottomBackgroundComesAfterTheLevelsMapRow() {
		for (int level = 0; level < DivConstant.MAP.length; level++) {
			DivConstant.CUR_LEVEL = level;
			Background background = game.background;
			background.init();
			int screens = 0;
			while (background.downBg != background.bgBottom) {
				background.translate(0, -(background.upBg.getHeight() * background.bgScale + 1));
				screens++;
				assertSame(background.bgMiddle, background.upBg);
			}
			assertEquals(DivConstant.MAP[level].length - 2, screens);
		}
	}

	@Test
	public void scoreIsBalancePlusEveryDial() {
		DivConstant.CUR_LEVEL = 1;
		game.dial.init();
		game.dial.balancePoint = 400;
		game.dial.dialPoints[0] = 700;
		game.dial.dialPoints[1] = 900;
		game.dial.caculateScore();
		assertEquals(2000, DivConstant.TOTAL_POINTS[1]);
		// Past the middle the bar shows, and scores, the distance to the far end.
		game.dial.balancePoint = 1000;
		game.dial.caculateScore();
		assertEquals(1600, DivConstant.TOTAL_POINTS[1]);
	}
}
