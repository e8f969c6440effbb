/*
 * Draws the game's on-screen display: a vertical meter with dividers that depend on the level, a
 * dial and a colour fill, plus a score board that shows a countdown, a start prompt or
 * end-of-round scores depending on DivConstant.state. The constructor loads every bitmap from
 * assets, scales it to the screen size and then calls init(), which places the dial and empties
 * the fill. Two background threads change fields that onDraw reads each frame: ShowClockThread
 * drives clockIndex and clockMatrix, and ColourTriangleThread widens colourSrcRect and
 * colourDstRect. colourTriangle() chains fill threads so each one starts from the width the last
 * one left in colourDstRectLeft. recycle() frees the bitmaps, so onDraw can't be used after it.
 */
package com.valnemex.d9.disneydiving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnemex.d9.disneygame.Constant;

import java.io.IOException;

public class Menu {
	GameSurfaceView gameView;
	Bitmap scoreMenuBitmap;
	Bitmap[] clockBitmaps;
	Bitmap meterMenuBitmap;
	Bitmap meterDialBitmap;
	Bitmap meterColourBitmap;
	Bitmap meterDividerBitmap;
	
	Rect colourSrcRect;
	RectF colourDstRect;
	/**
	 * Width already filled by finished fill runs, in bitmap pixels; each ColourTriangleThread
	 * grows from it, and init() resets it to 0.
	 */
	float colourDstRectLeft;

	/**
	 * Set in the constructor to 345/640 of the meter height minus the dial height; for example, a
	 * 640 px meter and a 40 px dial give 305.
	 */
	float meterDialMoveHeight; 
	float meterDialX;
	float meterDialY;
	float meterDividerX;
	float meterDividerY;
	
	/**
	 * -1 before any countdown, 0 to 2 picks a clock bitmap, and 3 shows the start prompt instead.
	 */
	int clockIndex = -1;
	Matrix clockMatrix;
	/**
	 * Latest fill thread, running or queued; guarded by the Menu lock in colourTriangle() and at
	 * the end of run().
	 */
	ColourTriangleThread colourTriangleThread;
		
