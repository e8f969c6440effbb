/*
 * Runs a timed dial-and-balance sequence for a jump, with one spinning dial per jump point of the
 * current level, then a balance bar. showDial starts DialRotateThread(0), which turns the dial and
 * arrow matrices every 40 ms, moves the menu's meter dial, and when its frames run out either
 * starts the next dial's thread or calls showBalanceBar. A stopPlayDial call during a spin turns
 * the frozen angle into that dial's points, picks a sound and sets DivConstant's action fields and
 * state. showBalanceBar starts ControlBalanceThread, which drifts balancePoint until
 * stopControlBalance clears its flag, and caculateScore then adds the points up. The threads and
 * onDraw share plain fields such as curDegrees, ifPlayDial, jumpIndex, balancePoint and the two
 * matrices.
 */
package com.valnemex.d9.disneydiving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnemex.d9.disneygame.Constant;

import java.io.IOException;

public class Dial
{
	/**
	 * Owner of the paints, the menu, the background heights and donald's jumpX, which the drawing
	 * and both threads read each time.
	 */
	GameSurfaceView gameView;
	/**
	 * Coloured dial face, chosen by dialIndex from four assets; it is a square TOTAL_HEIGHT/3 on a
	 * side, and the threads use half its width as the rotation pivot.
	 */
	Bitmap dialBitmap;
	Bitmap dialGrayBitmap;// 拨盘灰色位图
	Bitmap dialArrowBitmap;// 拨盘箭头位图
	Bitmap balanceBarBitmap;// 平衡杆位图
	Bitmap pointBarBitmap;// 点数条位图
	Bitmap balanceDialBitmap;// 平衡杆上指针位图

	/**
	 * Horizontal travel of the balance pointer: 270/330 of the bar width, less the pointer's own
	 * width, so at balancePoint 1000 the pointer stops inside the bar.
	 */
	float balanceBarMoveWidth;
	/**
	 * onDraw tests ifShowDial first, so the balance bar is only drawn once showBalanceBar has
	 * cleared this flag.
	 */
	boolean ifShowDial = false;
	boolean ifShowBalanceBar = false;
	/**
	 * True while the current dial is spinning; run sets it and each stopDial method clears it, and
	 * onDraw switches to the gray face plus the score once it is false.
	 */
	boolean ifPlayDial = false;
	int jumpIndex;// 跳跃点编号(0,1,2)
	float curDegrees;// 拨盘指针当前角度

	/**
	 * Both matrices are rebuilt for every dial by the DialRotateThread constructor with
	 * setTranslate, so translate offsets last only until the next dial starts.
	 */
	Matrix dialMatrix;
	Matrix dialArrowMatrix;
	/**
	 * One-based index into the four dial images; caculateDialIndex only ever sets 2, 3 or 4, so 1
	 * is the default when neither ability level is 2.
	 */
	int dialIndex = 1;

	int balancePoint;// 平衡点
	/**
	 * Per-tick drift of balancePoint, 6 or 12; ControlBalanceThread flips its sign near the
	 * balance point.
	 */
	int dPoint;
	int dExtPoint;// 外力偏移量
	ControlBalanceThread controlBalanceThread;

	/**
	 * One score per dial of the level, indexed by jumpIndex; init replaces the array, so every
	 * entry starts at 0 and stays 0 for a dial that was never stopped.
	 */
	int[] dialPoints;
	/**
	 * Scale of the dial and arrow for jump index 0, 1 and 2, so each later dial is drawn smaller.
	 */
	float[] dialScales;

	public Dial(GameSurfaceView gameView)
	{
		this.gameView = gameView;
		// dialIndex must be known before the loads below, which pick the dial image as
		// dialFileName[dialIndex - 1].
		caculateDialIndex();
		try
		{
			String[] dialFileName = { "dial/dial1.png", "dial/dial2.png",
					"dial/dial3.png", "dial/dial4.png" };
			Bitmap bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open(dialFileName[dialIndex - 1]));
			dialBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					DivConstant.TOTAL_HEIGHT / 3, DivConstant.TOTAL_HEIGHT / 3,
					true);
			// Each decoded asset is recycled once its scaled copy exists, so only the scaled
			// bitmaps stay in memory.
			bitmapTmp.recycle();

			bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("dial/dial_gray.png"));
			dialGrayBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					DivConstant.TOTAL_HEIGHT / 3, DivConstant.TOTAL_HEIGHT / 3,
					true);
			bitmapTmp.recycle();

			bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("dial/dial_arrow.png"));
			// Scales the arrow so its height is 25/158 of the dial height, keeping its width in
			// proportion; the other proportions in this class (34/158, 45/158) are measured on the
			// same 158-unit dial.
			float temp = dialBitmap.getHeight() * 25.0f / 158.0f
					/ bitmapTmp.getHeight();
			dialArrowBitmap = Bitmap
					.createScaledBitmap(bitmapTmp, (int) (bitmapTmp.getWidth() * temp),
							(int) (bitmapTmp.getHeight() * temp), true);
			bitmapTmp.recycle();

			bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("dial/balanceBar.png"));
			// The bar takes half the screen width, and its height keeps the asset's aspect ratio;
			// the pointer and point bar below are sized from it, so this load must come first.
			temp = DivConstant.TOTAL_WIDTH / 2.0f / bitmapTmp.getWidth();
			balanceBarBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					DivConstant.TOTAL_WIDTH / 2,
					(int) (bitmapTmp.getHeight() * temp), true);
			bitmapTmp.recycle();

			bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("dial/balanceDial.png"));
			temp = (balanceBarBitmap.getHeight() / 2.0f) / bitmapTmp.getHeight();
			balanceDialBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					(int) (bitmapTmp.getWidth() * temp),
					balanceBarBitmap.getHeight() / 2, true);
			bitmapTmp.recycle();

			bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("dial/pointBar.png"));
			// Point bar width is two thirds of the balance bar width; for a 1080-wide screen the
			// bar is 540 and the point bar 360.
			temp = balanceBarBitmap.getWidth() * 2.0f / 3.0f / bitmapTmp.getWidth();
			pointBarBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					balanceBarBitmap.getWidth() * 2 / 3,
					(int) (bitmapTmp.getHeight() * temp), true);
			bitmapTmp.recycle();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Needs balanceBarBitmap and balanceDialBitmap loaded; for a 540-wide bar and 40-wide
		// pointer the travel is 540*270/330 - 40 ≈ 401.8.
		balanceBarMoveWidth = (balanceBarBitmap.getWidth() * 270.0f / 330.0f - balanceDialBitmap.getWidth());
		dialScales = new float[] { 1.0f, 0.85f, 0.7f };
		// init also sizes dialPoints and creates the matrices, so a Dial can only be drawn or spun
		// after the constructor has run it.
		init();
	}

	/**
	 * Maps the two ability levels to a dial image: both at 2 gives 4, only ABILITY_TWO_LEVEL gives
	 * 2, only ABILITY_THREE_LEVEL gives 3, and otherwise dialIndex keeps its current value;
	 * stopPlayDial branches on the same two levels to pick the scoring method.
	 */
	private void caculateDialIndex()
	{
		if (Constant.ABILITY_TWO_LEVEL == 2)
		{
			if (Constant.ABILITY_THREE_LEVEL == 2)// 降低拨盘最多一次
				dialIndex = 4;
			else
				// 降低拨盘一次
				dialIndex = 2;
		} else if (Constant.ABILITY_THREE_LEVEL == 2)
			// 拨盘小一次
			dialIndex = 3;
	}

	/**
	 * Prepares for a new round: reloads the dial face only when the ability levels changed
	 * dialIndex, gives fresh matrices and resizes dialPoints to one slot per jump point of
	 * CUR_LEVEL.
	 */
	public void init()
	{
		int temp = dialIndex;
		caculateDialIndex();
		if (temp != dialIndex)
		{
			String[] dialFileName = { "dial/dial1.png", "dial/dial2.png",
					"dial/dial3.png", "dial/dial4.png" };
			Bitmap bitmapTmp = null;
			try
			{
				bitmapTmp = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open(dialFileName[dialIndex - 1]));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			dialBitmap = Bitmap.createScaledBitmap(bitmapTmp,
					DivConstant.TOTAL_HEIGHT / 3, DivConstant.TOTAL_HEIGHT / 3,
					true);
			bitmapTmp.recycle();
		}
		dialMatrix = new Matrix();
		dialArrowMatrix = new Matrix();
		// A CUR_LEVEL other than 0, 1 or 2 leaves dialPoints as it was.
		if (DivConstant.CUR_LEVEL == 0)// 初始级
			dialPoints = new int[1];
		else if (DivConstant.CUR_LEVEL == 1)// 中级
			dialPoints = new int[2];
		else if (DivConstant.CUR_LEVEL == 2)// 高级
			dialPoints = new int[3];
	}

	/**
	 * Only the constructor loads the gray, arrow and bar bitmaps, so after this the Dial must not
	 * be drawn or spun again.
	 */
	public void recycle()
	{
		dialBitmap.recycle();
		dialBitmap = null;
		dialGrayBitmap.recycle();
		dialGrayBitmap = null;
		dialArrowBitmap.recycle();
		dialArrowBitmap = null;
		balanceBarBitmap.recycle();
		balanceBarBitmap = null;
		pointBarBitmap.recycle();
		pointBarBitmap = null;
		balanceDialBitmap.recycle();
		balanceDialBitmap = null;
	}

	public void onDraw(Canvas canvas)
	{
		if (ifShowDial)// 显示拨盘
		{
			// While spinning only the face and arrow are drawn; once stopped the gray face, the
			// score text and a gray circle over the dial mark the result.
			if (ifPlayDial)
			{
				canvas.drawBitmap(dialBitmap, dialMatrix, gameView.picPaint);
				canvas.drawBitmap(dialArrowBitmap, dialArrowMatrix,
						gameView.picPaint);
			} else
			{
				canvas.drawBitmap(dialGrayBitmap, dialMatrix, gameView.picPaint);
				canvas.drawBitmap(dialArrowBitmap, dialArrowMatrix,
						gameView.picPaint);// 画拨盘指针
				String score = dialPoints[jumpIndex] + "";
				// Centres the text on jumpX by taking each character as TEXT_SIZE/2 wide; a
				// four-digit score such as 2277 is shifted left by one TEXT_SIZE.
				canvas.drawText(score, gameView.donald.jumpX - score.length() / 2.0f * DivConstant.TEXT_SIZE / 2.0f, DivConstant.TOTAL_HEIGHT / 15 + dialBitmap.getHeight() / 2 + DivConstant.TEXT_SIZE / 3, gameView.textPaint);// 画转盘中点数
				// The circle is centred on the dial, TOTAL_HEIGHT/15 plus half the dial height
				// down, and uses the same dialScales factor as the matrices, so it matches the
				// shrunk dial.
				canvas.drawCircle(gameView.donald.jumpX, DivConstant.TOTAL_HEIGHT / 15 + dialBitmap.getHeight() / 2, dialBitmap.getWidth() / 2 * dialScales[jumpIndex], gameView.grayPaint);
			}
		} else if (ifShowBalanceBar)// 显示平衡杆
		{
			canvas.drawBitmap(pointBarBitmap, DivConstant.TOTAL_WIDTH - pointBarBitmap.getWidth() * 16 / 15, DivConstant.TOTAL_WIDTH / 45, gameView.picPaint);
			canvas.drawText(shownBalancePoint() + " point", DivConstant.TOTAL_WIDTH - pointBarBitmap.getWidth() * 49 / 60, DivConstant.TOTAL_WIDTH / 45 + pointBarBitmap.getHeight() / 2 + gameView.textPaint.getTextSize() / 3.0f, gameView.textPaint);
			canvas.drawBitmap(balanceBarBitmap, gameView.donald.jumpX - balanceBarBitmap.getWidth() / 2, DivConstant.TOTAL_WIDTH / 8, gameView.picPaint);
			// balancePoint/2/500 is balancePoint/1000, so the pointer's x runs linearly from half
			// a pointer width inside the bar's left edge at 0 to that plus balanceBarMoveWidth at
			// 1000; at 500 with travel 401.8 it is 200.9 further right.
			canvas.drawBitmap(balanceDialBitmap, gameView.donald.jumpX - balanceBarBitmap.getWidth() / 2 + balanceDialBitmap.getWidth() / 2 + balancePoint / 2.0f / 500.0f * balanceBarMoveWidth, DivConstant.TOTAL_WIDTH / 8 + balanceBarBitmap.getHeight() / 4, gameView.picPaint);
		}
	}

	/**
	 * postTranslate acts after the scale and rotation already in the matrices, so the shift is in
	 * screen pixels and keeps the dial and arrow aligned.
	 */
	public void translate(float dx, float dy)
	{
		dialMatrix.postTranslate(dx, dy);
		dialArrowMatrix.postTranslate(dx, dy);
	}

	public void showDial()// 显示拨盘
	{
		gameView.menu.clockIndex = -1;
		ifShowDial = true;
		// Index 0 sets jumpIndex to 0 and chains through the later dials by itself, so one call
		// covers the whole level.
		new DialRotateThread(0).start();// 开始转动拨盘线程
	}

	/**
	 * Must match caculateDialIndex: the dial image on screen (1 to 4) decides which stopDial
	 * method scores the angle.
	 */
	public void stopPlayDial()// 停止拨盘转动
	{
		if (Constant.ABILITY_TWO_LEVEL == 2)// 降低拨盘
		{
			if (Constant.ABILITY_THREE_LEVEL == 2)// 降低拨盘最多一次
				stopDial4();
			else 
				stopDial2();
		} else 
		{
			if (Constant.ABILITY_THREE_LEVEL == 2)// 拨盘小一次
				stopDial3();
			else 
				stopDial1();
		}
	}

	/**
	 * Score is a piecewise-linear ramp over the angle: 2500 at 0, 2000 at -45, 1500 at -90, 1125
	 * at -135, 750 at -180, 625 at -225, 500 at -270, 1500 at -315, so the segments meet with no
	 * jumps.
	 */
	private void stopDial4()
	{ // 最高级的4种停止结果
		ifPlayDial = false;
		// Java's % keeps the sign, so this folds the angle into (-360, 0]. Four 90 degree sectors
		// are centred on 0/-360, -90, -180 and -270. Setting STATE_ACTION below pauses
		// DialRotateThread's frame count.
		curDegrees = curDegrees % 360;
		int action_index;
		int action_index2;
		if (curDegrees < -315.0f || curDegrees >= -45.0f)
		{
			if (curDegrees < -315.0f)
			{
				// For -350, (−350+360)/45*1000 ≈ 222, giving 2277.
				dialPoints[jumpIndex] = (int) (2500 - (curDegrees + 360) / 45.0f * 1000.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			} else
			{
				dialPoints[jumpIndex] = (int) (2500 + curDegrees / 45.0f * 500.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 1);
			}
			action_index = 4;
			if (curDegrees <= -355.0f || curDegrees >= -5.0f) { // -360的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_LONG);
			} else if (curDegrees <= -335.0f || curDegrees >= -25.0f) { // -360的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			// Every sector ends the same way: the sector sets action_index, the nearness to the
			// centre angle sets action_index2 (1 nearest, 3 farthest), and STATE_ACTION is set.
			DivConstant.state = DivConstant.STATE_ACTION;
		} else if (curDegrees < -45.0f && curDegrees >= -135.0f)
		{
			if (curDegrees > -90.0f)
			{
				// For -80, (90-80)/45*500 ≈ 111, giving 1611; at -45 this reaches 2000, matching
				// the top sector's value there.
				dialPoints[jumpIndex] = (int) (1500 + (90.0f + curDegrees) / 45.0f * 500.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 1);
			} else
			{
				dialPoints[jumpIndex] = (int) (1500 + (90.0f + curDegrees) / 45.0f * 375.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 2);
			}
			action_index = 2;
			// The three closeness bands are narrower than the sector: within 10 degrees of the
			// centre gives action_index2 1, within 27 gives 2, anything else in the sector gives
			// 3.
			if (curDegrees <= -80.0f && curDegrees >= -100.0f) { // -90的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -63.0f && curDegrees >= -117.0f) { // -90的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else if (curDegrees < -135.0f && curDegrees >= -225.0f)
		{
			if (curDegrees > -180.0f)
			{
				dialPoints[jumpIndex] = (int) (750 + (180.0f + curDegrees) / 45.0f * 375.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 2);
			} else 
			{
				dialPoints[jumpIndex] = (int) (750 + (180.0f + curDegrees) / 45.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			}
			action_index = 3;
			if (curDegrees <= -165.0f && curDegrees >= -195.0f) { // -180的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -150.0f && curDegrees >= -210.0f) { // -180的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else if (curDegrees < -225.0f && curDegrees >= -315.0f)
		{
			if (curDegrees > -270.0f)
			{
				dialPoints[jumpIndex] = (int) (500 + (270.0f + curDegrees) / 45.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			} else 
			{
				// At -300, (270-300)/45*1000 ≈ -667, giving 1166; the ramp climbs back toward 1500
				// at -315.
				dialPoints[jumpIndex] = (int) (500 - (270.0f + curDegrees) / 45.0f * 1000.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			}
			action_index = 2;
			if (curDegrees <= -257.0f && curDegrees >= -283.0f) { // -270的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -245.0f && curDegrees >= -295.0f) { // -270的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		}
	}

	/**
	 * Two halves: above -180 the score peaks at 750 at -90 and falls to 625 at 0 or -180; below it
	 * the score is lowest, 500, at -270 and rises to 625 at -180 or -360.
	 */
	private void stopDial1()
	{ // 初级的2种停止结果
		ifPlayDial = false;
		curDegrees = curDegrees % 360;
		int action_index;
		int action_index2;
		if (curDegrees > -180.0f)// 更大值
		{
			// For -120, |(90-120)/90*125| ≈ 41.7, so the score is 708.
			dialPoints[jumpIndex] = (int) (750 - Math.abs((90.0f + curDegrees) / 90.0f * 125.0f));
			gameView.menu.colourTriangle(jumpIndex, curDegrees, 1);
			action_index = 3;
			if (curDegrees <= -75.0f && curDegrees >= -105.0f) { // -90的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -37.0f && curDegrees >= -143.0f) { // -90的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else 
		{
			dialPoints[jumpIndex] = (int) (500 + Math.abs((270.0f + curDegrees) / 90.0f * 125.0f));
			gameView.menu.colourTriangle(jumpIndex, curDegrees, 2);
			action_index = 1;
			if (curDegrees <= -255.0f && curDegrees >= -285.0f) { // -270的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -217.0f && curDegrees >= -323.0f) { // -270的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		}
	}

	/**
	 * Three 120-degree sectors centred on 0, -120 and -240, each split in two halves that use
	 * their own slope.
	 */
	private void stopDial2()
	{ // 中级的3种停止结果
		ifPlayDial = false;
		curDegrees = curDegrees % 360;
		int action_index;
		int action_index2;
		if (curDegrees < -300.0f || curDegrees >= -60.0f)
		{
			if (curDegrees < -300.0f)
			{
				// For -330, (−330+360)/60*500 = 250, giving 1250.
				dialPoints[jumpIndex] = (int) (1500 - (curDegrees + 360) / 60.0f * 500.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 1);
			} else 
			{
				dialPoints[jumpIndex] = (int) (1500 + curDegrees / 60.0f * 375.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 2);
			}
			action_index = 3;
			if (curDegrees <= -350.0f || curDegrees >= -10.0f) { // -360的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -325.0f || curDegrees >= -35.0f) { // -360的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else if (curDegrees < -60.0f && curDegrees >= -180.0f)
		{
			if (curDegrees < -120.0f)
			{
				// For -150, (−150+120)/60*375 = -187.5, giving 562.
				dialPoints[jumpIndex] = (int) (750 + (curDegrees + 120.0f) / 60.0f * 375.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			} else 
			{
				dialPoints[jumpIndex] = (int) (750 + (curDegrees + 120.0f) / 60.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			}
			action_index = 3;
			if (curDegrees <= -105.0f && curDegrees >= -135.0f) { // -120的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -82.0f && curDegrees >= -158.0f) { // -120的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else 
		{
			if (curDegrees > -240.0f)
			{
				dialPoints[jumpIndex] = (int) (500 + (curDegrees + 240.0f) / 60.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			} else 
			{
				// For -270, (−270+240)/60*500 = -250, so subtracting it gives 750.
				dialPoints[jumpIndex] = (int) (500 - (curDegrees + 240.0f) / 60.0f * 500.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			}
			action_index = 2;
			if (curDegrees <= -220.0f && curDegrees >= -260.0f) { // -240的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -200.0f && curDegrees >= -280.0f) { // -240的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		}
	}

	/**
	 * Same sectors and bands as stopDial2, but the top sector scores up to 2500, plays the long
	 * sound and uses action_index 4, and the lower half of the -240 sector climbs four times as
	 * steeply.
	 */
	private void stopDial3()
	{ // 高级的3种停止结果
		ifPlayDial = false;
		curDegrees = curDegrees % 360;
		int action_index;
		int action_index2;
		if (curDegrees < -300.0f || curDegrees >= -60.0f)
		{
			if (curDegrees < -300.0f)
			{
				dialPoints[jumpIndex] = (int) (2500 - (curDegrees + 360) / 60.0f * 1000.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 1);
			} else
			{
				// For -30, -30/60*875 = -437.5, giving 2062.
				dialPoints[jumpIndex] = (int) (2500 + curDegrees / 60.0f * 875.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 2);
			}
			action_index = 4;
			if (curDegrees <= -355.0f || curDegrees >= -5.0f) { // -360的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_LONG);
			} else if (curDegrees <= -325.0f || curDegrees >= -35.0f) { // -360的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else if (curDegrees < -60.0f && curDegrees >= -180.0f)
		{
			if (curDegrees < -120.0f)
			{
				dialPoints[jumpIndex] = (int) (750 + (curDegrees + 120.0f) / 60.0f * 375.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			} else 
			{
				dialPoints[jumpIndex] = (int) (750 + (curDegrees + 120.0f) / 60.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 3);
			}
			action_index = 3;
			if (curDegrees <= -105.0f && curDegrees >= -135.0f) { // -120的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -82.0f && curDegrees >= -158.0f) { // -120的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		} else 
		{
			if (curDegrees > -240.0f)
			{
				dialPoints[jumpIndex] = (int) (500 + (curDegrees + 240.0f) / 60.0f * 125.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			} else 
			{
				// For -270, (−270+240)/60*1000 = -500, so subtracting it gives 1000.
				dialPoints[jumpIndex] = (int) (500 - (curDegrees + 240.0f) / 60.0f * 1000.0f);
				gameView.menu.colourTriangle(jumpIndex, curDegrees, 4);
			}
			action_index = 2;
			if (curDegrees <= -220.0f && curDegrees >= -260.0f) { // -240的相邻值
				action_index2 = 1;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
			} else if (curDegrees <= -200.0f && curDegrees >= -280.0f) { // -240的相邻10值
				action_index2 = 2;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_NORMAL);
			} else {
				action_index2 = 3;
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_BAD);
			}
			DivConstant.action_index = action_index;
			DivConstant.action_index2 = action_index2;
			DivConstant.state = DivConstant.STATE_ACTION;
		}
	}

	/**
	 * Runs on the last DialRotateThread after its frames end, never on the drawing thread.
	 */
	private void showBalanceBar()// 显示平衡杆
	{
		gameView.donald.restoreMatrixInAction();
		if (gameView.donald.ifSE)
			gameView.donald.curBitmap = gameView.donald.takeOffDownBitmaps[gameView.donald.takeOffDownBitmaps.length - 1];// 设置donald位图
		// A stronger bar gives a larger drift per tick, 12 instead of 6.
		if (Constant.ABILITY_ONE_LEVEL == 1)// 平衡杆变强
			dPoint = 12;
		else 
			dPoint = 6;
		dExtPoint = 0;
		// Starting exactly at MAX_BALANCE_POINT puts the first tick inside the 10-point band, so
		// ControlBalanceThread flips dPoint at once.
		balancePoint = DivConstant.MAX_BALANCE_POINT;

		ifShowDial = false;
		ifShowBalanceBar = true;

		// The previous controller is not stopped here; stopControlBalance is the only place that
		// ends one.
		controlBalanceThread = new ControlBalanceThread();
		controlBalanceThread.start();// 开始控制平衡线程
	}

	public void stopControlBalance()// 平衡结束停止控制平衡线程
	{
		if (controlBalanceThread != null)
		{
			// Clearing flag lets the loop finish after its current 40 ms sleep, not at once.
			controlBalanceThread.flag = false;
			controlBalanceThread = null;
		}
	}

	/**
	 * The force of 36 per tick is bigger than the drift of 6 or 12, so a turn overrides it: with
	 * dPoint -6, right gives +30 per tick. Any other direction value leaves dExtPoint as it was.
	 */
	public void changeExtForce(int direction)
	{ // 0为直进，1为左转，2为右转改变外力
		switch (direction)
		{
		case DivConstant.DIRECTION_NONE:
			dExtPoint = 0;
			break;
		case DivConstant.DIRECTION_LEFT:
			dExtPoint = -36;
			break;
		case DivConstant.DIRECTION_RIGHT:
			dExtPoint = 36;
			break;
		}
	}

	private class DialRotateThread extends Thread
	{ // 拨盘线程
		/**
		 * These field initialisers run when the thread object is built, so they read the bitmaps
		 * as they are at that moment; the dial is square, so its width also serves as the Y pivot.
		 */
		int dialCenterX = dialBitmap.getWidth() / 2;
		int dialCenterY = dialBitmap.getWidth() / 2;
		float arrowCenterX = dialArrowBitmap.getWidth() / 2;
		/**
		 * Arrow pivot, 45/158 down the dial; the constructor places the arrow 34/158 down, so the
		 * arrow turns about a point near the dial's centre.
		 */
		float arrowCenterY = dialBitmap.getHeight() * 45.0f / 158.0f;

		// 转盘转动的总帧数
		int count = (int) ((gameView.background.bgTopHeight / 3 + gameView.background.bgMiddleHeight) / DivConstant.SPEED_Y) + 14;
		/**
		 * Over count frames the dial turns -200 degrees and the arrow +200, so their relative
		 * angle moves by 2*degree a frame; with count 100 that is -4 degrees a frame and -400 over
		 * the whole spin.
		 */
		float degree = -200.0f / count;// 转盘转1帧所需转的度数
		float dMeterDialY;// 计数盘1帧下移的距离
		int index = 0;

		public DialRotateThread(int index)
		{
			this.index = index;
			jumpIndex = index;
			// setTranslate discards the previous dial's transform, so each dial starts fresh at
			// jumpX, TOTAL_HEIGHT/15 from the top.
			dialMatrix.setTranslate(gameView.donald.jumpX - dialBitmap.getWidth() / 2, DivConstant.TOTAL_HEIGHT / 15);
			// preScale about the bitmap centre shrinks the dial in place; with scale 0.85 a
			// 300-pixel dial is drawn 255 wide and still centred on jumpX.
			dialMatrix.preScale(dialScales[index], dialScales[index], dialCenterX, dialCenterY);
			dialArrowMatrix.setTranslate(
					gameView.donald.jumpX - dialArrowBitmap.getWidth() / 2,
					DivConstant.TOTAL_HEIGHT / 15 + dialBitmap.getHeight() * 34.0f / 158.0f);
			dialArrowMatrix.preScale(dialScales[index], dialScales[index],
					arrowCenterX, arrowCenterY);
			// Dividing by the number of dials in the level makes the meter dial travel
			// meterDialMoveHeight in total across all of them.
			if (DivConstant.CUR_LEVEL == 0)
				dMeterDialY = gameView.menu.meterDialMoveHeight / count;
			else if (DivConstant.CUR_LEVEL == 1)
				dMeterDialY = gameView.menu.meterDialMoveHeight / (count * 2);
			else if (DivConstant.CUR_LEVEL == 2)
				dMeterDialY = gameView.menu.meterDialMoveHeight / (count * 3);
			// Random start in [-359, 0]; only the dial is pre-rotated, so curDegrees is the dial's
			// angle relative to the arrow and stays at or below zero, which the stopDial sectors
			// rely on.
			curDegrees = -(int) (Math.random() * 360);
			dialMatrix.preRotate(curDegrees, dialCenterX, dialCenterY);
		}

		@Override
		public void run()
		{
			// Set here rather than in the constructor, so a stopPlayDial arriving before this
			// thread starts has no dial to stop.
			ifPlayDial = true;
			for (int i = 0; i < count; i++)
			{
				// While state is STATE_ACTION the frame is undone with i--, so paused time never
				// uses up the spin's frames.
				if (DivConstant.state == DivConstant.STATE_ACTION)
				{
					i--;
					try
					{
						Thread.sleep(40);
					} catch (Exception e)
					{
					}
				} else
				{
					// The meter dial keeps moving after the dial stops, so every dial uses all
					// count frames.
					gameView.menu.translateMeterDial(dMeterDialY);// 计数盘下移
					if (ifPlayDial)
					{
						dialMatrix.preRotate(degree, dialCenterX, dialCenterY);
						dialArrowMatrix.preRotate(-degree, arrowCenterX, arrowCenterY);
						// Doubled because dial and arrow turn in opposite directions; the stopDial
						// methods fold this value with % 360.
						curDegrees += 2 * degree;
					}
					try
					{
						Thread.sleep(40);
					} catch (Exception e)
					{
					}
				}
			}
			// 计数盘移出，拨盘移出，平衡先出现
			if (DivConstant.CUR_LEVEL == 0)
				// 初级就一个拨盘
				showBalanceBar();
			else if (DivConstant.CUR_LEVEL == 1)
			{ // 中级有两个拨盘，要两次转动线程
				// Chaining from the end of run lets a dial's thread start only after the one
				// before it has used all its frames.
				if (index == 0)
					new DialRotateThread(1).start();
				else
					showBalanceBar();
			} else if (DivConstant.CUR_LEVEL == 2)
			{ // 高级有三个拨盘，要三次转动线程
				if (index == 0)
					new DialRotateThread(1).start();
				else if (index == 1)
					new DialRotateThread(2).start();
				else
					showBalanceBar();
			}
		}
	}

	private class ControlBalanceThread extends Thread
	{ // 控制平衡线程
		boolean flag;
		boolean ifChangeDirection = true;

		public void run()
		{
			flag = true;
			// Ticks every 40 ms until stopControlBalance clears flag.
			while (flag)
			{
				balancePoint += (dPoint + dExtPoint);
				// Tilts donald in step with the change: a change of +12 rotates him by -2.16
				// degrees.
				gameView.donald.rotate(-(dPoint + dExtPoint) / 500.0f * 90.0f);
				// Flips the drift once on entering the band around MAX_BALANCE_POINT, so balance
				// is always pushed away: from MAX with dPoint 6, the steps are MAX+6 (flip to -6),
				// MAX, MAX-6, then MAX-12, which leaves the band and re-arms the flip.
				if (Math.abs(balancePoint - DivConstant.MAX_BALANCE_POINT) < 10)// 靠近平衡点
				{
					// ifChangeDirection stops the drift from flipping on every tick spent inside
					// the band, which would trap balancePoint there.
					if (ifChangeDirection)
					{ // 改变方向
						dPoint = -dPoint;
						ifChangeDirection = false;
					}
				} else
					ifChangeDirection = true;

				// Clamped after donald is rotated, so the pointer never leaves the bar's travel
				// range of 0 to 1000.
				if (balancePoint < 0)
					balancePoint = 0;
				else if (balancePoint > 1000)
					balancePoint = 1000;
				try
				{
					Thread.sleep(40);
				} catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * The balance value that the bar shows and the score counts, the distance to the nearer end.
	 */
	private int shownBalancePoint()
	{
		// Mirrors values above MAX_BALANCE_POINT: 700 becomes 300, while 300 stays 300.
		return balancePoint > DivConstant.MAX_BALANCE_POINT ? 1000 - balancePoint : balancePoint;
	}

	/**
	 * The balance points are the value shown on screen, the distance to the nearer end, and every
	 * dial's points are added to them.
	 */
	public void caculateScore()
	{
		// 平衡点数加上各拨盘点数
		DivConstant.TOTAL_POINTS[DivConstant.CUR_LEVEL] = shownBalancePoint();
		// At level 2 with dial scores 2277, 1611 and 625 and a shown balance of 420, the total is
		// 4933.
		for (int i = 0; i < dialPoints.length; i++)
			DivConstant.TOTAL_POINTS[DivConstant.CUR_LEVEL] += dialPoints[i];
	}
}