	public Menu(GameSurfaceView gameView) {
		this.gameView = gameView;
		try {
			Bitmap temp = BitmapFactory.decodeStream(DivConstant.mainActivity
					.getAssets().open("menu/scoreMenu.png"));
			// The board is scaled to 53% of screen width, and the same factor is applied to its
			// height so the asset keeps its aspect ratio.
			float scale = DivConstant.TOTAL_WIDTH * 0.53f
					/ temp.getWidth();
			scoreMenuBitmap = Bitmap.createScaledBitmap(temp,
					(int) (DivConstant.TOTAL_WIDTH * 0.53f),
					(int) (temp.getHeight() * scale), true);
			temp.recycle();		
			// The base text size follows the board: a sixth of its height.
			gameView.textPaint.setTextSize(scoreMenuBitmap.getHeight() / 6);
			
			clockBitmaps = new Bitmap[3];
			for (int i = 0; i < 3; i++) {
				temp = BitmapFactory.decodeStream(DivConstant.mainActivity
						.getAssets().open("clock/clock" + (i + 1) + ".png"));
				// All three clocks get width TOTAL_WIDTH/8; their heights follow each asset's own
				// aspect ratio.
				scale = (DivConstant.TOTAL_WIDTH / 8.0f) / temp.getWidth();
				clockBitmaps[i] = Bitmap
						.createScaledBitmap(
								temp,
								DivConstant.TOTAL_WIDTH / 8,
								(int) (temp.getHeight() * scale), true);
				temp.recycle();
			}
			
			temp = BitmapFactory.decodeStream(DivConstant.mainActivity
					.getAssets().open("menu/meterMenu.png"));
			// The meter fills 85% of screen height; the dial and colour bitmaps reuse this factor
			// so they keep their size relative to the meter art.
			scale = DivConstant.TOTAL_HEIGHT * 0.85f
					/ temp.getHeight();
			meterMenuBitmap = Bitmap.createScaledBitmap(temp,
					(int) (temp.getWidth() * scale),
					(int) (DivConstant.TOTAL_HEIGHT * 0.85f), true);
			temp.recycle();
			
			temp = BitmapFactory.decodeStream(DivConstant.mainActivity
					.getAssets().open("menu/meterDial.png"));
			meterDialBitmap = Bitmap.createScaledBitmap(temp,
					(int) (temp.getWidth() * scale),
					(int) (temp.getHeight() * scale), true);
			temp.recycle();
			
			temp = BitmapFactory.decodeStream(DivConstant.mainActivity
					.getAssets().open("menu/meterColour.png"));
			meterColourBitmap = Bitmap.createScaledBitmap(temp,
					(int) (temp.getWidth() * scale),
					(int) (temp.getHeight() * scale), true);
			temp.recycle();
			
			temp = BitmapFactory.decodeStream(DivConstant.mainActivity
					.getAssets().open("menu/meterDivider.png"));
			// The divider gets its own factor so that its width is 9/48 of the scaled meter width.
			scale = meterMenuBitmap.getWidth() * 9.0f / 48.0f / temp.getWidth();
			meterDividerBitmap = Bitmap.createScaledBitmap(temp,
					(int) (temp.getWidth() * scale),
					(int) (temp.getHeight() * scale), true);
			temp.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		meterDialMoveHeight = meterMenuBitmap.getHeight() * 345f / 640f - meterDialBitmap.getHeight();
		// TOTAL_HEIGHT/20 is the meter's top-left margin used in onDraw, so divider positions are
		// fractions of the meter image offset by that margin.
		meterDividerX = DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getWidth() * 23f / 240f;
		meterDividerY = DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getHeight() * 250f / 640f;
		
		clockMatrix = new Matrix();
		
		// init() has to run after the bitmaps exist, because it measures them.
		init();
	}
	public void init() {
		// Calling this again puts the dial back at its start position and empties the fill,
		// undoing translateMeterDial() and every colourTriangle() run.
		meterDialX = DivConstant.TOTAL_HEIGHT / 20 + (meterMenuBitmap.getWidth() / 12);
		meterDialY = DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getHeight() * 220f / 640f;
		
		// A zero-width source and destination draw nothing; the fill threads widen both right
		// edges by the same amount, so the bitmap is shown unscaled and cropped from its left
		// side.
		colourSrcRect = new Rect(0, 0, 0, meterColourBitmap.getHeight());
		// The fill area's left edge is the margin plus 26/240 of the meter width, and its top is
		// the margin plus 50/640 of the meter height; ColourTriangleThread.run recomputes the same
		// left edge.
		colourDstRect = new RectF(DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getWidth() * 26f / 240f,
				DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getHeight() * 50f / 640f,
				DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getWidth() * 26f / 240f,
				DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getHeight() * 50f / 640f + meterColourBitmap.getHeight());
		colourDstRectLeft = 0f;
	}
	
	/**
	 * All bitmaps are freed and nulled; onDraw, init and both threads read them, so none of these
	 * may run afterwards.
	 */
	public void recycle() {
		scoreMenuBitmap.recycle();
		scoreMenuBitmap = null;
		meterMenuBitmap.recycle();
		meterMenuBitmap = null;
		meterDialBitmap.recycle();
		meterDialBitmap = null;
		meterDividerBitmap.recycle();
		meterDividerBitmap = null;
		meterColourBitmap.recycle();
		meterColourBitmap = null;
		for(int i = 0; i < clockBitmaps.length; i++) {
			clockBitmaps[i].recycle();
			clockBitmaps[i] = null;
		}
	}
	
	public void onDraw(Canvas canvas) {
		
		//画仪表
		canvas.drawBitmap(meterMenuBitmap, DivConstant.TOTAL_HEIGHT / 20,
				DivConstant.TOTAL_HEIGHT / 20, gameView.picPaint);
		// One divider is always drawn; CUR_LEVEL 1 adds a second and CUR_LEVEL 2 adds a third,
		// each moved down by a fraction of the meter height.
		canvas.drawBitmap(meterDividerBitmap, meterDividerX, meterDividerY, gameView.picPaint);
		if(DivConstant.CUR_LEVEL == 1) {
			canvas.drawBitmap(meterDividerBitmap, meterDividerX, meterDividerY + meterMenuBitmap.getHeight() * 115f / 640f, gameView.picPaint);
		} else if(DivConstant.CUR_LEVEL == 2) {
			canvas.drawBitmap(meterDividerBitmap, meterDividerX, meterDividerY + meterMenuBitmap.getHeight() * 83f / 640f, gameView.picPaint);
			canvas.drawBitmap(meterDividerBitmap, meterDividerX, meterDividerY + meterMenuBitmap.getHeight() * 166f / 640f, gameView.picPaint);
		}
		canvas.drawBitmap(meterDialBitmap, meterDialX, meterDialY, gameView.picPaint);
		// Only the part of the colour bitmap inside colourSrcRect is drawn, so the fill grows as
		// the threads move the right edges.
		canvas.drawBitmap(meterColourBitmap, colourSrcRect, colourDstRect, gameView.picPaint);
		
		if (DivConstant.state == DivConstant.STATE_SHOW_STAGE
				|| DivConstant.state == DivConstant.STATE_READY) {
			
			//画计分板
			canvas.drawBitmap(scoreMenuBitmap, DivConstant.TOTAL_WIDTH * 2 / 5,
					DivConstant.TOTAL_HEIGHT / 15, gameView.picPaint);
			// clockIndex -1 leaves the board bare, 0 to 2 draws a clock placed and scaled by
			// clockMatrix, and 3 draws the prompt.
			if (clockIndex != -1 && clockIndex != 3) {
				//画计数时钟
				canvas.drawBitmap(clockBitmaps[clockIndex], clockMatrix, gameView.picPaint);
			} else if(clockIndex == 3) {
				// The prompt is drawn twice, first in black shifted 2 px right and down and then
				// in white, to give a drop shadow; the size is restored afterwards, but the colour
				// stays white.
				gameView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE * 3 / 2);
				gameView.textPaint.setColor(Color.BLACK);
				canvas.drawText("按OK开始", DivConstant.TOTAL_WIDTH * 2 / 5 + scoreMenuBitmap.getWidth() / 2 - Constant.TEXT_PAINT_SIZE * 3 + 2, DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() / 2 + Constant.TEXT_PAINT_SIZE / 2 + 2, gameView.textPaint);
				gameView.textPaint.setColor(Color.WHITE);
				canvas.drawText("按OK开始", DivConstant.TOTAL_WIDTH * 2 / 5 + scoreMenuBitmap.getWidth() / 2 - Constant.TEXT_PAINT_SIZE * 3, DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() / 2 + Constant.TEXT_PAINT_SIZE / 2, gameView.textPaint);
				gameView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
			}
		} else if (DivConstant.state == DivConstant.STATE_OVER) {
			
			//画结果板，结算得分
			gameView.textPaint.setTextSize(DivConstant.TOTAL_HEIGHT / 24);
			// Header columns sit at fixed fractions of screen width past the board's left edge;
			// with TOTAL_WIDTH 1280 the board starts at 512 and the columns at 583, 725, 867 and
			// 1009.
			canvas.drawBitmap(scoreMenuBitmap, DivConstant.TOTAL_WIDTH * 2 / 5,
					DivConstant.TOTAL_HEIGHT / 15, gameView.picPaint);
			canvas.drawText("第一跳", DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH / 18,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() * 7 / 12, gameView.textPaint);
			canvas.drawText("第二跳", DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH / 6,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() * 7 / 12, gameView.textPaint);
			canvas.drawText("第三跳", DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH * 5 / 18,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() * 7 / 12, gameView.textPaint);
			canvas.drawText("总分", DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH * 7 / 18,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight() * 7 / 12, gameView.textPaint);
			
			// Switches to TEXT_SIZE for the continue prompt; textPaint keeps this size after
			// onDraw returns.
			gameView.textPaint.setTextSize(DivConstant.TEXT_SIZE);
			canvas.drawText("按OK继续", DivConstant.TOTAL_WIDTH * 2 / 5
					+ DivConstant.TOTAL_WIDTH / 6,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
							* 9 / 12, gameView.textPaint);
			// Scores sit at 0.4 of the board height, above the headers at 7/12, and use
			// orTextPaint. How many show depends on CUR_LEVEL: only the first jump at level 0, two
			// at level 1, and all three plus their sum at level 2.
			canvas.drawText("" + DivConstant.TOTAL_POINTS[0],
					DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH / 18,
					DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
							* 0.4f - DivConstant.TEXT_SIZE / 2, gameView.orTextPaint);
			if(DivConstant.CUR_LEVEL == 1) {
				canvas.drawText("" + DivConstant.TOTAL_POINTS[1],
						DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH / 6,
						DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
								* 0.4f - DivConstant.TEXT_SIZE / 2, gameView.orTextPaint);
			} else if(DivConstant.CUR_LEVEL == 2) {
				canvas.drawText("" + DivConstant.TOTAL_POINTS[1],
						DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH / 6,
						DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
								* 0.4f - DivConstant.TEXT_SIZE / 2, gameView.orTextPaint);
				canvas.drawText("" + DivConstant.TOTAL_POINTS[2],
						DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH * 5 / 18,
						DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
								* 0.4f - DivConstant.TEXT_SIZE / 2, gameView.orTextPaint);
				// The total is shifted left by half a text size within its column.
				canvas.drawText("" + (DivConstant.TOTAL_POINTS[0] + DivConstant.TOTAL_POINTS[1] + DivConstant.TOTAL_POINTS[2]),
						DivConstant.TOTAL_WIDTH * 2 / 5 + DivConstant.TOTAL_WIDTH * 7 / 18 - DivConstant.TEXT_SIZE / 2,
						DivConstant.TOTAL_HEIGHT / 15 + scoreMenuBitmap.getHeight()
								* 0.4f - DivConstant.TEXT_SIZE / 2, gameView.orTextPaint);
			}
		}
	}
	
	/**
	 * Returns at once; the countdown runs on its own thread, and each call starts a new one.
	 */
	public void showClock() {
		new ShowClockThread().start();
	}
	/**
	 * Counts down with clock3, clock2, clock1 (index 2 to 0). Each clock pulses 0.6 → 1.1 → 0.9
	 * over ten 40 ms steps, plus a 400 ms hold, so about 0.8 s per clock and 2.4 s in all. It then
	 * shows the prompt and sets STATE_READY.
	 */
	private class ShowClockThread extends Thread {
		public void run() {
			// The sound plays once for the whole countdown, not once per clock.
			DivConstant.mainActivity.playSound(DivConstant.SOUND_CLOCK);
			for(int i = 2; i >= 0; i--) {
				// clockIndex changes before the matrix is rescaled, so the next frame already
				// shows the new clock at scale 0.6.
				clockIndex = i;
				scaleClockMatrix(0.6f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(0.7f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(0.8f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(0.9f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(1.0f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(1.1f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(1.05f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(1.0f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(0.95f);
				try {
					Thread.sleep(40);
				} catch(Exception e) {}
				scaleClockMatrix(0.9f);
				try {
					Thread.sleep(40 + 400);
				} catch(Exception e) {}
			}
			// clockIndex goes to 3 first, which switches onDraw to the prompt, and only then is
			// the state set to STATE_READY.
			clockIndex = 3;
			DivConstant.state = DivConstant.STATE_READY;
		}
	}
	/**
	 * setTranslate discards the previous scale, so each call builds the matrix from scratch, and
	 * preScale about the bitmap centre makes the clock pulse in place. The centre lands at 13/20
	 * of screen width and at the board's vertical middle; with width 1280 and a 160 px clock, x =
	 * 832 - 80 = 752. Sizes come from clockBitmaps[0] for all three clocks, which share its width.
	 */
	private void scaleClockMatrix(float scale) {
		clockMatrix.setTranslate(DivConstant.TOTAL_WIDTH * 13 / 20
				- clockBitmaps[0].getWidth() / 2, DivConstant.TOTAL_HEIGHT / 15
				+ scoreMenuBitmap.getHeight() / 2 - clockBitmaps[0].getHeight()
				/ 2);
		clockMatrix.preScale(scale, scale, clockBitmaps[0].getWidth() / 2,
				clockBitmaps[0].getHeight() / 2);
	}
	
	/**
	 * Moves the dial by dy pixels with no bounds applied here; init() restores the starting Y.
	 */
	public void translateMeterDial(float dy) {
		meterDialY += dy;
	}
	
	/**
	 * Only one fill animation runs at a time. If one is running or queued, it is told to stop and
	 * the new thread is queued behind it; the old thread starts it when it ends, so fills run one
	 * after another and never overlap.
	 */
	public synchronized void colourTriangle(int level, float dialDegree, int dialPosition) {
		// The check of ended and the queuing of next share the Menu lock with the end of run(). So
		// either the old thread has already ended and a new one starts here, or the old thread
		// will see next and start it. If the current thread is itself only queued, it is also told
		// to stop, so when it starts it jumps straight to its full width.
		if(colourTriangleThread != null && !colourTriangleThread.ended) {
			//旧线程结束时会启动新线程
			colourTriangleThread.flag = false;
			// The constructor runs now, on the caller's thread, so colourWidth is computed and the
			// power-up sound may play even though the fill has to wait.
			colourTriangleThread.next = new ColourTriangleThread(level, dialDegree, dialPosition);
			colourTriangleThread = colourTriangleThread.next;
		}
		else {
			colourTriangleThread = new ColourTriangleThread(level, dialDegree, dialPosition);
			colourTriangleThread.start();
		}
	}
	private class ColourTriangleThread extends Thread {
		/**
		 * Target width this run adds, in bitmap pixels; it stays 0 if CUR_LEVEL or dialPosition
		 * matches no case, and then the fill doesn't grow.
		 */
		float colourWidth;
		/**
		 * Field initializers run before the constructor body, so the calculations can already use
		 * this value.
		 */
		int totalWidth = meterColourBitmap.getWidth();
		/**
		 * Cleared by colourTriangle() so that run() skips the rest of the animation and jumps to
		 * the final width.
		 */
		boolean flag = true;
		boolean ended;// 已结束，不再启动排队的线程
		ColourTriangleThread next;// 排队的新线程
		
		public ColourTriangleThread(int level, float dialDegree, int dialPosition) {
			
			// Picks a formula from the two ability levels. If both are 2, caculateLength4 is used,
			// and if only ability two is 2, caculateLength2. Otherwise ability three at 3 uses
			// caculateLength3, which is the same as caculateLength2, and anything else uses
			// caculateLength1.
			if(Constant.ABILITY_TWO_LEVEL == 2) {
				if(Constant.ABILITY_THREE_LEVEL == 2) {
					caculateLength4(level, dialDegree, dialPosition);
				} else {
					caculateLength2(level, dialDegree, dialPosition);
				}
			} else {
				if(Constant.ABILITY_THREE_LEVEL == 3) {
					caculateLength3(level, dialDegree, dialPosition);
				} else {
					caculateLength1(level, dialDegree, dialPosition);
				}
			}
		}
		
		/**
		 * Width grows with the dial's distance from its position's centre angle (-45, -135, -225,
		 * -315). It starts at a base of totalWidth/2, /4 or /6 for CUR_LEVEL 0, 1 or 2 and rises
		 * by that base per 45 degrees. For example, with totalWidth 200, level 0 and position 1, a
		 * dial at -45 gives 100 and one at -90 gives 200.
		 */
		private void caculateLength4(int level, float dialDegree, int dialPosition) {
			switch(DivConstant.CUR_LEVEL) {
			case 0:
				switch(dialPosition) {
				case 1:
					colourWidth = (totalWidth / 2) + Math.abs((-45 - dialDegree) / 45 * totalWidth / 2);
					break;
				case 2:
					colourWidth = (totalWidth / 2) + Math.abs((-135 - dialDegree) / 45 * totalWidth / 2);
					break;
				case 3:
					colourWidth = (totalWidth / 2) + Math.abs((-225 - dialDegree) / 45 * totalWidth / 2);
					break;
				case 4:
					colourWidth = (totalWidth / 2) + Math.abs((-315 - dialDegree) / 45 * totalWidth / 2);
					break;
				}
				// The sound plays above 80% of the level base; with totalWidth 200 the base is 100
				// and the threshold 80, so every matched position here plays it.
				if(colourWidth > (float)totalWidth/2 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 1:
				switch(dialPosition) {
				case 1:
					colourWidth = (totalWidth / 4) + Math.abs((-45 - dialDegree) / 45 * totalWidth / 4);
					break;
				case 2:
					colourWidth = (totalWidth / 4) + Math.abs((-135 - dialDegree) / 45 * totalWidth / 4);
					break;
				case 3:
					colourWidth = (totalWidth / 4) + Math.abs((-225 - dialDegree) / 45 * totalWidth / 4);
					break;
				case 4:
					colourWidth = (totalWidth / 4) + Math.abs((-315 - dialDegree) / 45 * totalWidth / 4);
					break;
				}
				if(colourWidth > (float)totalWidth/4 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 2:
				switch(dialPosition) {
				case 1:
					colourWidth = (totalWidth / 6) + Math.abs((-45 - dialDegree) / 45 * totalWidth / 6);
					break;
				case 2:
					colourWidth = (totalWidth / 6) + Math.abs((-135 - dialDegree) / 45 * totalWidth / 6);
					break;
				case 3:
					colourWidth = (totalWidth / 6) + Math.abs((-225 - dialDegree) / 45 * totalWidth / 6);
					break;
				case 4:
					colourWidth = (totalWidth / 6) + Math.abs((-315 - dialDegree) / 45 * totalWidth / 6);
					break;
				}
				if(colourWidth > (float)totalWidth/6 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			}
		}
		
		private void caculateLength3(int level, float dialDegree, int dialPosition) {
			caculateLength2(level, dialDegree, dialPosition);
		}
		/**
		 * Width peaks at the position's target angle (-360, 0, -120, -240) and falls by half the
		 * peak for every 60 degrees away. The peaks are totalWidth, /2 and /3 for CUR_LEVEL 0, 1
		 * and 2. For example, totalWidth 200, level 0, position 2 and a dial at -30 give 200 - 0.5
		 * * 100 = 150.
		 */
		private void caculateLength2(int level, float dialDegree, int dialPosition) {
			switch(DivConstant.CUR_LEVEL) {
			case 0:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth - Math.abs((360 + dialDegree) / 60 * totalWidth / 2);
					break;
				case 2:
					colourWidth = totalWidth - Math.abs(dialDegree / 60 * totalWidth / 2);
					break;
				case 3:
					colourWidth = totalWidth - Math.abs((-120 - dialDegree) / 60 * totalWidth / 2);
					break;
				case 4:
					colourWidth = totalWidth - Math.abs((-240 - dialDegree) / 60 * totalWidth / 2);
					break;
				}
				// The threshold is 80 for totalWidth 200, so the sound plays while the dial is
				// within 72 degrees of the target.
				if(colourWidth > (float)totalWidth/2 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 1:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth / 2 - Math.abs((360 + dialDegree) / 60 * totalWidth / 4);
					break;
				case 2:
					colourWidth = totalWidth / 2 - Math.abs(dialDegree / 60 * totalWidth / 4);
					break;
				case 3:
					colourWidth = totalWidth / 2 - Math.abs((-120 - dialDegree) / 60 * totalWidth / 4);
					break;
				case 4:
					colourWidth = totalWidth / 2 - Math.abs((-240 - dialDegree) / 60 * totalWidth / 4);
					break;
				}
				if(colourWidth > (float)totalWidth/4 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 2:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth / 3 - Math.abs((360 + dialDegree) / 60 * totalWidth / 6);
					break;
				case 2:
					colourWidth = totalWidth / 3 - Math.abs(dialDegree / 60 * totalWidth / 6);
					break;
				case 3:
					colourWidth = totalWidth / 3 - Math.abs((-120 - dialDegree) / 60 * totalWidth / 6);
					break;
				case 4:
					colourWidth = totalWidth / 3 - Math.abs((-240 - dialDegree) / 60 * totalWidth / 6);
					break;
				}
				if(colourWidth > (float)totalWidth/6 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			}
		}
		
		/**
		 * Same shape as caculateLength2, but with two positions aimed at -90 and -270 degrees,
		 * falling by half the peak for every 90 degrees away. For example, totalWidth 200, level
		 * 0, position 1 and a dial at -45 give 200 - 0.5 * 100 = 150.
		 */
		private void caculateLength1(int level,float dialDegree, int dialPosition) {
			switch(DivConstant.CUR_LEVEL) {
			case 0:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth - Math.abs((-90 - dialDegree) / 90 * totalWidth / 2);
					break;
				case 2:
					colourWidth = totalWidth - Math.abs((-270 - dialDegree) / 90 * totalWidth / 2);
					break;
				}
				if(colourWidth > (float)totalWidth/2 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 1:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth / 2 - Math.abs((-90 - dialDegree) / 90 * totalWidth / 4);
					break;
				case 2:
					colourWidth = totalWidth / 2 - Math.abs((-270 - dialDegree) / 90 * totalWidth / 4);
					break;
				}
				if(colourWidth > (float)totalWidth/4 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			case 2:
				switch(dialPosition) {
				case 1:
					colourWidth = totalWidth / 3 - Math.abs((-90 - dialDegree) / 90 * totalWidth / 6);
					break;
				case 2:
					colourWidth = totalWidth / 3 - Math.abs((-270 - dialDegree) / 90 * totalWidth / 6);
					break;
				}
				if(colourWidth > (float)totalWidth/6 * 0.8f) {
					DivConstant.mainActivity.playSound(DivConstant.SOUND_POWERUP);
				}
				break;
			}
		}
		
		/**
		 * colourWidth is split into 15 steps of 40 ms. Each step sets both right edges to the
		 * width left by earlier runs plus the steps done so far, so fills add up across runs. For
		 * example, a colourWidth of 150 from empty goes 10, 20 … 150, and colourDstRectLeft
		 * becomes 150.
		 */
		public void run() {
			float temp = colourWidth / 15;
			// Same left edge that colourDstRect gets in init(); it turns bitmap widths into screen
			// x.
			float leftTemp = DivConstant.TOTAL_HEIGHT / 20 + meterMenuBitmap.getWidth() * 26f / 240f;
			for(int i = 0; i < 15; i++) {
				if(flag) {
					colourSrcRect.right = (int)(colourDstRectLeft + (i + 1) * temp);
					colourDstRect.right = (colourDstRectLeft + leftTemp + (int)((i + 1) * temp));
					try {
						Thread.sleep(40);
					} catch(Exception e) {}
				}
				else {
					// After a stop request the edges jump to this run's full width, so no part of
					// a stopped fill is lost.
					colourSrcRect.right = (int)(colourDstRectLeft + 15 * temp);
					colourDstRect.right = (colourDstRectLeft + leftTemp + (int)(15 * temp));
					break;
				}
			}
			// Stored before the queued thread is started below, so the next run builds on this
			// final width.
			colourDstRectLeft = colourDstRect.right - leftTemp;
			//被中断时启动排队的新线程
			synchronized(Menu.this) {
				ended = true;
				if(next != null) {
					next.start();
				}
			}
		}
		
	}
}
